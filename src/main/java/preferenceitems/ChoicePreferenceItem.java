/*
 * Time row that keeps the base picker and storage but shows the full date and time in its summary,
 * formatted by DateFormatter; an unset or 0 value shows no summary.
 */
package preferenceitems;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Date;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import utils.DateFormatter;

/**
 * A time row that shows the whole stored date and time.
 */
public class ChoicePreferenceItem extends TimePreferenceItem {
    public ChoicePreferenceItem(Fragment fragment, PreferenceData key, int titleRes, int iconRes) {
        super(fragment, key, titleRes, iconRes);
    }

    @Override
    protected CharSequence getSummary(Context context) {
        Long time = getTime(context);
        return time == null ? null : DateFormatter.format(context, new Date(time));
    }
}
