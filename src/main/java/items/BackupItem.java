package items;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;
import listeners.PreferenceCallback;

/**
 * "Back up now": shows when the last backup was made and, when tapped, runs the backup, which
 * hands back the new text to show.
 */
public class BackupItem extends PreferenceItem {
    public interface Action {
        void run(PreferenceCallback callback);
    }

    private final String title;
    private final Action action;
    private String summary;

    public BackupItem(Activity activity, String title, PreferenceData key, int iconRes, String summary, Action action) {
        super(key, 0, iconRes);
        this.title = title;
        this.summary = summary;
        this.action = action;
    }

    @Override
    protected CharSequence getTitle(Context context) {
        return title;
    }

    @Override
    protected CharSequence getSummary(Context context) {
        return summary;
    }

    @Override
    protected void onClick(View row) {
        action.run(newSummary -> {
            summary = String.valueOf(newSummary);
            bind(row);
        });
    }
}
