/*
 * Shows social items in a RecyclerView, one data-bound row per item. onCreateViewHolder inflates a
 * row binding and wraps it in a SocialItemViewHolder. onBindViewHolder hands the position to that
 * holder, which builds a SocialItemViewModel for the item, loads its image and sets its HTML
 * description. A button click travels from the row's view model to the holder and then to the
 * OnItemActionListener given to setListener, with the item's button label attached.
 */
package app.social;

import app.databinding.SocialItemBinding;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import asd.myschedule.data.model.others.social.SocialItem;

import app.base.BaseFragment;

import app.base.BaseViewHolder;

import com.bumptech.glide.Glide;

import java.util.List;

public class SocialItemAdapter extends RecyclerView.Adapter {

    /**
     * Stored as given rather than copied, so addItems also grows the list the caller passed in.
     */
    private final List items;
    /**
     * The constructor does not set this. onButton1 and onButton2 call it directly, so setListener
     * has to run before a row button is tapped.
     */
    private OnItemActionListener listener;
    private Fragment fragment;

    public SocialItemAdapter(List items, BaseFragment fragment) {
        this.items = items;
        this.fragment = fragment;
    }

    public void addItems(List itemsToAdd) {
        items.addAll(itemsToAdd);
        // The appended range is not reported, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SocialItemBinding binding = SocialItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new SocialItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a SocialItemViewHolder.
        bindViewHolder((BaseViewHolder) viewHolder, position);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SocialItemViewHolder extends BaseViewHolder implements SocialItemViewModel.SocialItemActionListener {

        private SocialItemViewModel viewModel;
        private final SocialItemBinding binding;

        public SocialItemViewHolder(SocialItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        public void bind(int position) {
            SocialItem item = (SocialItem) items.get(position);
            // A fresh view model on each bind ties the row's click handlers to the item now at
            // this position, not to the item a recycled row showed before.
            viewModel = new SocialItemViewModel(item, this);
            binding.setViewModel(viewModel);

            Context context = binding.thumbnail.getContext();
            Glide.with(context)
                    .load(item.getLargeImageUrl())
                    .into(binding.thumbnail);

            // Items whose tags contain the resource string get at most 10 description lines and
            // all others get 1000. Setting the value in both branches also resets the cap on a row
            // recycled from a capped item.
            if(!TextUtils.isEmpty(item.getTags()) && item.getTags().contains(binding.description.getContext().getString(2131951733))) {
                binding.description.setMaxLines(10);
            } else {
                binding.description.setMaxLines(1000);
            }

            // The description is parsed as HTML, so its markup shows as styled text.
            binding.description.setText(Html.fromHtml(item.getDescription()));
            // The new view model's bindings are applied now instead of on the next frame, so the
            // row is measured with its new content.
            binding.executePendingBindings();
        }

        @Override
        public void onButton1(SocialItem item) {
            // Reached from SocialItemViewModel.onClickButton1. The item's first button label is
            // passed on as the action type.
            listener.onActionButton1Clicked(item.getActionButton1(), item);
        }

        @Override
        public void onButton2(SocialItem item) {
            listener.onActionButton2Clicked(item.getActionButton2(), item);
        }

    }

    public interface OnItemActionListener {
        void onActionButton1Clicked(String actionType, SocialItem actionItem);
        void onActionButton2Clicked(String actionType, SocialItem actionItem);
    }

}
