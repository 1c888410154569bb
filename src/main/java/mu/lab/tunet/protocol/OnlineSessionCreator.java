/*
 * Rebuilds an AccountInfo.OnlineSession from a Parcel, reading fields in the same order
 * OnlineSession.writeToParcel writes them; AccountInfo's session list is restored through it.
 */
package mu.lab.tunet.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

final class OnlineSessionCreator implements Parcelable.Creator<AccountInfo.OnlineSession> {
    @Override
    public AccountInfo.OnlineSession createFromParcel(Parcel source) {
        return readOnlineSession(source);
    }

    @Override
    public AccountInfo.OnlineSession[] newArray(int size) {
        return newOnlineSessionArray(size);
    }

    public AccountInfo.OnlineSession readOnlineSession(Parcel source) {
        // Uses the empty package-private constructor and assigns every field directly, bypassing
        // the header-based parsing.
        AccountInfo.OnlineSession onlineSession = new AccountInfo.OnlineSession();
        onlineSession.ipAddress = source.readInt();
        onlineSession.macAddress = source.readString();
        // logonTime arrives as epoch milliseconds.
        onlineSession.logonTime = new Date(source.readLong());
        onlineSession.transmittedBytes = source.readLong();
        onlineSession.receivedBytes = source.readLong();
        onlineSession.deviceType = source.readString();
        return onlineSession;
    }

    public AccountInfo.OnlineSession[] newOnlineSessionArray(int size) {
        return new AccountInfo.OnlineSession[size];
    }
}
