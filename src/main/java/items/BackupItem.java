package items;

import android.app.Activity;
import android.view.View;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import preferenceitems.ActionPreferenceItem;
import listeners.PreferenceCallback;

/**
 * "Back up now": shows when the last backup was made and, when tapped, runs the backup, which
 * hands back the new text to show.
 */
public class BackupItem extends ActionPreferenceItem {
    public interface Action {
        void run(PreferenceCallback callback);
    }

    private final Action action;

    public BackupItem(Activity activity, String title, PreferenceData key, int iconRes, String summary, Action action) {
        super(activity, title, summary, iconRes, null);
        this.action = action;
    }

    @Override
    protected void onClick(View row) {
        action.run(newSummary -> {
            summary = String.valueOf(newSummary);
            bind(row);
        });
    }
}
