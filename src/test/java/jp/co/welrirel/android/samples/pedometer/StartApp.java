/*
 * Uses the widget tests' HomeScreen shadow and Pedometer's state to show what a user would see. It
 * launches the activity, clicks Update and then Start, then adds a widget and runs its service.
 * Nothing is asserted; the figures go to standard output.
 */
package jp.co.welrirel.android.samples.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import jp.co.welrirel.android.hardware.Pedometer;

/**
 * Starts the app in Robolectric on a phone whose pedometer is on and measuring, and prints what
 * the main screen and the home-screen widget show. Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SamplePedometerWidgetTest.HomeScreen.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Pedometer.reset(true, "MEASURE_STATUS", "STEPS", "CALORIE", "DISTANCE");
        Pedometer.setMeasureStatus(2);
        Pedometer.setFigures(3200, 128.5f, 2.3f);
        Application app = RuntimeEnvironment.getApplication();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name from the manifest's launch intent, so the starter
        // follows whatever the manifest declares. asSubclass fails if that class is not an
        // Activity.
        View main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get().getWindow().getDecorView();
        // Update fills the figures from 3200 steps, 128.5 and 2.3 before Start is pressed.
        main.findViewById(R.id.UpdateButton).performClick();
        main.findViewById(R.id.StartStopButton).performClick();
        // Each figure is printed beside its unit label.
        System.out.println("Main screen: " + text(main, R.id.hosuu) + " " + text(main, R.id.ho)
                + ", " + text(main, R.id.kyori) + " " + text(main, R.id.km)
                + ", " + text(main, R.id.cal) + " " + text(main, R.id.kcal)
                + "; buttons [" + text(main, R.id.StartStopButton) + "] [" + text(main, R.id.UpdateButton) + "]");

        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        home.setAlwaysRecreateViewsDuringUpdate(true);
        int widget = home.createWidget(SamplePedometerWidgetProvider.class, R.layout.widgetmain);
        // Robolectric only records the service start from onUpdate, so the recorded intent is run
        // by hand.
        Robolectric.buildService(SamplePedometerWidgetService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Lets the service's first update reach the widget before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View view = home.getViewFor(widget);
        System.out.println("Widget: " + text(view, R.id.PedometerWidget_steps)
                + " " + text(view, R.id.PedometerWidget_steps_ho));
    }

    /**
     * Throws if the id is absent under parent or is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
