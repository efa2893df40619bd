/*
 * Searches social items and shows the matches as tabs, one SocialListFragment per distinct tag.
 * onCreate attaches the view and calls SocialPresenter.refresh. Both the observed item list and
 * each edit of the search box lead to loadFiltered, which runs filterAndShow on a background
 * thread. filterAndShow adds relabelled copies of items carrying a default tag, groups the
 * matching items by tag and builds one list fragment per tag. setupTabs then installs them in the
 * ViewPager2 on the main thread, and the fragment's own tag picks which tab opens first.
 */
package app.social;

import app.databinding.FragmentSocialSearchBinding;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import asd.myschedule.data.model.others.social.SocialItem;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.di.FragmentComponent;

import logging.Logger;

import app.base.BaseFragment;

import com.annimon.stream.function.Predicate;

import com.annimon.stream.Stream;

import app.ui.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SocialSearchFragment extends BaseFragment<FragmentSocialSearchBinding, SocialPresenter> implements SocialView {

    public static SocialSearchFragment newInstance(String tag) {
        Bundle args = new Bundle();
        SocialSearchFragment fragment = new SocialSearchFragment();
        args.putString("data", tag);
        fragment.setArguments(args);
        FirebaseCrashlytics.getInstance().log(SocialSearchFragment.class.getSimpleName());
        return fragment;
    }

    /**
     * Set from the arguments and possibly replaced by filterTagged. setupTabs opens the tab whose
     * title equals it.
     */
    private String tag;
    FragmentSocialSearchBinding binding;
    private TabLayout tabLayout;
    private TabLayoutMediator tabMediator;
    public TabPagerAdapter pagerAdapter;

    @Override
    public void inject(FragmentComponent injector) {
        injector.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = (String) getArguments().get("data");
        viewModel.attachView(this);
        setRetainInstance(true);
        viewModel.refresh();
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return 2131558496;
    }

    @Override
    public void onError(Throwable e) {
        viewModel.setLoading(false);
        if(getContext() != null) Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = getBinding();
        bindObservers();

        // Each edit fetches the full item list again in the background and filters it by the
        // lowercased, trimmed search text.
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                viewModel.getExecutors().background().execute(() -> {
                    try {
                        List<SocialItem> list = viewModel.getDataManager().getSocialAccount().getSocialItems();
                        loadFiltered(list, binding.searchInput.getText().toString().toLowerCase().trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                        viewModel.getExecutors().mainThread().execute(() -> onError(e));
                    }
                });
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
        });
    }

    private List<SocialItem> filterTagged(List<SocialItem> list) {
        List<SocialItem> listTagged = Stream.of(list)
                .filter(item -> isDefaultTag((SocialItem) item))
                .map(s -> copyWithDefaultTag(s))
                .toList();
        // When the requested tag contains the default tag string and at least one copy was made,
        // the requested tag switches to the copies' tag, so setupTabs opens their tab.
        if(tag.contains(getString(2131951733)) && listTagged.size() > 0) tag = getString(2131952641);
        return listTagged;
    }

    private boolean isDefaultTag(SocialItem item) {
        // This uses exact equality, so an item whose tags hold the default string among other text
        // is not copied.
        return item.getTags().equals(getString(2131951733));
    }

    private SocialItem copyWithDefaultTag(SocialItem s) {
        // Only the clone is retagged, so the original keeps its tag and also appears under its own
        // tab.
        SocialItem result = ((SocialItem) s.clone());
        result.setTags(getString(2131952641));
        return result;
    }

    private void bindObservers() {
        viewModel.getSocialItems().observe(getViewLifecycleOwner(), items -> showAll((List<SocialItem>) items));
        binding.backButton.setOnClickListener(this::onBackClicked);
    }

    private void showAll(List<SocialItem> items) {
        // An empty query matches every item, since any string contains "".
        loadFiltered(items, "");
    }

    private void onBackClicked(View view) {
        navigateUp();
    }

    /**
     * setupTabs, or onError, sets loading back to false after filterAndShow sets it to true.
     */
    private void loadFiltered(List<SocialItem> items, String query) {
        // The fresh ArrayList lets filterAndShow insert copies without changing the LiveData value
        // or the fetched list.
        viewModel.getExecutors().background().execute(() -> filterAndShow(query, new ArrayList<>(items)));
    }

    private void filterAndShow(String query, List<SocialItem> items) {
        try {
            viewModel.setLoading(true);
            Predicate<SocialItem> filter = item -> matchesQuery(query, item);

            List<SocialItem> taggedItems = filterTagged(items);
            // Copies go in front of the originals in the copy that loadFiltered passes. If any copy
            // matches the query, its tag becomes the first distinct tag and so tab 0.
            items.addAll(0, taggedItems);

            // For example, items [A tagged x, B tagged with default D, C tagged y] gain B' tagged
            // with replacement R, giving [B', A, B, C]. With query "" the distinct tags are [R, x,
            // D, y], so four tabs are built.
            List<String> uniqueTags = Stream.of(items)
                    .filter(filter)
                    .map(item -> item.getTags())
                    .distinct()
                    .toList();

            // With no matching tag a toast is posted, but setupTabs still runs below with an empty
            // array.
            if(uniqueTags.size() <= 0) viewModel.getExecutors().mainThread().execute(() -> showNoResults());

            Fragment[] fragments = Stream.of(uniqueTags)
                    .map(tag -> createTagResult(items, filter, tag))
                    .toList()
                    .toArray(new Fragment[0]);

            // The tabs are installed on the main thread 500 ms later, through the main executor's
            // postDelayed.
            viewModel.getExecutors().mainThread().postDelayed(() -> setupTabs(fragments, uniqueTags), 500, TimeUnit.MILLISECONDS);
        } catch(Exception e) {
            if(getContext() != null) viewModel.getExecutors().mainThread().execute(() -> showSearchError(e));
        }
    }

    private static boolean matchesQuery(String query, SocialItem item) {
        // Callers pass a query that is already lowercased, so the match ignores case across
        // description, title and tags.
        return item.getDescription().toLowerCase().contains(query) ||
               item.getTitle().toLowerCase().contains(query) ||
               item.getTags().toLowerCase().contains(query);
    }

    private static boolean hasTag(String tag, SocialItem item) {
        return item.getTags().equals(tag);
    }

    /**
     * Each tab's list holds the items that match the query and whose tags equal the tab's tag
     * exactly.
     */
    private static SocialListFragment createTagResult(List<SocialItem> items, Predicate<SocialItem> filter, String tag) {
        List<SocialItem> tagged = Stream.of(items)
                .filter(filter)
                .filter(item -> hasTag(tag, (SocialItem) item))
                .toList();
        return SocialListFragment.newInstance(tag, tagged);
    }

    private void setupTabs(Fragment[] fragments, List<String> tags) {
        try {
            pagerAdapter = new TabPagerAdapter(mainActivity(), getChildFragmentManager(), fragments);
            Logger.forTag("SocialSearchFragment").log("setupTabLayout: " + pagerAdapter.getItemCount());
            ViewPager2 viewPager = binding.viewPager;
            viewPager.setAdapter(pagerAdapter);
            // ViewPager2 accepts only values of 1 or more, or -1 for its default. For example, 4
            // tabs give 3, so every page stays alive; 1 tab gives 1 instead of the invalid 0; and
            // 0 tabs give -1.
            int limit = pagerAdapter.getItemCount() != 1 ? pagerAdapter.getItemCount() - 1 : 1;
            viewPager.setOffscreenPageLimit(limit);

            // A tag that matches no tab title opens the first tab.
            int position = !tags.contains(tag) ? 0 : tags.indexOf(tag);
            viewPager.setCurrentItem(position, false);

            tabLayout = binding.tabLayout;
            // The mediator of the tabs before is detached, so only this one listens.
            if(tabMediator != null) tabMediator.detach();
            tabMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, pos) -> setTabTitle(tags, tab, pos));
            tabMediator.attach();

            viewModel.setLoading(false);
        } catch(Exception e) {
            // A setup failure is shown as a toast, posted only while the fragment still has a
            // context.
            if(getContext() != null) viewModel.getExecutors().mainThread().execute(() -> showFetchError(e));
        }
    }

    private static void setTabTitle(List<String> tags, TabLayout.Tab tab, int pos) {
        tab.setText(tags.get(pos));
    }

    @Override
    public void focusInput() {
        binding.searchInput.requestFocus();
    }

    private void showNoResults() {
        Toast.makeText(getContext(), "No search result!", Toast.LENGTH_SHORT).show();
    }

    private void showFetchError(Exception e) {
        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showSearchError(Exception e) {
        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

}
