package asd.myschedule.data.model.others.calendar;

import asd.myschedule.data.model.db.newdb.Instance;

import java.io.Serializable;

/**
 * One row of the calendar list. type is "Event", "Reminder" or "Task" for instance rows, or one of
 * "TASK_SETTING_ITEM", "BREAK_ITEM", "NOT_SCHEDULED_ITEM", "DUE_DATE_ITEM", "COMPLETED_ITEM",
 * "USER_EXCLUDED_ITEM", "PENDING_TASKS_ITEM", "EMPTY_ITEM", "ALARM_ITEM",
 * "ONGOING_INDICATOR_ITEM". Every row carries a non-null Instance (the calendar reads its start
 * time and external flag on any row). For a TASK_SETTING_ITEM the title is the TaskSetting name.
 */
public class CalenderItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String type;
    private final String title;
    private final String desc;
    private final Instance instance;

    public CalenderItem(String type, String title, String desc, Instance instance) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.instance = instance;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public Instance getInstance() {
        return instance;
    }
}
