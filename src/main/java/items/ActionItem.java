package items;

import android.content.Context;
import android.view.View;

import preferenceitems.ActionPreferenceItem;

/**
 * A row that runs its listener when tapped. The settings screen's form of the row, also with
 * its texts given as resources.
 */
public class ActionItem extends ActionPreferenceItem {
    public ActionItem(Context context, int titleRes, int summaryRes, int iconRes, View.OnClickListener listener) {
        super(context, context.getString(titleRes), context.getString(summaryRes), iconRes, listener);
    }

    public ActionItem(Context context, String title, String summary, int iconRes, View.OnClickListener listener) {
        super(context, title, summary, iconRes, listener);
    }
}
