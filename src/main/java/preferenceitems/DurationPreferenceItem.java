/*
 * Minute-based form of the long row: values are stored as milliseconds but shown and typed as
 * minutes.
 */
package preferenceitems;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

import asd.myschedule.R;
import asd.myschedule.ui.common.preferences.data.PreferenceData;

/**
 * A duration typed in minutes and stored in milliseconds.
 */
public class DurationPreferenceItem extends LongPreferenceItem {
    public DurationPreferenceItem(Fragment fragment, PreferenceData key, int titleRes, int iconRes) {
        super(fragment, key, titleRes, iconRes);
    }

    @Override
    protected long getUnit() {
        // 60000, so a stored 5400000 shows as 90 and typing 90 saves 5400000.
        return TimeUnit.MINUTES.toMillis(1);
    }

    @Override
    protected CharSequence getSummary(Context context) {
        // Puts the minute count from the base summary into the minutes_value string.
        return context.getString(R.string.minutes_value, super.getSummary(context));
    }
}
