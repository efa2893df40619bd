/*
 * Shows a list of PreferenceItem rows in a RecyclerView. Every row inflates the same
 * preference_item layout, and each item fills in its own row view through bind, so the adapter
 * holds only the list and its count. setItems replaces the whole list and redraws every row.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import asd.myschedule.R;
import base.PreferenceItem;

/**
 * Shows a list of preference rows.
 */
public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<PreferenceItem> items = new ArrayList<>();

    public SettingsAdapter() {
    }

    public SettingsAdapter(List items) {
        this.items.addAll(items);
    }

    public void setItems(List<PreferenceItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_item, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves as the
        // holder, and the item does all the binding.
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bind(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
