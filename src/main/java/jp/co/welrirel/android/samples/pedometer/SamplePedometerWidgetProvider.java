/*
 * Drives the widget's service from the home screen's lifecycle callbacks and never touches the
 * widget views itself, since the service fills them.
 */
package jp.co.welrirel.android.samples.pedometer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * ウィジェットの更新でSamplePedometerWidgetServiceを開始し、最後のウィジェットが消えたら止める.
 */
public class SamplePedometerWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // appWidgetIds is ignored, so one start covers every widget. Starting a service that is
        // already running only delivers another start command to it.
        context.startService(new Intent(context, SamplePedometerWidgetService.class));
    }

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, SamplePedometerWidgetService.class));
    }
}
