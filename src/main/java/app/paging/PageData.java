package app.paging;

import androidx.paging.PagingData;

/**
 * One generation of paged rows, handed from a view model to a PagingAdapter.
 */
public class PageData<T> {
    final PagingData<T> data;

    public PageData(PagingData<T> data) {
        this.data = data;
    }
}
