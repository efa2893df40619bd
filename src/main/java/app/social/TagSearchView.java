package app.social;

/**
 * What TagSearchPresenter asks of a tab's list.
 */
public interface TagSearchView {
    void onError(Throwable e);
}
