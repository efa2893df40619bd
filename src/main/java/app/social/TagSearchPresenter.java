package app.social;

import app.schedule.data.ScheduleService;

import app.config.AppSettings;

import app.base.CalendarReader;

import androidx.lifecycle.B_2;

import asd.myschedule.data.model.others.social.SocialItem;

import app.query.ObjectQuery;

import java.util.List;

/**
 * Runs a tag lookup on the background executor and hands the matches to results on the main
 * thread.
 */
public class TagSearchPresenter extends CalendarReader {

    private final B_2 results = new B_2();

    public TagSearchPresenter(ScheduleService service, AppSettings settings) {
        super(service, settings);
    }

    /**
     * Compares the whole tags string exactly and case-sensitively, so a partial or differently
     * cased tag never matches.
     */
    private static boolean matchesTag(String s, SocialItem item) { return item.getTags().equals(s); }

    /**
     * onError is called on the background thread here, because no main-thread post wraps it.
     */
    private void loadByTag(String tag) {
        try {
            List<SocialItem> list = ObjectQuery.from(getService().getSocialAccount().getSocialItems())
                    .where(s -> matchesTag(tag, (SocialItem) s))
                    .toList();
            getExecutors().mainThread().post(() -> publishResults(list));
        } catch(Exception e) {
            ((TagSearchView) getView()).onError(e);
        }
    }

    private void publishResults(List<SocialItem> list) {
        getResults().n(list);
    }

    public B_2 getResults() {
        return results;
    }

    public void searchTag(String tag) {
        getExecutors().background().post(() -> loadByTag(tag));
    }

}
