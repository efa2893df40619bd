/*
 * Gives every list child the same left, right and bottom offsets. The top offset is dropped for
 * the first row unless edges are included.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the rows of a list with the given number of columns.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int columns;
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;
    private final boolean includeEdge;

    public SpacingItemDecoration(int columns, int left, int right, int top, int bottom, boolean includeEdge) {
        this.columns = columns;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Positions below the column count form the first row. With 3 columns and includeEdge
        // false, positions 0, 1 and 2 get top 0 and position 3 gets top. A view being removed
        // reports -1 and so also counts as first row.
        boolean firstRow = position < columns;
        outRect.set(left, firstRow && !includeEdge ? 0 : top, right, bottom);
    }
}
