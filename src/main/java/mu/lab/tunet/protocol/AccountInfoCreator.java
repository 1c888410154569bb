/*
 * Rebuilds an AccountInfo from a Parcel by reading its fields back in the exact order
 * AccountInfo.writeToParcel wrote them. Sessions are restored through OnlineSession's own creator.
 */
package mu.lab.tunet.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

final class AccountInfoCreator implements Parcelable.Creator<AccountInfo> {
    @Override
    public AccountInfo createFromParcel(Parcel source) {
        return readAccountInfo(source);
    }

    @Override
    public AccountInfo[] newArray(int size) {
        return newAccountInfoArray(size);
    }

    public AccountInfo readAccountInfo(Parcel parcel) {
        AccountInfo accountInfo = new AccountInfo();

        accountInfo.username = parcel.readString();
        accountInfo.userGroup = parcel.readString();
        accountInfo.userRealName = parcel.readString();
        accountInfo.campusNumber = parcel.readString();
        accountInfo.livingAddress = parcel.readString();
        // readList appends into the list it is given, so an empty list must exist first. The class
        // loader lets each element be recreated as an OnlineSession.
        accountInfo.currentSessions = new ArrayList<>();
        parcel.readList(accountInfo.currentSessions, AccountInfo.OnlineSession.class.getClassLoader());
        accountInfo.totalBytesReceived = parcel.readLong();
        accountInfo.balance = parcel.readInt();
        // Epoch milliseconds are turned back into a Date.
        accountInfo.retrieveTime = new Date(parcel.readLong());

        return accountInfo;
    }

    public AccountInfo[] newAccountInfoArray(int size) {
        return new AccountInfo[size];
    }
}
