/*
 * Stand-in for the phone's pedometer library, which is part of the device and served by no registry.
 * It holds what the device would: whether the phone has a pedometer at all, MEASURE_STATUS
 * (0 off, 2 measuring), STEPS, CALORIE, DISTANCE and the keys that it supports. Tests and the
 * starter set that state here; the app reads it through the members that it calls.
 */
package jp.co.welrirel.android.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Pedometer {
    private static final String ACTION_MEASURE = "jp.co.welrirel.android.pedometer.ACTION_MEASURE";
    private static final String[] FIGURES = { "STEPS", "CALORIE", "DISTANCE" };

    private static boolean sPresent;
    private static final Set<String> sSupported = new HashSet<String>();
    private static final Bundle sValues = new Bundle();
    /** The instances between startBroadcastIntent and stopBroadcastIntent. */
    private static final List<Pedometer> sBroadcasting = new ArrayList<Pedometer>();

    private final Context mContext;

    private Pedometer(Context context) {
        mContext = context;
    }

    /** Null when the phone has no pedometer. */
    public static Pedometer createInstance(Context context) {
        return sPresent ? new Pedometer(context) : null;
    }

    /** The asked keys that the pedometer supports, with their current values. */
    public Bundle getParameters(String[] keys) {
        Bundle data = new Bundle(sValues);
        List<String> asked = Arrays.asList(keys);
        for (String key : sValues.keySet()) {
            if (!asked.contains(key) || !isSupported(key)) {
                data.remove(key);
            }
        }
        return data;
    }

    public boolean isSupported(String key) {
        return sSupported.contains(key);
    }

    /** From now on each change of the figures is sent as ACTION_MEASURE. */
    public void startBroadcastIntent() {
        sBroadcasting.add(this);
    }

    public void stopBroadcastIntent() {
        sBroadcasting.remove(this);
    }

    // The device's side.

    /** A phone with a pedometer that is off, measures nothing yet and supports the given keys. */
    public static void reset(boolean present, String... supportedKeys) {
        sPresent = present;
        sSupported.clear();
        sSupported.addAll(Arrays.asList(supportedKeys));
        sBroadcasting.clear();
        setMeasureStatus(0);
        setFigures(0, 0, 0);
    }

    public static void setMeasureStatus(int status) {
        sValues.putInt("MEASURE_STATUS", status);
    }

    public static void setFigures(int steps, float calorie, float distance) {
        sValues.putInt("STEPS", steps);
        sValues.putFloat("CALORIE", calorie);
        sValues.putFloat("DISTANCE", distance);
        for (Pedometer pedometer : sBroadcasting) {
            Intent intent = new Intent(ACTION_MEASURE);
            intent.putExtras(pedometer.getParameters(FIGURES));
            pedometer.mContext.sendBroadcast(intent);
        }
    }
}
