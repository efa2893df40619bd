/*
 * Colour row: the palette is two parallel string-arrays, color_values holding the stored "#RRGGBB"
 * strings and color_names the labels shown in the picker. The summary is a coloured dot followed
 * by the stored text, or the description text while nothing is stored.
 */
package preferenceitems;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import asd.myschedule.R;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;

/**
 * Picks a colour of the palette and stores it as "#RRGGBB".
 */
public class ColorPreferenceItem extends PreferenceItem {
    private final int descriptionRes;

    public ColorPreferenceItem(PreferenceData key, int titleRes, int descriptionRes, Fragment fragment, int iconRes) {
        super(key, titleRes, iconRes);
        this.descriptionRes = descriptionRes;
    }

    /**
     * Summary shown while no colour is stored; subclasses may override it.
     */
    protected CharSequence getEmptySummary(Context context) {
        return context.getString(descriptionRes);
    }

    @Override
    protected CharSequence getSummary(Context context) {
        Object value = getValue(context);
        if (value == null) return getEmptySummary(context);
        // The dot is the first character, so the span over 0..1 tints only it; for example
        // "#FF0000" shows a red dot followed by "#FF0000".
        SpannableString text = new SpannableString("\u25CF " + value);
        text.setSpan(new ForegroundColorSpan(Color.parseColor(value.toString())), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @Override
    protected void onClick(View row) {
        Context context = row.getContext();
        String[] colors = context.getResources().getStringArray(R.array.color_values);
        // The index of the stored value in color_values preselects the matching name; a value
        // outside the palette gives -1.
        chooseOne(row, getTitle(context), context.getResources().getStringArray(R.array.color_names),
                Arrays.asList(colors).indexOf(getValue(context)), index -> save(row, colors[index]));
    }
}
