/*
 * Marker type for the object an Injector is attached to.
 */
package mu.lab.tunet;

public interface AppHost {
}
