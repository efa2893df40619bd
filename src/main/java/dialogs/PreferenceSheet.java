/*
 * Shows a bottom sheet whose title, optional message and rows are set directly on its
 * package-private fields by DialogFactory before it is shown. onCreateView inflates the
 * preference_sheet layout, fills the title and message, and lists the rows through a
 * SettingsAdapter in a vertical RecyclerView.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import adapters.SettingsAdapter;
import asd.myschedule.R;
import base.PreferenceItem;

/**
 * A bottom sheet of preference rows under a title and an optional message.
 */
public class PreferenceSheet extends BottomSheetDialogFragment {
    /**
     * String resource ids; a messageRes of 0, as DialogFactory.createDialog passes, means there is
     * no message.
     */
    int titleRes;
    int messageRes;
    List<PreferenceItem> items;

    /**
     * A sheet brought back after its activity was recreated has lost its rows, so it closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (items == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds no view for a sheet that onCreate is already dismissing, since the adapter would
        // otherwise be given null rows.
        if (items == null) return null;
        View root = inflater.inflate(R.layout.preference_sheet, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(titleRes);
        TextView message = root.findViewById(R.id.summary);
        // A zero id hides the summary view instead of setting text from resource 0, which is not a
        // valid resource.
        if (messageRes != 0) message.setText(messageRes);
        else message.setVisibility(View.GONE);
        RecyclerView list = root.findViewById(R.id.recycler);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        SettingsAdapter adapter = new SettingsAdapter();
        adapter.setItems(items);
        list.setAdapter(adapter);
        return root;
    }
}
