/*
 * Service provider that must also accept the application host it serves.
 */
package mu.lab.tunet;

import mu.lab.tunet.util.ServiceProvider;

public interface Injector extends ServiceProvider {
    void attachHost(AppHost host);
}
