/*
 * Loads the social account's item list off the main thread and publishes it through a LiveData
 * that SocialSearchFragment observes. refresh queues loadSocial on the background executor.
 * loadSocial then posts either the items to publishSocial or the exception to the attached
 * SocialView's onError, both on the main thread, so attachView must come before refresh.
 */
package app.social;

import app.schedule.data.ScheduleService;

import app.config.AppExecutors;

import app.base.BaseViewModel;

import androidx.lifecycle.MutableLiveData;

import asd.myschedule.data.model.others.social.ScheduleifySocial;

public class SocialPresenter extends BaseViewModel {

    private final MutableLiveData socialItems = new MutableLiveData();

    public SocialPresenter(ScheduleService service, AppExecutors executors) {
        super(service, executors);
        // Loading starts as true. SocialSearchFragment sets it to false once the tabs or an error
        // are shown.
        setLoading(true);
    }

    private void loadSocial() {
        try {
            ScheduleifySocial socialAccount = getDataManager().getSocialAccount();
            // LiveData.setValue may only be called on the main thread, which is why the call hops
            // there before publishSocial.
            getExecutors().mainThread().execute(() -> publishSocial(socialAccount));
        } catch(Exception e) {
            getExecutors().mainThread().execute(() -> ((SocialView) getView()).onError(e));
        }
    }

    private void publishSocial(ScheduleifySocial socialAccount) {
        getSocialItems().setValue(socialAccount.getSocialItems());
    }

    public MutableLiveData getSocialItems() {
        return socialItems;
    }

    public void refresh() {
        getExecutors().background().execute(this::loadSocial);
    }

    /**
     * Retry only puts the focus back on the search input and does not reload anything.
     */
    public void onRetry() {
        ((SocialView) getView()).focusInput();
    }

}
