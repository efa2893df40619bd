/*
 * Holds the social search screen's views: the search field, back button, pager and tab strip, each
 * found once by id in the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import asd.myschedule.R;

/**
 * Binding of layout fragment_social_search, written by hand.
 */
public class FragmentSocialSearchBinding extends BaseBinding {
    public final EditText searchInput;
    public final View backButton;
    public final ViewPager2 viewPager;
    public final TabLayout tabLayout;

    /**
     * The lookups happen once here, so callers read these fields instead of searching the view
     * tree again.
     */
    public FragmentSocialSearchBinding(View root) {
        super(root);
        searchInput = root.findViewById(R.id.search_input);
        backButton = root.findViewById(R.id.back_button);
        viewPager = root.findViewById(R.id.view_pager);
        tabLayout = root.findViewById(R.id.tab_layout);
    }
}
