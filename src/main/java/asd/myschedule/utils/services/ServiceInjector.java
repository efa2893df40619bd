/*
 * Assigns the given dependencies to a KeepAliveService's package-private appComponent field.
 */
package asd.myschedule.utils.services;

import core.AppDependencies;

public abstract class ServiceInjector {
    public static void inject(KeepAliveService service, AppDependencies dependencies) {
        service.appComponent = dependencies;
    }
}
