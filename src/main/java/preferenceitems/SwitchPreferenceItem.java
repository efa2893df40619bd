/*
 * Boolean row: the description string is the fixed summary, and the value toggles either through
 * the switch on the row or by tapping the row itself; anything other than Boolean.TRUE, null
 * included, counts as off.
 */
package preferenceitems;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import asd.myschedule.R;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;

/**
 * Turns a boolean setting on and off.
 */
public class SwitchPreferenceItem extends PreferenceItem {
    private final int descriptionRes;

    public SwitchPreferenceItem(PreferenceData key, int titleRes, int descriptionRes, int iconRes) {
        super(key, titleRes, iconRes);
        this.descriptionRes = descriptionRes;
    }

    @Override
    protected CharSequence getSummary(Context context) {
        return context.getString(descriptionRes);
    }

    @Override
    public void bind(View row) {
        super.bind(row);
        SwitchCompat toggle = row.findViewById(R.id.toggle);
        toggle.setVisibility(View.VISIBLE);
        toggle.setChecked(Boolean.TRUE.equals(getValue(row.getContext())));
        // Attached after setChecked, so showing the stored value does not call save through this
        // listener.
        toggle.setOnCheckedChangeListener((button, checked) -> save(row, checked));
    }

    @Override
    protected void onClick(View row) {
        // Stores the opposite of the current state, so an unset value becomes true.
        save(row, !Boolean.TRUE.equals(getValue(row.getContext())));
    }
}
