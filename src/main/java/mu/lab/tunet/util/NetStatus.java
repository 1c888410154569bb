/*
 * Reports whether the network is online, plus an integer status code.
 */
package mu.lab.tunet.util;

public interface NetStatus {
    boolean isOnline();
    int getCode();
}
