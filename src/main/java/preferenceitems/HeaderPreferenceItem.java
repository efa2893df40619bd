/*
 * Section header row: no key and no icon, a bold title, and no reaction to taps.
 */
package preferenceitems;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import asd.myschedule.R;
import base.PreferenceItem;

/**
 * A section title over the rows that follow it.
 */
public class HeaderPreferenceItem extends PreferenceItem {
    public HeaderPreferenceItem(int titleRes) {
        super(null, titleRes, 0);
    }

    @Override
    public void bind(View row) {
        super.bind(row);
        ((TextView) row.findViewById(R.id.title)).setTypeface(Typeface.DEFAULT_BOLD);
        // Set after super.bind, so this is the clickability left on the row.
        row.setClickable(false);
    }
}
