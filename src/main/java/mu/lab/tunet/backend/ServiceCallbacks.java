package mu.lab.tunet.backend;

/**
 * Callbacks for the state of the service.
 */
public interface ServiceCallbacks
{
    /**
     * Implementations are told about service state changes only through these four calls.
     */
    void onServiceConnected();
    void onWifiStateChanged(boolean wifiConnected);
    void onLocalDeviceStatusChanged();
    void onAccountInfoChanged();
}
