/*
 * Refreshes every placed ScheduleWidget with today's schedule. The list is loaded and formatted on
 * the background executor: each non-deleted instance becomes its time range, a space and its
 * title. The joined lines replace the widget_list text in a single RemoteViews that is applied to
 * all widget ids at once.
 */
package helpers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.annimon.stream.Stream;

import java.util.Date;
import java.util.List;

import asd.myschedule.R;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.utils.widget.ScheduleWidget;
import core.AppDependencies;
import utils.DateFormatter;

/**
 * Draws the app's home-screen widgets: today's instances that are not deleted, in start order, a
 * line each, or the calendar's empty-day text.
 */
public class WidgetHelper {
    public static void updateWidgets(Context context, AppDependencies dependencies) {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int[] ids = widgets.getAppWidgetIds(new ComponentName(context, ScheduleWidget.class));
        // With no widgets placed there is nothing to draw, so today's data is not loaded at all.
        if (ids.length == 0) return;
        // The work runs on the background executor, so updateWidgets returns before the widgets
        // change.
        dependencies.getExecutors().background().execute(() -> {
            List<String> lines = Stream.of((List<Instance>) dependencies.getDataManager().loadTasksForDate(new Date()))
                    .filter(instance -> !instance.getDeleted())
                    .map(instance -> DateFormatter.formatTimeRange(context, instance.getStartTime(), instance.getEndTime())
                            + " " + instance.getTitle())
                    .toList();
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.schedule_widget);
            // Lines are joined with newlines. A day with no remaining instances shows the
            // calendar's empty text instead of a blank widget.
            views.setTextViewText(R.id.widget_list, lines.isEmpty() ? context.getString(R.string.calendar_empty_title) : TextUtils.join("\n", lines));
            widgets.updateAppWidget(ids, views);
        });
    }
}
