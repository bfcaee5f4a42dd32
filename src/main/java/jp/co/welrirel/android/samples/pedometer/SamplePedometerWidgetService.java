/*
 * Drives a home-screen widget that shows the pedometer step count, an off panel or a not-supported
 * panel. onCreate registers an inner receiver that forwards start, stop, shutdown and widget-click
 * broadcasts to onReceive, and onStart reads MEASURE_STATUS to pick the panel. While measuring,
 * the service posts itself to mHandler as a Runnable, and run polls STEPS every HANDLETIME
 * milliseconds, pushing to the widget only when the count changes; ACTION_STOP removes the
 * callback. Each push goes through updateAppWidget with the RemoteViews most recently built by
 * setRemoteViews.
 */
package jp.co.welrirel.android.samples.pedometer;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import jp.co.welrirel.android.hardware.Pedometer;

/**
 * onStartでViewの設定やリスナーの設定を行います.
 */
public class SamplePedometerWidgetService extends Service implements Runnable {
    /**
     * ウィジェットのクリックを判断するためのアクション定義.
     */
    public static final String ACTION_WIDGET_CLICK = "jp.co.welrirel.android.SamplePedometer.action.WIDGET_CLICK";
    /**
     * サポートしていないことを表すパラメータ.
     */
    private static final String PEDOMETER_NOT_SUPPORT = "PEDOMETER_NOT_SUPPORT";
    /**
     * ハンドルを呼び出す間隔(ミリ秒).
     */
    private static final int HANDLETIME = 1000;

    /**
     * ウィジェットを保持するView.
     */
    private RemoteViews mView;
    /**
     * ウィジェット用のAppWidgetManager.
     */
    private AppWidgetManager mAppWidgetManager;
    /**
     * ウィジェット設定用コンポーネント.
     */
    private ComponentName mComponentName;
    /**
     * 歩数計のインスタンス.
     */
    private Pedometer mPedometer;
    /**
     * ブロードキャストで送られてくるアクションを受け取るレシーバー.
     */
    private SamplePedometerWidgetReceiver mReceiver;
    /**
     * onReceive時の画面更新の処理に使う.
     */
    private Handler mHandler = new Handler();
    /**
     * 現在の歩数比較用.
     */
    private int mCurrentSteps = 0;
    /**
     * 前回の歩数比較用.
     */
    private int mPrevSteps = 0;
    /**
     * 取得するキー.
     */
    private String[] mSupportedParameters;
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: returning null means no client can bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered at runtime rather than in a manifest, so these actions, including the
        // widget's own click broadcast, reach the service only while it is alive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction("jp.co.welrirel.android.pedometer.ACTION_START");
        filter.addAction("jp.co.welrirel.android.pedometer.ACTION_STOP");
        filter.addAction("jp.co.welrirel.android.pedometer.ACTION_MEASURE_CLEAR");
        filter.addAction("jp.co.welrirel.android.pedometer.ACTION_MEASURE_HOURLY");
        filter.addAction(SamplePedometerWidgetService.ACTION_WIDGET_CLICK);
        mReceiver = new SamplePedometerWidgetReceiver(this);
        registerReceiver(mReceiver, filter);

        mAppWidgetManager = AppWidgetManager.getInstance(this);
        // Names the widget provider, so updateAppWidget sends the same views to every instance of
        // this widget.
        mComponentName = new ComponentName(this, SamplePedometerWidgetProvider.class);

        try {
            //pedometerインスタンスを設定
            mPedometer = Pedometer.createInstance(this);
            // Only STEPS is polled on each tick; updateCount reads this array.
            mSupportedParameters = new String[] {
                    "STEPS"
            };
        } catch (NoClassDefFoundError e) {
            // A null instance sends onStart to the not-supported panel and keeps the polling loop
            // from being posted there.
            mPedometer = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A fresh RemoteViews must exist before setWidgetLayout changes visibility on it.
        setRemoteViews();

        String[] measuredParameterskeys = {
                "MEASURE_STATUS",
        };

        if (mPedometer != null) {
            Bundle measuredData = mPedometer.getParameters(measuredParameterskeys);
            // A null bundle counts as status 0, which leads to the off panel.
            int measuredDataStatus = 0;
            if (measuredData != null) {
                measuredDataStatus = measuredData.getInt("MEASURE_STATUS");
            }
    
            // Status 2 is the measuring case; every other value, including 0 from a null bundle,
            // shows the off panel.
            if (measuredDataStatus == 2) {
                //歩数計が計測中なら歩数をupdateする
                setWidgetLayout("jp.co.welrirel.android.pedometer.ACTION_START");
                // Removing before posting keeps a repeated onStart from queuing a second polling
                // loop beside the first.
                mHandler.removeCallbacks(this);
                mHandler.post (this);
            } else {
                setWidgetLayout("jp.co.welrirel.android.pedometer.ACTION_STOP");
            }
        } else {
            setWidgetLayout(PEDOMETER_NOT_SUPPORT);
        }
    }

