/*
 * Data-access contract for TaskSetting records, where loads and observations can be narrowed by
 * the boolean isDateSetting flag.
 */
package app.data.settings;

import androidx.lifecycle.LiveData;

import asd.myschedule.data.model.db.TaskSetting;

import java.util.List;

public interface SettingsDao {
    void deleteSettings(List list);

    void insertSetting(TaskSetting taskSetting);

    List loadAllSettings();

    List loadSettings(boolean isDateSetting);

    LiveData observeSettings(boolean isDateSetting);

    void updateSetting(TaskSetting taskSetting);
}
