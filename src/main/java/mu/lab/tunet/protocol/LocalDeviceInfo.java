/*
 * Builds a snapshot of the device's campus-network state: a Status plus, when a session is
 * visible, the account, timestamps, traffic counters, IP and balance, or else an error or logout
 * result. The static login, logout and checkStatus methods call NetUtilities and turn each reply
 * or exception into one instance; login follows a successful or ambiguous reply with checkStatus.
 * When a NetworkError occurs, they fall back to currentNetworkStatus, which classifies
 * connectivity locally without the server. Instances cross component boundaries as Parcelables, so
 * writeToParcel and readFromParcel must keep the same field order.
 */
package mu.lab.tunet.protocol;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetException;
import mu.lab.tunet.UserCredentialNotFoundError;
import mu.lab.tunet.util.NetworkError;
import mu.lab.tunet.util.Utilities;
import mu.lab.tunet.util.Utilities.NetworkType;

public class LocalDeviceInfo implements Parcelable {

  /**
   * Rebuilds instances from parcels written by writeToParcel; the read order here must track that
   * method step for step.
   */
  public static final Parcelable.Creator<LocalDeviceInfo> CREATOR = new Parcelable.Creator<LocalDeviceInfo>() {

    @Override
    public LocalDeviceInfo createFromParcel(Parcel source) {
      return readFromParcel(source);
    }

    @Override
    public LocalDeviceInfo[] newArray(int size) {
      return createArray(size);
    }

    public LocalDeviceInfo readFromParcel(Parcel in) {
      LocalDeviceInfo l = new LocalDeviceInfo();
      // The status is sent as an enum ordinal, so reordering the Status constants would change
      // what existing parcels decode to.
      l.status = Status.values()[in.readInt()];
      l.onlineUser = in.readString();
      l.loginEpochTime = in.readLong();
      l.refreshEpochTime = in.readLong();
      l.realRetrieveTime = in.readLong();
      l.localBytesReceived = in.readLong();
      l.localBytesTransmitted = in.readLong();
      l.totalBytesReceived = in.readLong();
      l.ipAddress = in.readString();
      l.balance = in.readDouble();
      // The error travels through Java serialization; a null error written by writeToParcel comes
      // back as null.
      l.error = (TUNetException) in.readSerializable();
      // A negative ordinal marks a missing logout result
      int logoutOrdinal = in.readInt();
      l.logoutResult = logoutOrdinal < 0 ? null : LogoutResult.values()[logoutOrdinal];
      return l;
    }

    public LocalDeviceInfo[] createArray(int size) {
      return new LocalDeviceInfo[size];
    }

  };
  private static final String LOG_TAG = LocalDeviceInfo.class.getName();
  /**
   * Has no default value; every constructor except the no-argument one sets it, and readFromParcel
   * fills it right after using that one.
   */
  Status status;
  String onlineUser = null;
  /**
   * The value -1 marks a field the server reply did not supply; only the nine-argument constructor
   * used by checkStatus sets these counters.
   */
  long loginEpochTime = -1;
  long refreshEpochTime = -1;
  /**
   * Taken from SystemClock.elapsedRealtime, which counts milliseconds since boot, unlike the
   * server-supplied epoch fields.
   */
  long realRetrieveTime = -1;
  long localBytesReceived = -1;
  long localBytesTransmitted = -1;
  long totalBytesReceived = -1;
  String ipAddress = null;
  double balance = 0;
  TUNetException error = null;
  LogoutResult logoutResult;

  /**
   * Used only by readFromParcel, which then assigns every field.
   */
  LocalDeviceInfo() {
  }

  LocalDeviceInfo(Status status) {
    super();
    this.realRetrieveTime = SystemClock.elapsedRealtime();
    this.status = status;
  }

