/*
 * Gives a ViewPager2 a fixed array of fragments: the page count is the array length, each position
 * returns the fragment at that index, and the host activity's lifecycle is passed to the adapter.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pages of a ViewPager2, one given fragment each.
 */
public class TabPagerAdapter extends FragmentStateAdapter {
    private final Fragment[] pages;

    public TabPagerAdapter(FragmentActivity host, FragmentManager fragmentManager, Fragment[] pages) {
        super(fragmentManager, host.getLifecycle());
        this.pages = pages;
    }

    @Override
    public Fragment createFragment(int position) {
        return pages[position];
    }

    @Override
    public int getItemCount() {
        return pages.length;
    }
}
