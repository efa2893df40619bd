/*
 * Turns each offset change into a state and calls onStateChanged only when that state differs from
 * the last one, so subclasses hear transitions rather than every scroll step.
 */
package app.widget;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Tells when an app bar becomes fully expanded, fully collapsed or is in between.
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    private State current = State.IDLE;

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 is EXPANDED and an offset at least the total scroll range is COLLAPSED; with a
        // range of 300, -300 collapses and -120 is IDLE.
        State state = verticalOffset == 0 ? State.EXPANDED
                : Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() ? State.COLLAPSED : State.IDLE;
        if (state != current) {
            current = state;
            onStateChanged(appBarLayout, state);
        }
    }
}
