/*
 * Injects a WakeLockReceiver with the data manager of the AppDependencies given to the builder.
 * builder() collects the dependencies, build() fixes them, and inject() reads the data manager
 * from them on every call.
 */
package di;

import asd.myschedule.utils.receiver.WakeLockReceiver;
import asd.myschedule.utils.receiver.WakeLockReceiverInjector;
import core.AppDependencies;
import modules.ReceiverModule;

/**
 * Injects the wake-lock receiver with the app's data manager.
 */
public class ReceiverComponentImpl {
    private final AppDependencies appComponent;

    private ReceiverComponentImpl(AppDependencies appComponent) {
        this.appComponent = appComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(WakeLockReceiver receiver) {
        // getDataManager() is read at injection time, so appComponent must be set on the builder
        // before build(); a component built without it throws NullPointerException here.
        WakeLockReceiverInjector.injectComponent(receiver, appComponent.getDataManager());
    }

    public static class Builder {
        private AppDependencies appComponent;

        public Builder appComponent(AppDependencies appComponent) {
            this.appComponent = appComponent;
            return this;
        }

        /**
         * Accepted only to keep the builder chain going; the module is not stored.
         */
        public Builder receiverModule(ReceiverModule module) {
            return this;
        }

        public ReceiverComponentImpl build() {
            return new ReceiverComponentImpl(appComponent);
        }
    }
}
