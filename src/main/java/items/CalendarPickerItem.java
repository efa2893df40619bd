package items;

import androidx.fragment.app.Fragment;

import java.util.List;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import preferenceitems.ItemsPreferenceItem;

/**
 * Picks one of the device calendars, from a list that may still be filling when the row is made.
 */
public class CalendarPickerItem extends ItemsPreferenceItem {
    public CalendarPickerItem(PreferenceData key, Fragment host, int titleRes, List calendarNames, int iconRes) {
        super(key, titleRes, calendarNames, iconRes);
    }
}
