package modules;

/**
 * The wake-lock receiver's module: it takes everything from the app's dependencies.
 */
public class ReceiverModule {
}
