/*
 * Supplies a NetStatus, either overall or for a given network type.
 */
package mu.lab.tunet.util;

public interface NetStatusProvider {
    NetStatus getStatus();
    NetStatus getStatusFor(int networkType);
}
