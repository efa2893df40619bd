/*
 * Alarm-sound row: the summary comes from AppActions.getRingtone for this key, and a tap lists the
 * device's alarm sounds and stores the chosen one's URI as a string.
 */
package ringtone;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;
import utils.AppActions;

/**
 * Picks the sound of alarms among the device's alarm sounds and stores its URI.
 */
public class RingtoneItem extends PreferenceItem {
    public RingtoneItem(PreferenceData key, int titleRes, int iconRes, Context appContext, String currentRingtoneName, FragmentManager fragmentManager) {
        super(key, titleRes, iconRes);
    }

    @Override
    protected CharSequence getSummary(Context context) {
        return AppActions.getRingtone(context, key);
    }

    @Override
    protected void onClick(View row) {
        RingtoneManager ringtones = new RingtoneManager(row.getContext());
        ringtones.setType(RingtoneManager.TYPE_ALARM);
        List<String> names = new ArrayList<>();
        List<String> uris = new ArrayList<>();
        Cursor cursor = ringtones.getCursor();
        // Names and URIs are filled at the same cursor position, so an index picked by name maps
        // to its URI.
        while (cursor.moveToNext()) {
            names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            uris.add(ringtones.getRingtoneUri(cursor.getPosition()).toString());
        }
        // Closed before the dialog opens; the two lists already hold everything the choice needs.
        cursor.close();
        // The stored URI string preselects its entry; a sound no longer listed gives -1.
        chooseOne(row, getTitle(row.getContext()), names.toArray(new CharSequence[0]), uris.indexOf(getValue(row.getContext())),
                index -> save(row, uris.get(index)));
    }
}