  /**
   * Wraps a failure; status is forced to Error so getSummary and getDetails read their text from
   * the exception.
   */
  LocalDeviceInfo(TUNetException error) {
    super();
    this.status = Status.Error;
    this.realRetrieveTime = SystemClock.elapsedRealtime();
    this.error = error;
  }

  LocalDeviceInfo(Status status, String onlineUser, long loginEpochTime,
                  long refreshEpochTime, long localBytesReceived, long localBytesTransmitted,
                  long totalBytesReceived, String ipAddress, double balance) {
    super();
    this.status = status;
    this.onlineUser = onlineUser;
    this.loginEpochTime = loginEpochTime;
    this.refreshEpochTime = refreshEpochTime;
    this.realRetrieveTime = SystemClock.elapsedRealtime();
    this.localBytesReceived = localBytesReceived;
    this.localBytesTransmitted = localBytesTransmitted;
    this.totalBytesReceived = totalBytesReceived;
    this.ipAddress = ipAddress;
    this.balance = balance;
  }

  /**
   * Any logout reply, whatever its result, yields Offline; the result itself is kept for callers
   * to inspect.
   */
  LocalDeviceInfo(LogoutResult logoutResult) {
    super();
    this.realRetrieveTime = SystemClock.elapsedRealtime();
    this.status = Status.Offline;
    this.logoutResult = logoutResult;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must mirror readFromParcel exactly.
    dest.writeInt(status.ordinal());
    dest.writeString(onlineUser);
    dest.writeLong(loginEpochTime);
    dest.writeLong(refreshEpochTime);
    dest.writeLong(realRetrieveTime);
    dest.writeLong(localBytesReceived);
    dest.writeLong(localBytesTransmitted);
    dest.writeLong(totalBytesReceived);
    dest.writeString(ipAddress);
    dest.writeDouble(balance);
    dest.writeSerializable(error);
    // Writes -1 for a missing result because an ordinal is never negative.
    dest.writeInt(logoutResult == null ? -1 : logoutResult.ordinal());
  }

  public Status getStatus() {
    return status;
  }

  /**
   * For Error, the text comes from the exception; for every other status it comes from the enum's
   * short description.
   */
  public String getSummary(Context context) {
    if (status == Status.Error) {
      return error.getErrorAbstract(context);
    }
    return status.getDescription(context);

  }

  public String getDetails(Context context) {
    String summary;
    // Detail message string resources per status
    switch (status) {
      case Online:
        // The Online text fills three placeholders (user, traffic, retrieval time), while
        // Hitchhiking fills only user and traffic.
        summary = String.format(context.getString(2131099854),
                getOnlineUser(), getTrafficText(context), getRetrieveTimeText(context));
        break;
      case Hitchhiking:
        summary = String.format(context.getString(2131099848),
                getOnlineUser(), getTrafficText(context));
        break;
      case Offline:
        summary = context.getString(2131099852);
        break;
      case NotUsingWifi:
        summary = context.getString(2131099850);
        break;
      case ConnectedToOffCampusNetwork:
        summary = context.getString(2131099844);
        break;
      case ConnectedUnknownNATNetwork:
        summary = context.getString(2131099846);
        break;
      case Error:
        summary = error.getErrorDetails(context);
        break;
      default:
        // All seven current constants have a case, so this branch is reached only if new constants
        // are added.
        summary = context.getString(2131100001);
    }
    return summary;

  }

  /**
   * Both Online and Hitchhiking count as connected; the three local-network statuses are neither
   * connected nor disconnected.
   */
  public boolean isConnected() {
    return status == Status.Online || status == Status.Hitchhiking;
  }

  public boolean isDisconnected() {
    return status == Status.Offline || status == Status.Error;
  }

  public String getOnlineUser() {
    return onlineUser;
  }

  public long getTotalBytesReceived() {
    return totalBytesReceived;
  }

