/*
 * Holds the social list screen's list view, found once by id from the inflated root when the
 * binding is built.
 */
package app.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import asd.myschedule.R;

/**
 * Binding of layout fragment_social_list, written by hand.
 */
public class FragmentSocialListBinding extends BaseBinding {
    public final RecyclerView recycler;

    public FragmentSocialListBinding(View root) {
        super(root);
        recycler = root.findViewById(R.id.recycler);
    }
}
