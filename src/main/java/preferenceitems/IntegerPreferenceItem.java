/*
 * List row without icon or fragment whose default index is 0, used when the stored index is out of
 * range; the picker takes its own title from selectTitleRes.
 */
package preferenceitems;

import android.content.Context;

import asd.myschedule.ui.common.preferences.data.PreferenceData;

/**
 * A list row without icon whose picker has its own title.
 */
public class IntegerPreferenceItem extends ListPreferenceItem {
    private final int selectTitleRes;

    public IntegerPreferenceItem(PreferenceData key, int titleRes, int arrayRes, int selectTitleRes) {
        super(key, null, titleRes, arrayRes, 0, 0);
        this.selectTitleRes = selectTitleRes;
    }

    @Override
    protected CharSequence getDialogTitle(Context context) {
        return context.getString(selectTitleRes);
    }
}
