package mu.lab.tunet;

/**
 * The Application as Robolectric starts it for tests: the host is prepared first, as on a phone.
 */
public class TestTUNetApplication extends TUNetApplication {
    @Override
    public void onCreate() {
        Host.prepare(this);
        super.onCreate();
        Host.started(this);
    }
}
