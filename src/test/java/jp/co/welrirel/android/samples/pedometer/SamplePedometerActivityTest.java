/*
 * Drives SamplePedometerActivity under Robolectric, with the Pedometer class's static state
 * standing for the phone. Each test resets that state, launches through the manifest's launcher
 * intent, then acts through clicks, lifecycle steps and figure changes. Figure changes reach the
 * screen only through the ACTION_MEASURE broadcasts that Pedometer sends to instances registered
 * by startBroadcastIntent. Whether figures appear therefore shows whether measuring is on. The
 * main looper is idled after each action so that posted work and broadcasts run before an
 * assertion.
 */
package jp.co.welrirel.android.samples.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import jp.co.welrirel.android.hardware.Pedometer;

@RunWith(RobolectricTestRunner.class)
public class SamplePedometerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch; the helpers and the lifecycle steps use it, so each test must launch first.
     */
    private ActivityController<SamplePedometerActivity> controller;

    @Before
    public void phoneWithPedometer() {
        // A phone whose pedometer is off, with all figures zero, no instance broadcasting and four
        // keys supported. Tests change presence or status after this but before launch.
        Pedometer.reset(true, "MEASURE_STATUS", "STEPS", "CALORIE", "DISTANCE");
    }

    /** Starts the activity that the manifest names as the launcher. */
    private SamplePedometerActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher is another class, so every launch also checks the
        // manifest.
        assertEquals(SamplePedometerActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(SamplePedometerActivity.class, intent).setup();
        // Runs what the activity posted while it was created and resumed.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The options menu as the window has the activity fill it. */
    private Menu optionsMenu(SamplePedometerActivity activity) {
        // A fresh menu, so size() counts only the items this call adds, which is zero when the
        // activity adds none.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private String figures() {
        // Three texts joined by single spaces. With all three empty the result is two spaces, the
        // "  " expected before any figure arrives.
        return text(R.id.hosuu) + " " + text(R.id.cal) + " " + text(R.id.kyori);
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pedometer's figures change; they reach the screen through its broadcasts, if any. */
    private void walk(int steps, float calorie, float distance) {
        // setFigures stores the values and sends an ACTION_MEASURE with the supported figures to
        // each registered instance; idling delivers them. With none registered the screen keeps
        // its old text.
        Pedometer.setFigures(steps, calorie, distance);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ACTION_MEASURE as the phone sends it, whoever listens. */
    private void measureBroadcast(int steps) {
        // Built by hand with only STEPS, so it shows whether any receiver at all is listening.
        app.sendBroadcast(new Intent("jp.co.welrirel.android.pedometer.ACTION_MEASURE").putExtra("STEPS", steps));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsFromManifestWithMainScreenAndMenu() {
        SamplePedometerActivity activity = launch();
        assertEquals("  ", figures());
        assertEquals(app.getString(R.string.start), text(R.id.StartStopButton));
        assertEquals(app.getString(R.string.update), text(R.id.UpdateButton));
        assertEquals(2, optionsMenu(activity).size());
    }

    @Test
    public void withoutPedometerShowsNotSupportedAndNoMenu() {
        // createInstance now returns null.
        Pedometer.reset(false);
        SamplePedometerActivity activity = launch();
        assertEquals(app.getString(R.string.not_support_app), text(R.id.not_correspond));
        assertNull(activity.findViewById(R.id.StartStopButton));
        assertEquals(0, optionsMenu(activity).size());
    }

    @Test
    public void updateShowsFigures() {
        launch();
        // Nothing is broadcasting yet, so only the Update click brings the figures; 35.2f prints
        // as "35.2".
        walk(1234, 35.2f, 0.8f);
        click(R.id.UpdateButton);
        assertEquals("1234 35.2 0.8", figures());
    }

    @Test
    public void startWhileMeasuringFollowsBroadcasts() {
        Pedometer.setMeasureStatus(2);
        launch();
        click(R.id.StartStopButton);
        assertEquals(app.getString(R.string.stop), text(R.id.StartStopButton));
        // After Start this change arrives with no Update click, only through the broadcast.
        walk(120, 4.5f, 0.1f);
        assertEquals("120 4.5 0.1", figures());
    }

    @Test
    public void startWithPedometerOffAsksToTurnItOn() {
        launch();
        // Status is still 0 from the setup.
        click(R.id.StartStopButton);
        assertEquals(app.getString(R.string.please_pedometer_on), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.start), text(R.id.StartStopButton));
        // Even a matching broadcast changes nothing, so this Start registered no receiver.
        measureBroadcast(50);
        assertEquals("  ", figures());
    }

    @Test
    public void stopEndsBroadcasts() {
        Pedometer.setMeasureStatus(2);
        launch();
        click(R.id.StartStopButton);
        walk(10, 1f, 0.01f);
        click(R.id.StartStopButton);
        assertEquals(app.getString(R.string.start), text(R.id.StartStopButton));
        walk(20, 2f, 0.02f);
        measureBroadcast(30);
        // 10, 1f and 0.01f show as "10 1.0 0.01". After Stop, neither the pedometer's broadcast
        // for 20 nor the hand-sent one for 30 changes that.
        assertEquals("10 1.0 0.01", figures());

        // Status is still 2, so Start works again.
        click(R.id.StartStopButton);
        assertEquals(app.getString(R.string.stop), text(R.id.StartStopButton));
    }

    @Test
    public void pauseHoldsUpdatesUntilResume() {
        Pedometer.setMeasureStatus(2);
        launch();
        click(R.id.StartStopButton);
        controller.pause();
        // While paused, the broadcast for 300 does not reach the screen.
        walk(300, 9f, 0.2f);
        assertEquals("  ", figures());
        // Resume restores measuring without another Start click.
        controller.resume();
        assertEquals(app.getString(R.string.stop), text(R.id.StartStopButton));
        walk(310, 9.5f, 0.21f);
        assertEquals("310 9.5 0.21", figures());
    }

    @Test
    public void recreationKeepsFiguresWhenStopped() {
        launch();
        walk(1234, 35.2f, 0.8f);
        click(R.id.UpdateButton);
        // The new instance shows the Update figures without another Update click.
        controller.recreate();
        assertEquals("1234 35.2 0.8", figures());
        assertEquals(app.getString(R.string.start), text(R.id.StartStopButton));
    }

    @Test
    public void recreationWhileMeasuringMeasuresOn() {
        Pedometer.setMeasureStatus(2);
        launch();
        click(R.id.StartStopButton);
        controller.recreate();
        assertEquals(app.getString(R.string.stop), text(R.id.StartStopButton));
        walk(42, 1.5f, 0.03f);
        assertEquals("42 1.5 0.03", figures());
    }

    @Test
    public void menuOpensSupportDataAndPedometerSetting() {
        SamplePedometerActivity activity = launch();
        // Clicking the first item starts the support data list.
        shadowOf(activity).clickMenuItem(R.id.optionMenu1_SupportDataList);
        assertEquals(SamplePedometerSupportDataList.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ComponentName setting = new ComponentName("com.android.settings",
                "jp.co.welrirel.android.settings.pedometersetting.PedometerSettingActivity");
        // Robolectric now fails any activity start that nothing resolves. The setting component is
        // not yet known, so the activity shows the toast instead.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.optionMenu2_PedometerSetting);
        assertEquals(app.getString(R.string.canot_pedmeter_setting), ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).addActivityIfNotPresent(setting);
        // An ACTION_MAIN filter alone makes the component resolvable, so the next click starts it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(setting, new IntentFilter(Intent.ACTION_MAIN));
        shadowOf(activity).clickMenuItem(R.id.optionMenu2_PedometerSetting);
        assertEquals(setting, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void supportDataListsEachKeyOnItsRow() {
        // The list is built on create, so the supported keys must be set before it is set up.
        Pedometer.reset(true, "STEPS", "CALORIE");
        SamplePedometerSupportDataList list = Robolectric.setupActivity(SamplePedometerSupportDataList.class);
        // Line i of the names and line i of the marks belong to the same row.
        String[] names = ((TextView) list.findViewById(R.id.supportDataListName)).getText().toString().split("\n");
        String[] marks = ((TextView) list.findViewById(R.id.supportDataListParam)).getText().toString().split("\n");
        // 18 rows whatever is supported, from AEROBICS_STEPS first to MORE_WALK_TIMES last.
        assertEquals(18, names.length);
        assertEquals(18, marks.length);
        assertEquals("AEROBICS_STEPS", names[0]);
        assertEquals("MORE_WALK_TIMES", names[17]);
        for (int i = 0; i < names.length; i++) {
            boolean supported = names[i].equals("STEPS") || names[i].equals("CALORIE");
            // The name doubles as the failure message, so a wrong mark names its row.
            assertEquals(names[i], supported ? ": o" : ": x", marks[i]);
        }
    }
}
