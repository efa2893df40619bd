/*
 * Holds the calendar screen's views, each found once by id from the inflated root in the
 * constructor and kept in a final public field for the fragment to read.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import asd.myschedule.R;

/**
 * Binding of layout fragment_calendar, written by hand.
 */
public class FragmentCalendarBinding extends BaseBinding {
    public final AppBarLayout appBar;
    public final Toolbar toolbar;
    public final View dateToggle;
    public final TextView textDate;
    public final ImageView iconExpand;
    public final RecyclerView recyclerView;

    /**
     * Each field takes whatever findViewById returns, so an id absent from the layout leaves that
     * field null.
     */
    public FragmentCalendarBinding(View root) {
        super(root);
        appBar = root.findViewById(R.id.app_bar);
        toolbar = root.findViewById(R.id.toolbar);
        dateToggle = root.findViewById(R.id.date_toggle);
        textDate = root.findViewById(R.id.text_date);
        iconExpand = root.findViewById(R.id.icon_expand);
        recyclerView = root.findViewById(R.id.recycler_view);
    }
}
