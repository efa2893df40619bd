package modules;

/**
 * The keep-alive service's module: it takes everything from the app's dependencies.
 */
public class ServiceModule {
}
