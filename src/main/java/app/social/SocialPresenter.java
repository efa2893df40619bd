package app.social;

import app.schedule.data.ScheduleService;

import app.config.AppSettings;

import app.base.CalendarReader;

import androidx.lifecycle.B_2;

import asd.myschedule.data.model.others.social.ScheduleifySocial;

/**
 * Loads the social account on the background executor and hands its items to socialItems on the
 * main thread.
 */
public class SocialPresenter extends CalendarReader {

    private final B_2 socialItems = new B_2();

    public SocialPresenter(ScheduleService service, AppSettings settings) {
        super(service, settings);
        // Loading starts as true. SocialSearchFragment sets it to false once the tabs are shown.
        setLoading(true);
    }

    private void loadSocial() {
        try {
            ScheduleifySocial socialAccount = getService().getSocialAccount();
            getExecutors().mainThread().post(() -> publishSocial(socialAccount));
        } catch(Exception e) {
            ((SocialView) getView()).onError(e);
        }
    }

    private void publishSocial(ScheduleifySocial socialAccount) {
        getSocialItems().n(socialAccount.getSocialItems());
    }

    public B_2 getSocialItems() {
        return socialItems;
    }

    public void refresh() {
        getExecutors().background().post(this::loadSocial);
    }

    public void onRetry() {
        ((SocialView) getView()).focusInput();
    }

}
