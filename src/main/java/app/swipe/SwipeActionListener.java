package app.swipe;

/**
 * Hears the swipe actions on list rows: code 1 for a swipe to the right, 2 to the left.
 */
public interface SwipeActionListener {
    void onAction(int code, Object item);

    void onBind(SwipeViewHolder holder, int position);
}
