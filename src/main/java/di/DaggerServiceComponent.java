/*
 * Injects a KeepAliveService from the AppDependencies given to the builder. builder() collects the
 * dependencies, build() fixes them in the component, and inject() hands the service and those
 * dependencies to ServiceInjector.
 */
package di;

import asd.myschedule.utils.services.KeepAliveService;
import asd.myschedule.utils.services.ServiceInjector;
import core.AppDependencies;
import modules.ServiceModule;

/**
 * Injects the keep-alive service with the app's dependencies.
 */
public class DaggerServiceComponent {
    private final AppDependencies appComponent;

    private DaggerServiceComponent(AppDependencies appComponent) {
        this.appComponent = appComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Passes whatever appComponent the builder held, so a component built without calling
     * appComponent() passes null here.
     */
    public void inject(KeepAliveService service) {
        ServiceInjector.inject(service, appComponent);
    }

    public static class Builder {
        private AppDependencies appComponent;

        public Builder appComponent(AppDependencies appComponent) {
            this.appComponent = appComponent;
            return this;
        }

        /**
         * Returns the same builder without storing the module, so the module has no effect on what
         * gets injected.
         */
        public Builder serviceModule(ServiceModule module) {
            return this;
        }

        public DaggerServiceComponent build() {
            return new DaggerServiceComponent(appComponent);
        }
    }
}
