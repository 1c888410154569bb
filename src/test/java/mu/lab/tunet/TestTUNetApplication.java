package mu.lab.tunet;

import java.lang.reflect.Field;

import mu.lab.thulib.learndb.LearnDatabase;

/**
 * The Application as Robolectric starts it for tests: the host is prepared first, as on a phone.
 * Tests share one JVM, so the credential cache and the open course-site database are reset as a
 * new process would have them.
 */
public class TestTUNetApplication extends TUNetApplication {
    static void reset(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Override
    public void onCreate() {
        Host.prepare(this);
        try {
            reset(TUNetApplication.class, "hasAccountCache", false);
            reset(LearnDatabase.class, "database", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        Host.started(this);
    }
}
