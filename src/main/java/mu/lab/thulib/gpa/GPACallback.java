package mu.lab.thulib.gpa;

/**
 * GPALoader's progress, on the main thread; each login ends in exactly one of onFinished,
 * onConnectFailed, onLoginFailed and onProcessFailed.
 */
public interface GPACallback {
    void onConnecting();

    void onConnectFailed();

    void onLoggingIn();

    void onLoginFailed();

    void onProcessing();

    void onProcessFailed();

    void onFinished();

    void onReload();

    void onCredentialNotFound();
}
