package asd.myschedule.ui.common.preferences.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preference keys. toString() (the enum name) is the SharedPreferences key; each
 * constant carries the type it is stored as and its default. All values live in the context's
 * default SharedPreferences file, the same one app.preferences.SharedPreferenceStore uses, so code
 * that reads a key by its toString() through the DataManager sees the same value.
 */
public enum PreferenceData {
    // Schedule editing form (SharedPreferenceStore, ScheduleDataFacade). The nullable Long entries
    // (the ...IfAny setters) are null when unset.
    EVENT_TITLE(String.class, ""),
    EVENT_NOTE(String.class, ""),
    EVENT_CATEGORY(String.class, null),
    EVENT_SUB_CATEGORY(String.class, null),
    EVENT_BACKGROUND_IMAGE(String.class, null),
    EVENT_RECURRENCE_STRING(String.class, "RRULE:FREQ=NONE"),
    EVENT_START_DATE(Long.class, null),
    EVENT_START_TIME(Long.class, null),
    EVENT_END_TIME(Long.class, null),
    EVENT_START_TIME_PREFERENCES(Long.class, null),
    EVENT_END_TIME_PREFERENCES(Long.class, null),
    EVENT_DURATION(Long.class, 0L),
    EVENT_PRIORITY(Integer.class, 0),
    EVENT_TYPE(Integer.class, 0),
    EVENT_MARK_AS_COMPLETE(Boolean.class, false),
    CATEGORY_COLOR(String.class, null),
    CATEGORY_PICKUP_STRATEGY_FOR_SUBCATEGORY(Integer.class, 0),
    DAY_END(Long.class, 0L),
    CAN_RESUME(Boolean.class, false),
    SCHEDULE_IF_PREFERRED_TIME_NOT_AVAILABLE(Boolean.class, false),
    LONG_DYNAMIC_FIELD_1(Long.class, 0L),
    INTEGER_DYNAMIC_FIELD_4(Integer.class, 0),
    STRING_DYNAMIC_FIELD_1(String.class, null),
    STRING_DYNAMIC_FIELD_5(String.class, null),
    BOOLEAN_DYNAMIC_FIELD_1(Boolean.class, false),
    BOOLEAN_DYNAMIC_FIELD_2(Boolean.class, false),

    // App state
    IS_BOOT_CONFIG_COMPLETE_1(Boolean.class, false),
    IS_BACKUP_RESTORE_SKIPPED(Boolean.class, false),
    RESTORE_BACKUP(Boolean.class, false),
    LAST_CHANGE_LOG_SHOWN_VERSION(String.class, null),
    RESCHEDULE_REQUIRED(Boolean.class, false),

    // Calendar screen
    SELECTED_DATE(Long.class, 0L),
    ONE_DAY_VIEW(Boolean.class, true),
    SHOW_GESTURES_WALK_THROUGH(Boolean.class, true),
    SHOW_NAVIGATION_DRAWER(Boolean.class, false),

    // Settings: general and appearance (choice rows store the chosen index)
    CURRENT_LANGUAGE(Integer.class, 0),
    // Index into the theme names; 0 is the dynamic-colour theme.
    ACTIVE_USER_THEME(Integer.class, 1),
    DARK_MODE(Integer.class, 0),
    DEFAULT_LAUNCH_TAB_INDEX(Integer.class, 0),
    HAPTIC_FEEDBACK(Boolean.class, true),
    MARK_AS_DONE_CELEBRATION_SOUND(Integer.class, 0),

    // Settings: device calendar
    CALENDAR_IMPORT_ENABLED(Boolean.class, false),
    CALENDAR_EXPORT_ENABLED(Boolean.class, false),
    CALENDAR_TO_EXPORT(String.class, null),
    LAST_CALENDAR_EXPORT_TIME(Long.class, 0L),

    // Settings: backup (times are epoch milliseconds, 0 = never)
    LAST_SERVER_BACKUP(Long.class, 0L),
    AUTO_BACKUP_FREQUENCY(Integer.class, 0),
    AUTO_BACKUP_TIME(Long.class, 0L),
    AUTO_BACKUP_NOTIFICATION(Boolean.class, true),

    // Settings: alarms and notifications (durations in milliseconds; notification type 0 posts a
    // notification, 1 rings as an alarm)
    ALARM_SNOOZE_DURATION(Long.class, 5L * 60 * 1000),
    ALARM_DEFAULT_VIBRATION(Boolean.class, false),
    GRADUALLY_INCREASE_VOLUME(Boolean.class, false),
    GRADUALLY_INCREASE_VOLUME_DURATION(Long.class, 30L * 1000),
    DEFAULT_NOTIFICATION_RINGTONE(String.class, null),
    TASK_NOTIFICATION_TYPE(Integer.class, 0),
    EVENT_NOTIFICATION_TYPE(Integer.class, 0),
    REMINDER_NOTIFICATION_TYPE(Integer.class, 0),
    DUAL_NOTIFICATION(Boolean.class, false),
    SHOW_SLEEP_NOTIFICATION(Boolean.class, false),
    PERSISTENT_NOTIFICATION(Boolean.class, false),
    PERSISTENT_NOTIFICATION_TITLE(String.class, null),
    PERSISTENT_NOTIFICATION_CONTENT(String.class, null),
    IGNORE_ALARMS_OCCURRING_AFTER_X_HOUR_OF_THE_DAY(Integer.class, 12),

