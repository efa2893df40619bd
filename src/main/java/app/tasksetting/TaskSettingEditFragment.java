/*
 * Edits one TaskSetting through the shared preference rows. The setting's name and colour are
 * first written into the EVENT_TITLE and EVENT_BACKGROUND_IMAGE preferences, then the rows are
 * built and a save row is added. Saving reads both preferences back into the setting, stores it on
 * the background executor, and only then navigates up on the main thread.
 */
package app.tasksetting;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import asd.myschedule.R;
import asd.myschedule.data.model.db.TaskSetting;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;
import preferenceitems.ActionPreferenceItem;
import settings.SettingsFragment;

/**
 * Edits a task setting's name and colour, and saves it.
 */
public class TaskSettingEditFragment extends SettingsFragment {
    /**
     * The setting goes in the arguments Bundle as a Serializable, so it is still there when the
     * fragment is recreated.
     */
    public static TaskSettingEditFragment newInstance(TaskSetting setting) {
        Bundle args = new Bundle();
        args.putSerializable("setting", setting);
        TaskSettingEditFragment fragment = new TaskSettingEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TaskSetting setting = (TaskSetting) requireArguments().getSerializable("setting");
        // These are seeded before buildFragmentItems runs; save later reads the same two
        // preferences back.
        PreferenceData.EVENT_TITLE.setValue(requireContext(), setting.getName());
        PreferenceData.EVENT_BACKGROUND_IMAGE.setValue(requireContext(), setting.getBackgroundColor());
        List<PreferenceItem> rows = viewModel.getDataManager().buildFragmentItems(this, false);
        rows.add(new ActionPreferenceItem(getContext(), getString(R.string.save), "", 0, row -> save(setting)));
        showItems(rows);
    }

    private void save(TaskSetting setting) {
        setting.setName((String) PreferenceData.EVENT_TITLE.get(requireContext()));
        setting.setBackgroundColor((String) PreferenceData.EVENT_BACKGROUND_IMAGE.get(requireContext()));
        // The database update runs off the main thread, and navigateUp is posted only after it
        // finishes.
        viewModel.getExecutors().background().execute(() -> {
            viewModel.getDataManager().updateTaskSetting(setting);
            viewModel.getExecutors().mainThread().execute(this::navigateUp);
        });
    }
}
