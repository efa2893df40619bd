/*
 * Finds the social items whose tags equal a given tag string. searchTag runs loadByTag on the
 * background executor. loadByTag filters the fetched list and posts, on the main thread, either
 * the results to the results LiveData or the exception to the attached TagSearchView's onError.
 * attachView therefore must come before searchTag.
 */
package app.social;

import app.schedule.data.ScheduleService;

import app.config.AppExecutors;

import app.base.BaseViewModel;

import androidx.lifecycle.MutableLiveData;

import asd.myschedule.data.model.others.social.SocialItem;

import com.annimon.stream.Stream;

import java.util.List;

public class TagSearchPresenter extends BaseViewModel {

    private final MutableLiveData results = new MutableLiveData();

    public TagSearchPresenter(ScheduleService service, AppExecutors executors) {
        super(service, executors);
    }

    /**
     * Compares the whole string and is case-sensitive, so an item whose tags only contain s does
     * not match.
     */
    private static boolean matchesTag(String s, SocialItem item) { return item.getTags().equals(s); }

    /**
     * Results and errors are both handed to the view on the main thread.
     */
    private void loadByTag(String tag) {
        try {
            List<SocialItem> list = Stream.of(getDataManager().getSocialAccount().getSocialItems())
                    .filter(s -> matchesTag(tag, (SocialItem) s))
                    .toList();
            getExecutors().mainThread().execute(() -> publishResults(list));
        } catch(Exception e) {
            getExecutors().mainThread().execute(() -> ((TagSearchView) getView()).onError(e));
        }
    }

    private void publishResults(List<SocialItem> list) {
        // setValue needs the main thread, which is why loadByTag posts here.
        getResults().setValue(list);
    }

    public MutableLiveData getResults() {
        return results;
    }

    public void searchTag(String tag) {
        getExecutors().background().execute(() -> loadByTag(tag));
    }

}
