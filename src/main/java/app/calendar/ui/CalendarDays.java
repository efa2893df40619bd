/*
 * Turns one day's stored data into the flat row list the calendar shows. build loads the day's
 * task setting, alarm and instances from ScheduleService. It keeps the open events, reminders and
 * scheduled, non-excluded tasks in start order, inserts break rows and the now marker between
 * them, then appends one counted summary row for each non-empty group that membersOf returns. Rows
 * without an instance of their own stand on a marker instance, so every CalenderItem built here
 * has one.
 */
package app.calendar.ui;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.annimon.stream.Stream;
import app.schedule.data.ScheduleService;
import asd.myschedule.R;
import asd.myschedule.data.model.db.Alarm;
import asd.myschedule.data.model.db.TaskSetting;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.others.calendar.CalenderItem;
import utils.DateFormatter;
import utils.TimeUtils;

/**
 * The rows of one calendar day: its task setting and alarm, its instances in time order with the
 * breaks between them and the "now" marker, and summary rows for the instances kept out of the
 * list (not scheduled, due that day, completed, excluded by the setting, pending from earlier
 * days). Run it off the main thread.
 */
public class CalendarDays {
    /**
     * A gap of 30 minutes or more between instances gets a break row, and a shorter gap gets none.
     */
    private static final long MIN_BREAK = TimeUnit.MINUTES.toMillis(30);
    /**
     * Order matters: entry i here pairs with title i of R.array.calendar_summaries in build.
     */
    private static final String[] SUMMARIES = {"NOT_SCHEDULED_ITEM", "DUE_DATE_ITEM", "COMPLETED_ITEM",
            "USER_EXCLUDED_ITEM", "PENDING_TASKS_ITEM"};

    private final Context context;
    private final ScheduleService service;

    public CalendarDays(Context context, ScheduleService service) {
        this.context = context;
        this.service = service;
    }

    private static boolean isInstance(Instance instance) {
        String type = instance.getType();
        return "Event".equals(type) || "Task".equals(type) || "Reminder".equals(type);
    }

    /**
     * The instances a summary row of that day stands for.
     */
    public List<Instance> membersOf(String summaryType, Date day) {
        // Every call reloads the day's instances and task settings, so the five summary counts in
        // build make five such loads.
        List<Instance> dayInstances = Stream.of((List<Instance>) service.loadTasksForDate(day))
                .filter(instance -> !instance.getDeleted()).toList();
        TaskSetting setting = service.findTaskSettingForDates(service.loadAllTaskSettings(), day);
        switch (summaryType) {
            case "NOT_SCHEDULED_ITEM":
                // Open tasks that are not yet scheduled and not in an excluded category. Excluded
                // ones fall under USER_EXCLUDED_ITEM instead, so no task is counted in both
                // groups.
                return Stream.of(dayInstances).filter(i -> "Task".equals(i.getType()) && !i.getComplete()
                        && !i.getScheduled() && !setting.getExcludeCategories().contains(i.getCategory())).toList();
            case "DUE_DATE_ITEM":
                // Due dates are checked across all stored instances, not just those starting that
                // day, so a task due today that starts on another day is counted here.
                return Stream.of((List<Instance>) service.loadAllInstances()).filter(i -> !i.getDeleted() && !i.getComplete()
                        && i.getDueDate() != null && TimeUtils.isSameDay(i.getDueDate(), day)).toList();
            case "COMPLETED_ITEM":
                return Stream.of(dayInstances).filter(Instance::getComplete).toList();
            case "USER_EXCLUDED_ITEM":
                return Stream.of(dayInstances).filter(i -> "Task".equals(i.getType()) && !i.getComplete()
                        && setting.getExcludeCategories().contains(i.getCategory())).toList();
            case "PENDING_TASKS_ITEM":
                // Pending instances appear only on today's page; every other day gets an empty
                // list.
                return TimeUtils.isSameDay(day, new Date()) ? service.getPendingInstances() : new ArrayList<>();
            default:
                throw new IllegalArgumentException(summaryType);
        }
    }

