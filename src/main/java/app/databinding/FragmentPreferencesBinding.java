/*
 * Holds the preferences screen's list view, looked up once by id from the inflated root when the
 * binding is created.
 */
package app.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import asd.myschedule.R;

/**
 * Binding of layout fragment_preferences, written by hand.
 */
public class FragmentPreferencesBinding extends BaseBinding {
    public final RecyclerView recycler;

    public FragmentPreferencesBinding(View root) {
        super(root);
        recycler = root.findViewById(R.id.recycler);
    }
}
