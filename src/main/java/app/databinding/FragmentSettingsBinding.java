/*
 * Holds the settings screen's list and action button, each found once by id from the inflated root
 * in the constructor and kept in a final field.
 */
package app.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import asd.myschedule.R;

/**
 * Binding of layout fragment_settings, written by hand.
 */
public class FragmentSettingsBinding extends BaseBinding {
    public final RecyclerView recyclerView;
    public final View actionButton;

    public FragmentSettingsBinding(View root) {
        super(root);
        recyclerView = root.findViewById(R.id.recycler_view);
        actionButton = root.findViewById(R.id.action_button);
    }
}