    public List<CalenderItem> build(Date date) {
        Date day = TimeUtils.getStartOfDay(date);
        List<CalenderItem> rows = new ArrayList<>();
        TaskSetting setting = service.findTaskSettingForDates(service.loadAllTaskSettings(), day);
        rows.add(new CalenderItem("TASK_SETTING_ITEM", setting.getName(),
                time(new Date(TimeUtils.alignTime(day.getTime(), setting.getDayStartTime().getTime())),
                        new Date(TimeUtils.alignTime(day.getTime(), setting.getDayEndTime().getTime()))), marker(day)));
        Alarm alarm = service.findAlarm(service.loadAllAlarmsList(), day, 24);
        if (alarm != null) rows.add(new CalenderItem("ALARM_ITEM", alarm.getName(), time(alarm.getTime(), null), marker(alarm.getTime())));

        // Completed, unscheduled and excluded items are kept out of the timeline and show up only
        // as counts in the summary rows.
        List<Instance> listed = Stream.of((List<Instance>) service.loadTasksForDate(day))
                .filter(i -> !i.getDeleted() && !i.getComplete() && isInstance(i)
                        && !("Task".equals(i.getType()) && (!i.getScheduled() || setting.getExcludeCategories().contains(i.getCategory()))))
                .sorted((a, b) -> a.getStartTime().compareTo(b.getStartTime()))
                .toList();
        long now = System.currentTimeMillis();
        boolean today = TimeUtils.isSameDay(day, new Date());
        // On any other day the now marker counts as already placed, so it never appears there.
        boolean nowShown = !today;
        long lastEnd = -1;
        for (Instance instance : listed) {
            long start = instance.getStartTime().getTime();
            // The marker goes before the first instance that starts after now, so an instance
            // already running stays above it.
            if (!nowShown && start > now) {
                rows.add(nowRow(now));
                nowShown = true;
            }
            // lastEnd is the latest end seen so far, so overlapping instances produce no break.
            // Example: 9:00–10:00 and 9:30–11:00, then a start at 11:45, give lastEnd 11:00 and a
            // 45-minute break from 11:00 to 11:45. A next start at 11:20 would give no break.
            if (lastEnd > 0 && start - lastEnd >= MIN_BREAK) {
                rows.add(new CalenderItem("BREAK_ITEM", context.getString(R.string.calendar_break), time(new Date(lastEnd), new Date(start)), marker(new Date(lastEnd))));
            }
            rows.add(new CalenderItem(instance.getType(), instance.getTitle(), instance.getNote(), instance));
            lastEnd = Math.max(lastEnd, instance.getEndTime().getTime());
        }
        // This is today with no instance starting after now, so the marker ends the timeline.
        if (!nowShown) rows.add(nowRow(now));
        // On today's page the empty row comes after the now marker.
        if (listed.isEmpty()) {
            rows.add(new CalenderItem("EMPTY_ITEM", context.getString(R.string.calendar_empty_title),
                    context.getString(R.string.calendar_empty_desc), marker(day)));
        }
        String[] titles = context.getResources().getStringArray(R.array.calendar_summaries);
        for (int i = 0; i < SUMMARIES.length; i++) {
            int count = membersOf(SUMMARIES[i], day).size();
            if (count > 0) {
                rows.add(new CalenderItem(SUMMARIES[i], titles[i],
                        context.getResources().getQuantityString(R.plurals.calendar_items, count, count), marker(day)));
            }
        }
        return rows;
    }

    private CalenderItem nowRow(long now) {
        return new CalenderItem("ONGOING_INDICATOR_ITEM", context.getString(R.string.calendar_now), time(new Date(now), null), marker(new Date(now)));
    }

    /**
     * With no end, this shows a single time in the device's 12- or 24-hour format.
     */
    private String time(Date start, Date end) {
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        return end == null ? format.format(start) : DateFormatter.formatTimeRange(context, start, end);
    }

    /**
     * The instance a row without its own stands on: a point at that time, not stored.
     */
    private static Instance marker(Date time) {
        return new Instance("", "", "", "", time, time, new Date(0), new Date(0), false, null, 0L, "RRULE:FREQ=NONE",
                "", 0, "", "", "", null, false, false, false, false, null, false, false, time, false);
    }
}
