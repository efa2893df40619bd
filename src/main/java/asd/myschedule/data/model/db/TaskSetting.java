package asd.myschedule.data.model.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One working-day profile for the scheduler: the day window, the goal, the priority filter, the
 * excluded categories, alarm-based start and getMoreDone. manuallyActivateOn is the day from which
 * the user chose this profile by hand (null when not chosen).
 */
@Entity(tableName = "task_settings")
public class TaskSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    @PrimaryKey(autoGenerate = true)
    private int id;

    private String name;
    // Index into the icon typed array (CalendarFragment passes it to UiUtils.setIcon).
    private int icon;
    // "#RRGGBB", parsed with Color.parseColor.
    private String backgroundColor;
    // Only the time of day is used.
    private Date dayStartTime;
    private Date dayEndTime;
    @NonNull
    private Boolean getMoreDone = Boolean.FALSE;
    // Category names whose tasks are not scheduled. Stored through a List<String> converter.
    @NonNull
    private List<String> excludeCategories = new ArrayList<>();
    // 1 = priorities 0 and 1; 2 = priorities 1 and 2; 3, 4, 5 = priority 0, 1, 2 only; else all.
    private int scheduleTasksWith;
    // 1 = shorter first; 2 = longer first; 3 = earliest due date; 4 = by creation time, shuffled.
    private int goal;
    private boolean scheduleBasedOnAlarm;
    private Date manuallyActivateOn;

    public TaskSetting() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Date getDayStartTime() {
        return dayStartTime;
    }

    public void setDayStartTime(Date dayStartTime) {
        this.dayStartTime = dayStartTime;
    }

    public Date getDayEndTime() {
        return dayEndTime;
    }

    public void setDayEndTime(Date dayEndTime) {
        this.dayEndTime = dayEndTime;
    }

    @NonNull
    public Boolean getGetMoreDone() {
        return getMoreDone;
    }

    public void setGetMoreDone(@NonNull Boolean getMoreDone) {
        this.getMoreDone = getMoreDone;
    }

    @NonNull
    public List<String> getExcludeCategories() {
        return excludeCategories;
    }

    public void setExcludeCategories(@NonNull List<String> excludeCategories) {
        this.excludeCategories = excludeCategories;
    }

    public int getScheduleTasksWith() {
        return scheduleTasksWith;
    }

    public void setScheduleTasksWith(int scheduleTasksWith) {
        this.scheduleTasksWith = scheduleTasksWith;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public boolean getScheduleBasedOnAlarm() {
        return scheduleBasedOnAlarm;
    }

    public void setScheduleBasedOnAlarm(boolean scheduleBasedOnAlarm) {
        this.scheduleBasedOnAlarm = scheduleBasedOnAlarm;
    }

    public Date getManuallyActivateOn() {
        return manuallyActivateOn;
    }

    /**
     * Makes this setting the one chosen by hand from the day of the given date.
     */
    public void setManuallyActivateOn(Date manuallyActivateOn) {
        this.manuallyActivateOn = manuallyActivateOn;
    }

    /**
     * Clears this setting's manual activation when it falls on the same calendar day as date, so
     * that another setting chosen for that day does not tie with it. Activations on other days
     * stay.
     */
    public void resetManuallyActivateOn(Date date) {
        if (manuallyActivateOn != null && date != null && isSameDay(manuallyActivateOn, date)) {
            manuallyActivateOn = null;
        }
    }

    private static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