    /**
     * ブロードキャストを受け取った際の処理.
     *
     * @param context
     *            コンテキスト
     * @param receivedIntent
     *            受け取ったIntentパラメータ
     */
    public void onReceive(Context context, Intent receivedIntent) {

        if (receivedIntent != null) {
            final String action = receivedIntent.getAction();

            if (action != null) {
                // リスナーからのメッセージ
                if ("jp.co.welrirel.android.pedometer.ACTION_MEASURE_HOURLY".equals(action)) {
                    //何もしない（intentを受け取って歩数計が現在計測中か判断しても良い）
                } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                    unregisterReceiver(mReceiver);
                    // Null tells onDestroy that the receiver is already dropped.
                    mReceiver = null;
                //歩数計のスタートボタンが押されたときに呼ばれる
                } else if ("jp.co.welrirel.android.pedometer.ACTION_START".equals(action)) {
                    // Rebuilt so switchBroadcast's layout starts from the click handler alone;
                    // polling is restarted here whatever the STATUS extra is.
                    setRemoteViews();
                    switchBroadcast(receivedIntent, action);
                    mHandler.removeCallbacks(this);
                    mHandler.post (this);
                //歩数計のリセットボタンが押されたときに呼ばれる
                } else if ("jp.co.welrirel.android.pedometer.ACTION_MEASURE_CLEAR".equals(action)) {
                    //何もしない
                //歩数計のストップボタンが押されたときに呼ばれる
                } else if ("jp.co.welrirel.android.pedometer.ACTION_STOP".equals(action)) {
                    setRemoteViews();
                    switchBroadcast(receivedIntent, action);
                    // Removing the callback ends the loop, because run reposts itself only when it
                    // runs.
                    mHandler.removeCallbacks(this);
                //ウジェットのどこかが押されたときに呼ばれる
                } else if (ACTION_WIDGET_CLICK.equals(action)) {
                    //歩数設定画面を開く
                    sendPedometerSetting(context);
                }
            }
        }
    }

    /**
     * サービスが終了する際の処理を定義（ACTION_SHUTDOWN）.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onCreate with or without the pedometer; null once shutdown has dropped it.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // run is posted only from paths that follow a successful createInstance in onStart, or
        // from ACTION_START broadcasts; this removes any pending tick.
        if (mPedometer != null) {
            //ハンドルを止める
            mHandler.removeCallbacks(this);
        }
    }

    /**
     * ウィジェットの設定.
     */
    private void setRemoteViews() {
        // Each call discards earlier visibility and text changes; callers apply theirs to this new
        // object before the next push.
        mView = new RemoteViews(getPackageName(), R.layout.widgetmain);

        final Intent clickIntent = new Intent();
        clickIntent.setAction(ACTION_WIDGET_CLICK);

        // Request code 0 and no flags; the intent carries only the action, so delivery relies on
        // the receiver registered in onCreate.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, clickIntent, 0);
        mView.setOnClickPendingIntent(R.id.FrameLayoutSamplePedometerWidget, pendingIntent);
    }

    /**
     * ハンドラを呼び出す際に呼ばれるメソッド.
     */
    public void run() {
        //define widget layout
        setRemoteViews();

        //計測中の歩数更新
        updateCount();

        //歩数計の歩数が前回と違えば、ウジェットの更新
        if (mCurrentSteps != mPrevSteps) {
            // mPrevSteps starts at 0, so a first count of 0 pushes nothing, while 12 steps pushes
            // once and stores 12; later ticks still at 12 push nothing.
            updateAppWidget();
            //歩数を更新
            mPrevSteps = mCurrentSteps;
        }

        //一度post（）でやってしまっていたら解除しないといけない
        mHandler.removeCallbacks(this);
        //ハンドルを一定間隔の遅延で呼ぶ。
        mHandler.postDelayed(this, HANDLETIME);
    }

    /**
     * AppWidetUpdate.
     *
     * @return boolean
     */
    private boolean updateAppWidget() {

        // Returns false without pushing while the manager, component or views is still null; both
        // callers ignore the result.
        boolean result = false;
        if (mAppWidgetManager != null && mComponentName != null && mView != null) {
            mAppWidgetManager.updateAppWidget(mComponentName, mView);
            result = true;
        }
        return result;
    }

    /**
     * 歩数更新.
     */
    private void updateCount() {

        // Assumes mPedometer and mView are non-null; the count becomes text by concatenation, so
        // 12 is written as "12".
        mCurrentSteps = mPedometer.getParameters(mSupportedParameters).getInt("STEPS");
        mView.setTextViewText(R.id.PedometerWidget_steps, "" + mCurrentSteps);
    }

    /**
     * ウィジェットのパラメータを設定します.
     * @param action ACTION_START、ACTION_STOPなどのアクション、またはPEDOMETER_NOT_SUPPORT
     */
    private void setWidgetLayout(String action) {
        // ACTION_MEASURE_HOURLY is treated like ACTION_START; any other string, including
        // PEDOMETER_NOT_SUPPORT, falls to the not-supported panel.
        if ("jp.co.welrirel.android.pedometer.ACTION_START".equals(action)
                || "jp.co.welrirel.android.pedometer.ACTION_MEASURE_HOURLY".equals(action)) {

            // After each branch exactly one of the three panels is visible.
            mView.setViewVisibility(R.id.LayoutSteps, View.VISIBLE);
            mView.setViewVisibility(R.id.LinearLayoutPedometerOff, View.GONE);
            mView.setViewVisibility(R.id.LinearLayoutPedometerNotSupport, View.GONE);
            // The push replaces the whole widget, so the steps go with it.
            updateCount();
        } else if ("jp.co.welrirel.android.pedometer.ACTION_STOP".equals(action)){

            mView.setViewVisibility(R.id.LayoutSteps, View.GONE);
            mView.setViewVisibility(R.id.LinearLayoutPedometerOff, View.VISIBLE);
            mView.setViewVisibility(R.id.LinearLayoutPedometerNotSupport, View.GONE);

        } else {
            mView.setViewVisibility(R.id.LayoutSteps, View.GONE);
            mView.setViewVisibility(R.id.LinearLayoutPedometerOff, View.GONE);
            mView.setViewVisibility(R.id.LinearLayoutPedometerNotSupport, View.VISIBLE);
        }
        // The layout is pushed at once, unlike run, which pushes only on a step change.
        updateAppWidget();
    }

    private void switchBroadcast (Intent receivedIntent, String action) {
        // Only a STATUS extra of 0 changes the panel, and a missing STATUS also reads as 0; any
        // other value leaves the widget as last pushed.
        int status = receivedIntent.getExtras().getInt("STATUS");
        if (status == 0) {
	        if ("jp.co.welrirel.android.pedometer.ACTION_START".equals(action)) {
	            //”ON”の表示を行う。
	            setWidgetLayout("jp.co.welrirel.android.pedometer.ACTION_START");
	        } else if ("jp.co.welrirel.android.pedometer.ACTION_STOP".equals(action)) {
	            //”OFF”の表示を行う。
	            setWidgetLayout("jp.co.welrirel.android.pedometer.ACTION_STOP");
	        }
        }
    }

    /**
     * 歩数設定.
     *
     * @param context
     */
    private void sendPedometerSetting(Context context) {
        // 歩数計設定画面の表示
        String className = "jp.co.welrirel.android.settings.pedometersetting.PedometerSettingActivity";
        // Same explicit settings component as the main activity's menu opens.
        String packageName = "com.android.settings";

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(packageName, className);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK is required because the context here is not an activity but the
        // one handed to the receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //失敗
             Toast.makeText(context, getString(R.string.canot_pedmeter_setting), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ウィジェット用のレシーバ.
     *
     */
    public class SamplePedometerWidgetReceiver extends BroadcastReceiver {
        /**
         * SamplePedometerWidgetService.
         */
        private SamplePedometerWidgetService mService;

        /**
         * コンストラクタ.
         *
         * @param service
         *            SamplePedometerWidgetService
         */
        SamplePedometerWidgetReceiver(SamplePedometerWidgetService service) {
            mService = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast matching the filter registered in onCreate is handed to the
            // service's own onReceive, which holds all the handling.
            mService.onReceive(context, intent);
        }
    }
}
