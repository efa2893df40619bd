package app.social;

/**
 * Sets the list fragment's package-private adapter, for the fragment injector.
 */
public abstract class SocialListInjector {
    public static void injectAdapter(SocialListFragment fragment, SocialItemAdapter adapter) {
        fragment.adapter = adapter;
    }
}
