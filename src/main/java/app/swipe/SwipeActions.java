package app.swipe;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds the two swipe actions to the swipeable rows of a list; the swiped row springs back.
 */
public class SwipeActions {
    public static void attach(RecyclerView recyclerView, SwipeActionListener listener) {
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(RecyclerView list, RecyclerView.ViewHolder holder) {
                return holder instanceof SwipeViewHolder && ((SwipeViewHolder) holder).isSwipeable()
                        ? super.getSwipeDirs(list, holder) : 0;
            }

            @Override
            public boolean onMove(RecyclerView list, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                // The list's other touch helpers saw this gesture start but not its end. A cancel
                // keeps the drag helper's long press from picking up the row under the finger.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) recyclerView.post(() -> {
                    long now = SystemClock.uptimeMillis();
                    MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    recyclerView.dispatchTouchEvent(cancel);
                    cancel.recycle();
                });
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                recyclerView.getAdapter().notifyItemChanged(holder.getAdapterPosition());
                listener.onAction(direction == ItemTouchHelper.RIGHT ? 1 : 2, ((SwipeViewHolder) holder).getItem());
            }
        }).attachToRecyclerView(recyclerView);
    }
}
