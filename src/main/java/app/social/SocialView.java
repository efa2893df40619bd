package app.social;

/**
 * What SocialPresenter asks of the help search screen.
 */
public interface SocialView {
    void onError(Throwable e);

    void focusInput();
}
