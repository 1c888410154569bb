/*
 * Callback that the timetable syncer uses to signal new grid or week data.
 */
package mu.lab.thulib.curriculum;

public interface GridListener {
    public void onGridUpdated();
}
