package helpers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import core.AppDependencies;

/**
 * Asks each of the app's home-screen widgets to redraw itself.
 */
public class WidgetHelper {
    public static void updateWidgets(Context context, AppDependencies dependencies) {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo provider : widgets.getInstalledProviders()) {
            if (!provider.provider.getPackageName().equals(context.getPackageName())) continue;
            int[] ids = widgets.getAppWidgetIds(provider.provider);
            if (ids.length == 0) continue;
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(provider.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        }
    }
}
