/*
 * Row with a fixed title and summary given as strings instead of resources, and no key, so it
 * stores nothing; a tap just forwards the row view to the listener.
 */
package preferenceitems;

import android.content.Context;
import android.view.View;

import base.PreferenceItem;

/**
 * A row with a fixed title and summary that runs its listener when tapped.
 */
public class ActionPreferenceItem extends PreferenceItem {
    private final String title;
    /**
     * Not final, so subclasses can change the summary shown.
     */
    protected String summary;
    private final View.OnClickListener listener;

    public ActionPreferenceItem(Context context, String title, String summary, int iconRes, View.OnClickListener listener) {
        super(null, 0, iconRes);
        this.title = title;
        this.summary = summary;
        this.listener = listener;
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
        listener.onClick(row);
    }
}