    // Productivity and insights
    PRODUCTIVITY_ALERTS_ENABLED(Boolean.class, false),
    // The productivity percentage of the last sync, -1 before the first.
    LAST_PRODUCTIVITY_PERCENTAGE(Integer.class, -1),
    START_DATE_FOR_PRODUCTIVITY(Long.class, 0L),
    DAILY_PRODUCTIVE_HOURS(Long.class, 8L * 60 * 60 * 1000),
    ALERT_WHEN_PERCENTAGE_INCREASED_BY(Integer.class, 0),
    ALERT_WHEN_PERCENTAGE_DECREASED_BY(Integer.class, 4),
    PRODUCTIVITY_SYNC_FREQUENCY_CHOICE(Integer.class, 0),
    INSIGHTS_PERIOD_START_TIME_MILLIS_RELATIVE_TO_CURRENT_TIME(Long.class, -7L * 24 * 60 * 60 * 1000),
    INSIGHTS_PERIOD_END_TIME_MILLIS_RELATIVE_TO_CURRENT_TIME(Long.class, 0L),

    // User statistics
    ALERT_ME_WHEN_TOTAL_USERS_COUNT_CHANGED_BY(Integer.class, 1),
    TOTAL_USERS(Integer.class, 0),
    PREV_TOTAL_USERS(Integer.class, 0),
    USERS_ACTIVE_TODAY(String.class, ""),
    USERS_ACTIVE_YESTERDAY(String.class, ""),
    USERS_ACTIVE_IN_LAST_24_HOURS(Integer.class, 0),
    USERS_ACTIVE_IN_LAST_3_DAYS(Integer.class, 0),
    USERS_ACTIVE_IN_LAST_5_DAYS(Integer.class, 0),
    USERS_ACTIVE_IN_LAST_7_DAYS(Integer.class, 0),
    USERS_ACTIVE_IN_LAST_15_DAYS(Integer.class, 0),
    USERS_ACTIVE_IN_LAST_1_MONTH(Integer.class, 0),
    USERS_ACTIVE_IN_LAST_2_MONTH(Integer.class, 0),
    USERS_ACTIVE_IN_LAST_3_MONTH(Integer.class, 0),
    USERS_ACTIVE_IN_LAST_6_MONTH(Integer.class, 0),
    USERS_ACTIVE_IN_LAST_1_YEAR(Integer.class, 0);

    private final Class<?> type;
    private final Object defaultValue;

    PreferenceData(Class<?> type, Object defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }

    /** The stored value, or this constant's default when the key is absent. */
    public Object getValue(SharedPreferences preferences) {
        String key = toString();
        if (!preferences.contains(key)) return defaultValue;
        // The typed getter follows the stored type. The fallback arguments are never used because
        // the key is present.
        if (type == Long.class) return preferences.getLong(key, 0L);
        if (type == Integer.class) return preferences.getInt(key, 0);
        if (type == Boolean.class) return preferences.getBoolean(key, false);
        if (type == Float.class) return preferences.getFloat(key, 0f);
        return preferences.getString(key, null);
    }

    /**
     * Writes value with the put method of its runtime type; a number is first converted to this
     * constant's numeric type, so an int written to a Long entry is stored as a long. A null value
     * removes the key, so reads give the default again.
     */
    public void setValue(SharedPreferences preferences, Object value) {
        String key = toString();
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Long.class) value = n.longValue();
            else if (type == Integer.class) value = n.intValue();
            else if (type == Float.class) value = n.floatValue();
        }
        if (value == null) editor.remove(key);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof String) editor.putString(key, (String) value);
        else throw new IllegalArgumentException(key + ": cannot store " + value.getClass().getName());
        editor.apply();
    }

    /** The stored value from the default preferences file, or defaultValue when the key is absent. */
    public Object getValue(Context context, Object defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.contains(toString()) ? getValue(preferences) : defaultValue;
    }

    public void setValue(Context context, Object value) {
        setValue(PreferenceManager.getDefaultSharedPreferences(context), value);
    }

    /** The stored value, or this constant's own default. */
    public Object get(Context context) {
        return getValue(context, defaultValue);
    }

    public Object get(Context context, Object defaultValue) {
        return getValue(context, defaultValue);
    }

    public void set(Context context, Object value) {
        setValue(context, value);
    }

    public Object getOrDefault(Context context, Object defaultValue) {
        return getValue(context, defaultValue);
    }

    /**
     * The stored number, else this constant's default, as a long. Entries with no stored value and
     * a null default (EVENT_START_TIME) give the current time, so the result can always be shown
     * as a Date.
     */
    public long getLongValue(Context context) {
        Object value = get(context);
        return value instanceof Number ? ((Number) value).longValue() : System.currentTimeMillis();
    }
}
