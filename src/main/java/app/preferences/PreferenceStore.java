/*
 * Declares the settings contract the rest of the program depends on, so callers can be handed a
 * different store without changing their code. Reads return a value at once, the put and set
 * methods each write one value, and the observe methods return a LiveData that keeps reporting a
 * key's value as it changes. SharedPreferenceStore is the implementation in this document, and
 * there both kinds of member share one SharedPreferences file.
 */
package app.preferences;

import androidx.lifecycle.LiveData;

/**
 * Settings store: getX, putX and observeX take any key, while the other members each read or
 * write one fixed setting.
 */
public interface PreferenceStore {
    int getCategoryPickupStrategyForSubcategory();

    String getCategoryColor();

    /**
     * The default is boxed, but the shown implementation unboxes it, so a null default there
     * throws NullPointerException.
     */
    Boolean getBoolean(String key, Boolean defaultValue);

    long getEventDuration();

    void setEventBackgroundImage(String image);

    boolean isBootConfigComplete();

    String getEventTitle();

    void putBoolean(String key, Boolean value);

    Long getEventStartTimePreferences();

    int getEventPriority();

    void putInt(String key, Integer value);

    void setScheduleIfPreferredTimeNotAvailable(boolean enabled);

    void setEventDuration(long durationMillis);

    String getEventNote();

    Long getEventEndTimePreferences();

    Long getLong(String key, Long defaultValue);

    Long getEventEndTime();

    int getEventType();

    void setEventTitle(String title);

    /**
     * Returns a raw LiveData, so an observer receives Object and must cast to Integer itself; the
     * same holds for the other observe methods.
     */
    LiveData observeIntPreference(String key, Integer defaultValue);

    void setCanResume(boolean canResume);

    Integer getInt(String key, Integer defaultValue);

    void putLong(String key, Long value);

    boolean isRestoreBackup();

    /**
     * In the shown implementation this empties the whole file, wiping the fixed settings as well
     * as any generic keys.
     */
    void clear();

    void setEventStartTimePreferences(Long epochTimeIfAny);

    void setEventPriority(int priority);

    void setEventRecurrenceString(String recurrenceRule);

    String getEventRecurrenceString();

    void setEventStartDate(Long epochDayIfAny);

    void setEventSubCategory(String subCategory);

    boolean isScheduleIfPreferredTimeNotAvailable();

    long getDayEnd();

    void setEventEndTime(Long epochTimeIfAny);

    String getEventCategory();

    Long getEventStartTime();

    void setEventStartTime(Long epochTimeIfAny);

    String getString(String key, String defaultValue);

    boolean isCanResume();

    String getLastChangeLogShownVersion();

    void setEventCategory(String category);

    LiveData observeBooleanPreference(String key, Boolean defaultValue);

    void setDayEnd(long dayEnd);

    void setLastChangeLogShownVersion(String versionName);

    void setBackupRestoreSkipped(boolean skipped);

    void setEventEndTimePreferences(Long endDateTimeIfAny);

    Long getEventStartDate();

    LiveData observeStringPreference(String key, String defaultValue);

    void setEventMarkAsComplete(boolean markAsDone);

    void setEventNote(String note);

    String getEventBackgroundImage();

    void setBootConfigComplete(boolean complete);

    LiveData observeLongPreference(String key, Long defaultValue);

    void putString(String key, String value);

    LiveData observeFloatPreference(String key, Float defaultValue);
}
