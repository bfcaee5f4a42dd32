/*
 * Runs the home-screen widget under Robolectric. A widget is created for
 * SamplePedometerWidgetProvider, the service it asks to start is run by hand, and the main
 * looper's clock is advanced so the service's timed work runs. Assertions read the views the home
 * screen last inflated: which of three panels is visible and the step text. Pedometer's static
 * state decides which panel shows. Broadcasts sent from the app play the phone's start, stop and
 * shutdown.
 */
package jp.co.welrirel.android.samples.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import jp.co.welrirel.android.hardware.Pedometer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SamplePedometerWidgetTest.HomeScreen.class)
public class SamplePedometerWidgetTest {
    /** The home screen's part: an update for the provider reaches each of its widgets, as on a phone. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        public void updateAppWidget(ComponentName provider, RemoteViews views) {
            // With one widget created, getAppWidgetIds returns that single id and the views go to
            // it; with none the array is empty and nothing changes.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Prefix of the phone's actions; phoneBroadcast appends the action name.
     */
    private static final String PEDOMETER = "jp.co.welrirel.android.pedometer.";
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager home;
    private ServiceController<SamplePedometerWidgetService> service;
    private int widgetId;

    @Before
    public void phoneWithPedometer() {
        Pedometer.reset(true, "MEASURE_STATUS", "STEPS");
        home = shadowOf(AppWidgetManager.getInstance(app));
        // Each update reinflates the views from the new RemoteViews rather than applying it to the
        // old ones, so getViewFor shows only the latest update.
        home.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** The widget is added; the phone runs the service that its provider starts. */
    private void addWidget() {
        // createWidget calls the provider's onUpdate, which asks to start the service. Robolectric
        // only records that start, so the service is built and run from the recorded intent.
        widgetId = home.createWidget(SamplePedometerWidgetProvider.class, R.layout.widgetmain);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SamplePedometerWidgetService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(SamplePedometerWidgetService.class, started).create().startCommand(0, 1);
        // Runs what the service posted without moving the clock.
        idleFor(0);
    }

    private void idleFor(int seconds) {
        // Moves the clock forward and runs every task that falls due, repeated ones included; 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private View widget(int id) {
        return home.getViewFor(widgetId).findViewById(id);
    }

    /** The panel that shows; the other two are gone. */
    private int shownPanel() {
        // Stays 0 if no panel shows; the assert fails as soon as a second one does.
        int shown = 0;
        for (int panel : new int[] { R.id.LayoutSteps, R.id.LinearLayoutPedometerOff, R.id.LinearLayoutPedometerNotSupport }) {
            if (widget(panel).getVisibility() == View.VISIBLE) {
                assertEquals("one panel", 0, shown);
                shown = panel;
            }
        }
        return shown;
    }

    private String steps() {
        return ((TextView) widget(R.id.PedometerWidget_steps)).getText().toString();
    }

    private void phoneBroadcast(String action) {
        app.sendBroadcast(new Intent(PEDOMETER + action).putExtra("STATUS", 0));
        idleFor(0);
    }

    @Test
    public void addedWidgetShowsStepsWhileMeasuring() {
        // Set before adding, so the very first update already shows 500.
        Pedometer.setMeasureStatus(2);
        Pedometer.setFigures(500, 0, 0);
        addWidget();
        assertEquals(R.id.LayoutSteps, shownPanel());
        assertEquals("500", steps());
    }

    @Test
    public void addedWidgetShowsOffPanelWhenPedometerIsOff() {
        addWidget();
        assertEquals(R.id.LinearLayoutPedometerOff, shownPanel());
    }

    @Test
    public void addedWidgetShowsNotSupportedWithoutPedometer() {
        Pedometer.reset(false);
        addWidget();
        assertEquals(R.id.LinearLayoutPedometerNotSupport, shownPanel());
        // Once the service is destroyed without a pedometer, no receiver for ACTION_SHUTDOWN
        // remains registered.
        service.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SHUTDOWN)).size());
    }

    @Test
    public void stepsFollowThePedometerEverySecond() {
        Pedometer.setMeasureStatus(2);
        addWidget();
        // Each one-second step brings the new figure with no broadcast: 12, then 15.
        Pedometer.setFigures(12, 0, 0);
        idleFor(1);
        assertEquals("12", steps());
        Pedometer.setFigures(15, 0, 0);
        idleFor(1);
        assertEquals("15", steps());
        assertEquals(R.id.LayoutSteps, shownPanel());
    }

    @Test
    public void phoneStartAndStopSwitchPanels() {
        Pedometer.setMeasureStatus(2);
        Pedometer.setFigures(70, 0, 0);
        addWidget();

        Pedometer.setMeasureStatus(0);
        phoneBroadcast("ACTION_STOP");
        assertEquals(R.id.LinearLayoutPedometerOff, shownPanel());
        Pedometer.setFigures(80, 0, 0);
        // Two seconds after the stop, the change to 80 still does not show.
        idleFor(2);
        assertEquals(R.id.LinearLayoutPedometerOff, shownPanel());

        Pedometer.setMeasureStatus(2);
        // ACTION_START with status 2 brings back the steps panel, already at 80.
        phoneBroadcast("ACTION_START");
        assertEquals(R.id.LayoutSteps, shownPanel());
        assertEquals("80", steps());

        phoneBroadcast("ACTION_STOP");
        phoneBroadcast("ACTION_START");
        // Status stays 2 through this stop and start pair; two seconds later steps still read 80.
        idleFor(2);
        assertEquals("80", steps());
    }

    @Test
    public void clickOpensPedometerSettingOrSaysItCannot() {
        addWidget();
        // Unresolvable starts now fail, so the click gives the toast.
        shadowOf(app).checkActivities(true);
        widget(R.id.FrameLayoutSamplePedometerWidget).performClick();
        idleFor(0);
        assertEquals(app.getString(R.string.canot_pedmeter_setting), ShadowToast.getTextOfLatestToast());

        ComponentName setting = new ComponentName("com.android.settings",
                "jp.co.welrirel.android.settings.pedometersetting.PedometerSettingActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(setting);
        // Here the filter also carries CATEGORY_LAUNCHER, and with it the click starts the
        // setting.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(setting, launcher);
        widget(R.id.FrameLayoutSamplePedometerWidget).performClick();
        idleFor(0);
        assertEquals(setting, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void shutdownDropsTheReceiver() {
        addWidget();
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idleFor(0);
        Pedometer.setMeasureStatus(2);
        // Status 2 and ACTION_START after shutdown still leave the off panel, so the service
        // stopped listening.
        phoneBroadcast("ACTION_START");
        assertEquals(R.id.LinearLayoutPedometerOff, shownPanel());
        service.destroy();
    }

    @Test
    public void removingLastWidgetStopsServiceAndPolling() {
        Pedometer.setMeasureStatus(2);
        addWidget();
        // The disable broadcast goes straight to the widget's provider, which runs onDisabled.
        // Robolectric records the stop but keeps the service alive, so the test destroys it.
        home.getAppWidgetProviderFor(widgetId).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(SamplePedometerWidgetService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        Pedometer.setFigures(99, 0, 0);
        idleFor(2);
        // Steps still read "0", the figure shown when the widget was added, not 99, because
        // polling ended with the service.
        assertEquals("0", steps());
    }
}
