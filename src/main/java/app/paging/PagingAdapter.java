package app.paging;

import androidx.lifecycle.Lifecycle;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter fed page by page through androidx.paging.
 */
public abstract class PagingAdapter<T, VH extends RecyclerView.ViewHolder> extends PagingDataAdapter<T, VH> {
    protected PagingAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    public void submitData(Lifecycle lifecycle, PageData<T> pageData) {
        submitData(lifecycle, pageData.data);
    }
}