  public String getTrafficText(Context context) {
    // The "≥" prefix presents totalBytesReceived as a lower bound; when not connected, a fixed
    // string is shown instead of a number.
    return isConnected() ? "≥" + Utilities.formatTraffic(totalBytesReceived) : context.getString(2131099937);
  }

  public long getLoginEpochTime() {
    return loginEpochTime;
  }

  public long getRealRetrieveTime() {
    return realRetrieveTime;
  }

  public String getRetrieveTimeText(Context context) {
    return Utilities.formatElapsedTime(getRealRetrieveTime(), context);
  }

  public TUNetException getError() {
    return error;
  }

  public LogoutResult getLogoutResult() {
    return logoutResult;
  }

  /**
   * True only for an Error status whose exception is a LoginUnsuccessfulError carrying exactly the
   * given result.
   */
  public boolean hasLoginError(LoginResult result) {
    return status == Status.Error && error instanceof LoginUnsuccessfulError &&
            ((LoginUnsuccessfulError) error).getErrorResult() == result;
  }

  /**
   * The checks run in order: no connectivity first, then the off-campus and NAT network types, and
   * only then credentials. Each on-campus outcome is an Error status, which is why callers that
   * use this as a fallback keep it only when its status is not Error.
   */
  public static LocalDeviceInfo currentNetworkStatus(Context context) {
    NetworkType connectionType = Utilities.getNetworkType(context);
    LocalDeviceInfo status;

    if (!Utilities.isOnline(context)) {
      status = new LocalDeviceInfo(Status.NotUsingWifi);
    } else if (connectionType == NetworkType.OffCampus) {
      status = new LocalDeviceInfo(Status.ConnectedToOffCampusNetwork);
    } else if (connectionType == NetworkType.UnknownNAT) {
      status = new LocalDeviceInfo(Status.ConnectedUnknownNATNetwork);
    } else if (TUNetApplication.hasStoredCredentials()) {
      status = new LocalDeviceInfo(new NoInformationAvailableError());
    } else {
      status = new LocalDeviceInfo(new UserCredentialNotFoundError());
    }
    return status;
  }

  public static LocalDeviceInfo login(String username, String password,
                                      String mac, long timeout) {
    try {
      // A Success reply is confirmed by fetching the real status, so the returned instance carries
      // the session data rather than just a flag.
      LoginResult result = LoginResult.responseToResult(NetUtilities.login(username, password, mac, timeout));
      if (result == LoginResult.Success) {
        return checkStatus(username, timeout);
      } else if (result == LoginResult.IpAlreadyOnline) {
        LocalDeviceInfo status = checkStatus(username, timeout);
        if (status.getStatus() != Status.Offline && status.getStatus() != Status.Error)
          return status;
      } else if (result == LoginResult.SessionLimitExceeded) {
        LocalDeviceInfo status = checkStatus(username, timeout);
        if (status.getStatus() != Status.Offline && status.getStatus() != Status.Error) {
          return status;
        }
      }
      return new LocalDeviceInfo(new LoginUnsuccessfulError(result));
    } catch (TUNetException e) {
      // A transport failure is reported as the local network state when that state is informative;
      // otherwise the original exception is wrapped.
      if (e instanceof NetworkError) {
        LocalDeviceInfo status = currentNetworkStatus(TUNetApplication.getInstance());
        if (status.getStatus() != Status.Error) {
          return status;
        }
      }
      return new LocalDeviceInfo(e);
    }
  }

  public static LocalDeviceInfo logout(long timeout) {
    try {
      LogoutResult result = LogoutResult.responseToResult(NetUtilities.logout(timeout));
      return new LocalDeviceInfo(result);
    } catch (TUNetException e) {
      if (e instanceof NetworkError) {
        LocalDeviceInfo status = currentNetworkStatus(TUNetApplication.getInstance());
        if (status.getStatus() != Status.Error) {
          return status;
        }
      }
      return new LocalDeviceInfo(e);
    }
  }

