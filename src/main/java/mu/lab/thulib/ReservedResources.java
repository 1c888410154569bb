/*
 * Declares an empty final class with no members.
 */
package mu.lab.thulib;

public final class ReservedResources {
}
