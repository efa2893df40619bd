/*
 * On each widget update broadcast, hands the redraw to WidgetHelper together with MyApplication's
 * appComponent. The cast requires the application context to be a MyApplication.
 */
package asd.myschedule.utils.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import asd.myschedule.MyApplication;
import helpers.WidgetHelper;

/**
 * The home-screen widget: today's instances, as WidgetHelper draws them.
 */
public class ScheduleWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.updateWidgets(context, ((MyApplication) context.getApplicationContext()).appComponent);
    }
}
