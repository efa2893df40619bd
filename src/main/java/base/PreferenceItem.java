/*
 * Base for settings rows. bind fills a preference_item view from getTitle, getSummary and iconRes,
 * and sends taps to onClick. Subclasses override onClick to open chooseOne or askText. The dialog
 * results go to save, which writes the key and rebinds the row so that its summary shows the new
 * value. getValue reads the stored value, or the key's own default when the key is absent.
 */
package base;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import asd.myschedule.R;
import asd.myschedule.ui.common.preferences.data.PreferenceData;

/**
 * One row of a preference list: a title, an icon and the current value of its PreferenceData
 * key, which a tap edits as the row's kind says. Rows fill the layout preference_item.
 */
public abstract class PreferenceItem {
    protected final PreferenceData key;
    protected final int titleRes;
    protected final int iconRes;

    protected PreferenceItem(PreferenceData key, int titleRes, int iconRes) {
        this.key = key;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    /**
     * Row views may be reused, so every part this method touches is reset on each call.
     */
    public void bind(View row) {
        Context context = row.getContext();
        TextView title = row.findViewById(R.id.title);
        TextView summary = row.findViewById(R.id.summary);
        ImageView icon = row.findViewById(R.id.icon);
        title.setText(getTitle(context));
        title.setTypeface(Typeface.DEFAULT);
        CharSequence text = getSummary(context);
        summary.setText(text);
        // A null or empty summary hides that line, and the title then stands alone in the row.
        summary.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        icon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
        if (iconRes != 0) icon.setImageResource(iconRes);
        SwitchCompat toggle = row.findViewById(R.id.toggle);
        // The old listener is cleared first so that a reused row's earlier switch cannot write to
        // this row's key. A subclass that uses the switch must make it visible again after this
        // runs.
        toggle.setOnCheckedChangeListener(null);
        toggle.setVisibility(View.GONE);
        row.setOnClickListener(this::onClick);
    }

    protected CharSequence getTitle(Context context) {
        return context.getString(titleRes);
    }

    protected CharSequence getSummary(Context context) {
        return null;
    }

    protected void onClick(View row) {
    }

    protected Object getValue(Context context) {
        return key.get(context);
    }

    /**
     * Stores the value under the row's key and shows it.
     */
    protected void save(View row, Object value) {
        // A null value removes the key, so the rebound row shows the key's default again.
        key.setValue(row.getContext(), value);
        bind(row);
    }

    protected interface OnChosen {
        void onChosen(int index);
    }

    protected interface OnText {
        void onText(String text);
    }

    /**
     * Picking an item closes the dialog before the listener runs. A checked value of -1 preselects
     * nothing. Closing without a pick calls nothing.
     */
    protected static void chooseOne(View row, CharSequence title, CharSequence[] labels, int checked, OnChosen listener) {
        new AlertDialog.Builder(row.getContext())
                .setTitle(title)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onChosen(which);
                })
                .show();
    }

    /**
     * An inputType of 0 means plain text. Only OK reports the text, and cancel or back calls
     * nothing.
     */
    protected static void askText(View row, CharSequence title, String current, int inputType, OnText listener) {
        EditText input = new EditText(row.getContext());
        input.setInputType(inputType == 0 ? InputType.TYPE_CLASS_TEXT : inputType);
        input.setText(current);
        new AlertDialog.Builder(row.getContext())
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onText(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