  public static LocalDeviceInfo checkStatus(String username, long timeout) {
    try {
      String response = NetUtilities.getUserInfo(timeout);
      // An empty reply means no session is active for this device.
      if (response.length() == 0) {
        return new LocalDeviceInfo(Status.Offline);
      } else {
        // The pattern requires 13 comma-separated fields; the eleventh, (.*), may be empty, and
        // the twelfth allows a sign and dots.
        Matcher matcher = Pattern
                .compile(
                        "^(.+),([0-9]+),([0-9]+),([0-9]+),([0-9]+),([0-9]+),([0-9]+),([0-9]+),([0-9\\.]+),([0-9]+),(.*),(-?[0-9\\.]+),([0-9]+)$")
                .matcher(response);
        if (!matcher.matches()) {
          Log.e(LOG_TAG, "Response pattern not matched.");
          throw new UnexpectedResponseError("statusCheck",
                  response);
        }
        // Indexes used: 0 user, 1 login time, 2 refresh time, 3 and 4 local bytes received and
        // transmitted, 6 total received, 8 IP, 11 balance; the other fields are not read.
        String[] ss = response.split(",");
        LocalDeviceInfo status;
        String onlineUser = ss[0];
        try {
          status = new LocalDeviceInfo(
                  username.equals(onlineUser) ? Status.Online
                          : Status.Hitchhiking, onlineUser, Long.parseLong(ss[1]),
                  Long.parseLong(ss[2]), Long.parseLong(ss[3]), Long
                  .parseLong(ss[4]), Long.parseLong(ss[6]),
                  ss[8], Double.parseDouble(ss[11]));
        } catch (NumberFormatException e) {
          // Reached when a field passes the pattern but not parsing, for example a balance of
          // "1.2.3" or a digit run too long for a long.
          Log.e(LOG_TAG, "Number format exception.");
          throw new UnexpectedResponseError("statusCheck", e);
        }
        return status;
      }
    } catch (TUNetException e) {
      if (e instanceof NetworkError) {
        LocalDeviceInfo status = currentNetworkStatus(TUNetApplication.getInstance());
        if (status.getStatus() != Status.Error) {
          return status;
        }
      }
      return new LocalDeviceInfo(e);
    }
  }

  /**
   * The constant order is part of the parcel format through ordinal().
   */
  public enum Status {
    NotUsingWifi, ConnectedToOffCampusNetwork, ConnectedUnknownNATNetwork, Online, Hitchhiking, Error, Offline;

    /**
     * Error has no case here and falls to the default string; getSummary avoids this by reading
     * the exception instead.
     */
    public String getDescription(Context context) {
      String description;
      // Short description string resources per status
      switch (this) {
        case Online:
          description = context.getString(2131099853);
          break;
        case Offline:
          description = context.getString(2131099851);
          break;
        case Hitchhiking:
          description = context.getString(2131099847);
          break;
        case NotUsingWifi:
          description = context.getString(2131099849);
          break;
        case ConnectedToOffCampusNetwork:
          description = context.getString(2131099843);
          break;
        case ConnectedUnknownNATNetwork:
          description = context.getString(2131099845);
          break;
        default:
          description = context.getString(2131100001);
      }
      return description;
    }

    /**
     * Returns an attribute resource id per status; all seven constants are covered, so the default
     * is unreachable today.
     */
    public int getStyle() {
      int style;
      // Alert style attribute resources per status
      switch (this) {
        case Online:
          style = 2130772233;
          break;
        case Offline:
          style = 2130772234;
          break;
        case Hitchhiking:
          style = 2130772235;
          break;
        case NotUsingWifi:
          style = 2130772230;
          break;
        case ConnectedToOffCampusNetwork:
          style = 2130772231;
          break;
        case ConnectedUnknownNATNetwork:
          style = 2130772232;
          break;
        case Error:
          style = 2130772236;
          break;
        default:
          style = 2130772230;
      }
      return style;
    }
  }
}
