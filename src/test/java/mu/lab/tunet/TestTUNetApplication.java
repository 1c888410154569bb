package mu.lab.tunet;

import java.lang.reflect.Field;

/**
 * The Application as Robolectric starts it for tests: the host is prepared first, as on a phone.
 * Tests share one JVM, so the credential cache is reset as a new process would have it.
 */
public class TestTUNetApplication extends TUNetApplication {
    @Override
    public void onCreate() {
        Host.prepare(this);
        try {
            Field cached = TUNetApplication.class.getDeclaredField("hasAccountCache");
            cached.setAccessible(true);
            cached.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        Host.started(this);
    }
}
