/*
 * Backs PreferenceStore with the app's default SharedPreferences file. Each fixed-setting method
 * hands the SharedPreferences object to a PreferenceData constant, which does the actual read or
 * write, and then casts the result to the type the interface promises. The generic getX, putX and
 * observeX methods call SharedPreferences directly with the caller's key, and every write goes
 * through commit(). All of them go through the one preferences field, so a generic key and a fixed
 * setting live side by side and are wiped together by clear().
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;

import asd.myschedule.ui.common.preferences.data.PreferenceData;

import livedata.BooleanPreferenceLiveData;
import livedata.FloatPreferenceLiveData;
import livedata.IntPreferenceLiveData;
import livedata.LongPreferenceLiveData;
import livedata.StringPreferenceLiveData;

public class SharedPreferenceStore implements PreferenceStore {
    /**
     * The only state: every method reads or writes through it, and the constructor assigns it
     * once.
     */
    private final SharedPreferences preferences;

    /**
     * Uses the default SharedPreferences for the context, so every instance built with the same
     * context sees and changes the same values.
     */
    public SharedPreferenceStore(Context context, String storeName) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCategoryPickupStrategyForSubcategory() {
        // getValue returns a reference type, since its result is also cast to String and Long
        // elsewhere, so the (int) cast unboxes it and a null value would throw
        // NullPointerException here.
        return (int) PreferenceData.CATEGORY_PICKUP_STRATEGY_FOR_SUBCATEGORY.getValue(preferences);
    }

    @Override
    public String getCategoryColor() {
        return (String) PreferenceData.CATEGORY_COLOR.getValue(preferences);
    }

    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) {
        // SharedPreferences.getBoolean takes a primitive default, so a null defaultValue throws
        // NullPointerException; a key that holds a non-boolean value makes it throw
        // ClassCastException.
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, Boolean value) {
        // commit() writes synchronously before returning, so a read right after sees the new
        // value, at the cost of blocking the calling thread on disk I/O; a null value fails on
        // unboxing before anything is written.
        preferences.edit().putBoolean(key, value).commit();
    }

    @Override
    public Long getLong(String key, Long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public int getEventType() {
        return (int) PreferenceData.EVENT_TYPE.getValue(preferences);
    }

    @Override
    public Long getEventStartTimePreferences() {
        return (Long) PreferenceData.EVENT_START_TIME_PREFERENCES.getValue(preferences);
    }

    @Override
    public LiveData observeBooleanPreference(String key, Boolean defaultValue) {
        // Each call creates a new LiveData over the same preferences object, so two observers of
        // one key hold separate instances.
        return new BooleanPreferenceLiveData(preferences, key, defaultValue);
    }

    @Override
    public void setEventTitle(String title) {
        // Fixed setters return nothing, so the caller gets no sign of whether the write succeeded;
        // any persistence step is left to PreferenceData.setValue.
        PreferenceData.EVENT_TITLE.setValue(preferences, title);
    }

    @Override
    public void setEventEndTime(Long endDateTimeIfAny) {
        PreferenceData.EVENT_END_TIME.setValue(preferences, endDateTimeIfAny);
    }

    @Override
    public void setEventEndTimePreferences(Long endDateTimeIfAny) {
        PreferenceData.EVENT_END_TIME_PREFERENCES.setValue(preferences, endDateTimeIfAny);
    }

    @Override
    public Long getEventStartDate() {
        return (Long) PreferenceData.EVENT_START_DATE.getValue(preferences);
    }

    @Override
    public LiveData observeStringPreference(String key, String defaultValue) {
        return new StringPreferenceLiveData(preferences, key, defaultValue);
    }

    @Override
    public void setEventNote(String note) {
        PreferenceData.EVENT_NOTE.setValue(preferences, note);
    }

    @Override
    public String getEventBackgroundImage() {
        return (String) PreferenceData.EVENT_BACKGROUND_IMAGE.getValue(preferences);
    }

    @Override
    public void setEventBackgroundImage(String path) {
        PreferenceData.EVENT_BACKGROUND_IMAGE.setValue(preferences, path);
    }

    @Override
    public boolean isBootConfigComplete() {
        return (boolean) PreferenceData.IS_BOOT_CONFIG_COMPLETE_1.getValue(preferences);
    }

    @Override
    public void setBootConfigComplete(boolean complete) {
        PreferenceData.IS_BOOT_CONFIG_COMPLETE_1.setValue(preferences, complete);
    }

    @Override
    public LiveData observeLongPreference(String key, Long defaultValue) {
        return new LongPreferenceLiveData(preferences, key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        // Unlike the boxed put methods, this accepts a null value: SharedPreferences treats
        // putString with null as removing the key, so a later getString returns the caller's
        // default.
        preferences.edit().putString(key, value).commit();
    }

    @Override
    public LiveData observeFloatPreference(String key, Float defaultValue) {
        return new FloatPreferenceLiveData(preferences, key, defaultValue);
    }

    @Override
    public boolean isScheduleIfPreferredTimeNotAvailable() {
        return (boolean) PreferenceData.SCHEDULE_IF_PREFERRED_TIME_NOT_AVAILABLE.getValue(preferences);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void setCanResume(boolean canResume) {
        PreferenceData.CAN_RESUME.setValue(preferences, canResume);
    }

    @Override
    public void setEventMarkAsComplete(boolean markAsDone) {
        PreferenceData.EVENT_MARK_AS_COMPLETE.setValue(preferences, markAsDone);
    }

    @Override
    public boolean isCanResume() {
        return (boolean) PreferenceData.CAN_RESUME.getValue(preferences);
    }

    @Override
    public void setEventStartTime(Long epochTimeIfAny) {
        PreferenceData.EVENT_START_TIME.setValue(preferences, epochTimeIfAny);
    }

    @Override
    public String getLastChangeLogShownVersion() {
        return (String) PreferenceData.LAST_CHANGE_LOG_SHOWN_VERSION.getValue(preferences);
    }

    @Override
    public void setEventCategory(String category) {
        PreferenceData.EVENT_CATEGORY.setValue(preferences, category);
    }

    @Override
    public long getDayEnd() {
        // Returns a primitive long, so the stored value is unboxed; compare getEventStartTime,
        // which returns the boxed Long and can pass a null through to the caller.
        return (long) PreferenceData.DAY_END.getValue(preferences);
    }

    @Override
    public void setDayEnd(long dayEnd) {
        PreferenceData.DAY_END.setValue(preferences, dayEnd);
    }

    @Override
    public void setLastChangeLogShownVersion(String versionName) {
        PreferenceData.LAST_CHANGE_LOG_SHOWN_VERSION.setValue(preferences, versionName);
    }

    @Override
    public void setBackupRestoreSkipped(boolean skipped) {
        PreferenceData.IS_BACKUP_RESTORE_SKIPPED.setValue(preferences, skipped);
    }

    @Override
    public void setEventRecurrenceString(String recurrenceRule) {
        PreferenceData.EVENT_RECURRENCE_STRING.setValue(preferences, recurrenceRule);
    }

    @Override
    public String getEventRecurrenceString() {
        return (String) PreferenceData.EVENT_RECURRENCE_STRING.getValue(preferences);
    }

    @Override
    public Long getEventStartTime() {
        return (Long) PreferenceData.EVENT_START_TIME.getValue(preferences);
    }

    @Override
    public String getEventNote() {
        return (String) PreferenceData.EVENT_NOTE.getValue(preferences);
    }

    @Override
    public void setEventStartTimePreferences(Long epochTimeIfAny) {
        PreferenceData.EVENT_START_TIME_PREFERENCES.setValue(preferences, epochTimeIfAny);
    }

    @Override
    public int getEventPriority() {
        return (int) PreferenceData.EVENT_PRIORITY.getValue(preferences);
    }

    @Override
    public boolean isRestoreBackup() {
        return (boolean) PreferenceData.RESTORE_BACKUP.getValue(preferences);
    }

    @Override
    public void setEventDuration(long durationMillis) {
        PreferenceData.EVENT_DURATION.setValue(preferences, durationMillis);
    }

    @Override
    public void setEventStartDate(Long epochDayIfAny) {
        PreferenceData.EVENT_START_DATE.setValue(preferences, epochDayIfAny);
    }

    @Override
    public String getEventTitle() {
        return (String) PreferenceData.EVENT_TITLE.getValue(preferences);
    }

    @Override
    public void clear() {
        // Removes every key in this SharedPreferences file in one commit, whichever method wrote
        // it, not only the keys written by putX.
        preferences.edit().clear().commit();
    }

    @Override
    public void setEventPriority(int priority) {
        PreferenceData.EVENT_PRIORITY.setValue(preferences, priority);
    }

    @Override
    public void putInt(String key, Integer value) {
        // The Integer is unboxed for Editor.putInt, so null throws NullPointerException before the
        // edit commits; putLong below behaves the same.
        preferences.edit().putInt(key, value).commit();
    }

    @Override
    public void setEventSubCategory(String subCategory) {
        PreferenceData.EVENT_SUB_CATEGORY.setValue(preferences, subCategory);
    }

    @Override
    public Long getEventEndTimePreferences() {
        return (Long) PreferenceData.EVENT_END_TIME_PREFERENCES.getValue(preferences);
    }

    @Override
    public String getEventCategory() {
        return (String) PreferenceData.EVENT_CATEGORY.getValue(preferences);
    }

    @Override
    public Long getEventEndTime() {
        return (Long) PreferenceData.EVENT_END_TIME.getValue(preferences);
    }

    @Override
    public void setScheduleIfPreferredTimeNotAvailable(boolean enabled) {
        PreferenceData.SCHEDULE_IF_PREFERRED_TIME_NOT_AVAILABLE.setValue(preferences, enabled);
    }

    @Override
    public void putLong(String key, Long value) {
        preferences.edit().putLong(key, value).commit();
    }

    @Override
    public Integer getInt(String key, Integer defaultValue) {
        // Unlike the fixed getters, this reads by raw key: a missing key yields defaultValue,
        // which is unboxed for the call and so must not be null.
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public LiveData observeIntPreference(String key, Integer defaultValue) {
        return new IntPreferenceLiveData(preferences, key, defaultValue);
    }

    @Override
    public long getEventDuration() {
        return (long) PreferenceData.EVENT_DURATION.getValue(preferences);
    }
}
