/*
 * A single no-argument callback, onCoursesUpdated, returning nothing.
 */
package mu.lab.thulib.learndb;

public interface CourseListener {
    public void onCoursesUpdated();
}
