/*
 * Holds the item a list row shows and whether that row may be swiped; SwipeActions reads
 * isSwipeable to allow or block a swipe and getItem to pass the swiped item to the listener.
 */
package app.swipe;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that may be swiped, holding the item it shows.
 */
public class SwipeViewHolder extends RecyclerView.ViewHolder {
    private Object item;
    private boolean swipeable;

    public SwipeViewHolder(View itemView) {
        super(itemView);
    }

    public void setItem(Object item, boolean swipeable) {
        this.item = item;
        this.swipeable = swipeable;
    }

    public Object getItem() {
        return item;
    }

    public boolean isSwipeable() {
        return swipeable;
    }
}
