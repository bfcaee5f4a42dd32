/*
 * Shows the pedometer library's step count, calorie and distance, either pushed by broadcast while
 * measuring or fetched on demand, and falls back to a not-supported screen when the library is
 * absent. The start button checks the library's MEASURE_STATUS, registers mReceiver for
 * ACTION_MEASURE and asks the library to broadcast; the stop button and onPause undo both.
 * mPedometerStartFlg is the shared state: changeButton sets it, onClick's stop branch clears it,
 * and onPause leaves it set so onResume can restart measuring. Saved instance state carries the
 * flag and, when idle, the numbers on screen.
 */
package jp.co.welrirel.android.samples.pedometer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.welrirel.android.hardware.Pedometer;

/**
 * 歩数計ライブラリを取得し、その内容を表示する.
 *
 */
public class SamplePedometerActivity extends Activity implements View.OnClickListener {

    /**
     * Stays null when the library is unavailable; the lifecycle and menu callbacks check it before
     * touching the pedometer or the measuring layout.
     */
    private Pedometer mPedometer; // Pedometerインスタンス
    // ブロードキャストを受け取るレシーバー
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Logs, at error level, the arrival time in milliseconds of every delivered broadcast,
            // before the action is checked.
            Log.e("mReceiver", "Intent "+System.currentTimeMillis());
            // ACTION_MEASUREを受け取ったら該当歩数を取得し表示する
            if("jp.co.welrirel.android.pedometer.ACTION_MEASURE".equals(action)) {
                // Missing extras read as 0, so a broadcast without them shows 0 steps, 0.0 kcal
                // and 0.0 km.
                int steps = intent.getIntExtra("STEPS", 0);
                float calorie = intent.getFloatExtra("CALORIE", 0);
                float kyori = intent.getFloatExtra("DISTANCE", 0);
                setText(steps, calorie, kyori);
            }
        }
    };
    /**
     * Set by changeButton when measuring starts and cleared by onClick's stop branch or briefly by
     * onResume; onPause leaves it true so the next onResume restarts measuring.
     */
    private boolean mPedometerStartFlg; // 歩数計の計測状態

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String START = "start";
    private static final String STEP = "step";
    private static final String KM = "km";
    private static final String KCAL = "kcal";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        try {
            // A NoClassDefFoundError means the pedometer library class is absent at runtime; the
            // activity then shows the not-supported layout and mPedometer stays null.
            mPedometer = Pedometer.createInstance(this);
        } catch (NoClassDefFoundError e) {
            setContentView(R.layout.main_not_support);
            return;
        }

        mPedometerStartFlg = false;
        // 歩数計がサポートされていないときの処理（このアプリではインスタンスNULLで判断）
        if (mPedometer != null) {
            // 画面表示の設定
            setContentView(R.layout.main);

            // Widgetの取得
            Button buttonStart = (Button) findViewById(R.id.StartStopButton);
            // Both buttons share this activity as listener; onClick tells them apart by comparing
            // the clicked view to the buttons it looks up.
            buttonStart.setOnClickListener(this);

            Button buttonUpdate = (Button) findViewById(R.id.UpdateButton);
            buttonUpdate.setOnClickListener(this);
        } else {
            setContentView(R.layout.main_not_support);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 歩数計がサポートされている時のみ
        if (mPedometer != null) {
            
            // リジュームまでスタートボタンが押されていて歩数計を計測中
            // だったなら、スタートする
            if(mPedometerStartFlg) {
                // Cleared first because changeButton sets the stop label and the flag only when
                // the flag is false; if the pedometer turns out to be off, the flag stays false
                // and a toast is shown instead.
                mPedometerStartFlg = !mPedometerStartFlg;
                startPedometerReceiver();
            }
        }
    }

    @Override
    protected void onPause() {
        // stopPedometerReceiver unregisters mReceiver and resets the button label but keeps
        // mPedometerStartFlg true, which is what onResume reads.
        super.onPause();

        // 歩数計がサポートされている時のみ
        if (mPedometer != null) {
            // アクティビティが動かなくなった時も歩数計は計測中なので
            // 歩数計のストップはStatus値をいじらない
            stopPedometerReceiver();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 歩数計がサポートされている時のみ
        if (mPedometer != null) {
            // 計測状態を保存
            outState.putBoolean(START, mPedometerStartFlg);

            TextView hosuu = (TextView) findViewById(R.id.hosuu);

            // While measuring, or before any value has been shown, -1 marks that no numbers are
            // saved, so onRestoreInstanceState restores only the flag.
            if (mPedometerStartFlg || hosuu.getText().length() <= 0) {
                outState.putInt(STEP, -1);
            } else {
                TextView kyori = (TextView) findViewById(R.id.kyori);
                TextView cal = (TextView) findViewById(R.id.cal);

                // The texts were written by setText with String.valueOf, so they parse back; for
                // example "1.5" becomes 1.5f.
                outState.putInt(STEP, Integer.parseInt(hosuu.getText().toString()));
                outState.putFloat(KM, Float.parseFloat(kyori.getText().toString()));
                outState.putFloat(KCAL, Float.parseFloat(cal.getText().toString()));
            }
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // 歩数計がサポートされている時のみ
        if (mPedometer != null) {
            // 計測状態を取得
            if (savedInstanceState != null) {
                // A saved true flag is restored alone: onResume runs after this callback and
                // restarts measuring, and the numbers then arrive by broadcast.
                if (savedInstanceState.getBoolean(START)) {
                    mPedometerStartFlg = savedInstanceState.getBoolean(START);
                } else if (-1 != savedInstanceState.getInt(STEP)) {
                    // Idle with saved numbers: the three fields are refilled so the screen matches
                    // what was shown before recreation.
                    TextView hosuu = (TextView) findViewById(R.id.hosuu);
                    TextView kyori = (TextView) findViewById(R.id.kyori);
                    TextView cal = (TextView) findViewById(R.id.cal);

                    hosuu.setText(String.valueOf(savedInstanceState.getInt(STEP)));
                    kyori.setText(String.valueOf(savedInstanceState.getFloat(KM)));
                    cal.setText(String.valueOf(savedInstanceState.getFloat(KCAL)));
                }
            }
        }
    }

    // ボタンが押された時の処理 (OnClickListener)
    public void onClick(View v) {
        // Widgetの取得
        Button buttonStart = (Button) findViewById(R.id.StartStopButton);
        Button buttonUpdate = (Button) findViewById(R.id.UpdateButton);

        // Any other view does nothing.
        if (v == buttonStart) {
            if (!mPedometerStartFlg) {
                // startPedometerReceiver sets the flag itself, through changeButton, and only when
                // MEASURE_STATUS is not 0.
                startPedometerReceiver();

            } else {
                // This switches the label back to start but leaves the flag true, so the flip
                // below is what marks measuring as stopped.
                stopPedometerReceiver();

                // スタート／ストップの状態をフリップ
                mPedometerStartFlg = !mPedometerStartFlg;
            }
        } else if (v == buttonUpdate) {
            getPedometerParam();
        }
    };

    /**
     * ボタンのテキストを歩数計の状態に合わせて切り替える
     */
    private void changeButton() {
        // Flag and label move together only on the way to stop: a false flag becomes true with the
        // stop label, while a true flag just gets the start label and is cleared by the caller.
        Button buttonStart = (Button) findViewById(R.id.StartStopButton);
        // スタート／ストップの状態をフリップ
        if (!mPedometerStartFlg) {
            buttonStart.setText(R.string.stop);
            mPedometerStartFlg = !mPedometerStartFlg;
        } else {
            buttonStart.setText(R.string.start);
        }
    }

    /**
     * パラメータを指定しインテントの送信をレシーバーに要求します。
     */
    private void startPedometerReceiver() {

        // A fresh instance is made on each start, replacing the one from onCreate.
        mPedometer = Pedometer.createInstance(this);
        
        String measureStatusKeys[] = {
                "MEASURE_STATUS",
        };

        //歩数計の状態を取得する。
        int status = mPedometer.getParameters(measureStatusKeys).getInt("MEASURE_STATUS");
        
        // A MEASURE_STATUS of 0 ends here with a toast: nothing is registered, the library is not
        // asked to broadcast, and the flag is left as it was.
        if(status == 0) {
            // 歩数計がOFFだったらToastを表示して終了する。
            Toast.makeText(this, getString(R.string.please_pedometer_on), Toast.LENGTH_LONG).show();
        } else {
        	 
        // The receiver is registered before the library is asked to broadcast, so the first
        // ACTION_MEASURE can already be delivered.
        IntentFilter filter=new IntentFilter();
        filter.addAction ("jp.co.welrirel.android.pedometer.ACTION_MEASURE");
        registerReceiver(mReceiver, filter);

        //歩数・歩行状態など変化があったときにintentを送信する。
        mPedometer.startBroadcastIntent();

        // ボタンのテキストの切り替え
        changeButton();
        }
    }

    // 歩数計をストップ状態にセットする。
    private void stopPedometerReceiver() {
        // 歩数計の状態がスタート状態なら、下記のストップ処理を行う。
        if (mPedometerStartFlg) {
            // 歩数計の受信停止
            mPedometer.stopBroadcastIntent();
            // The flag guard keeps a pause before any start from unregistering a receiver that was
            // never registered.
            unregisterReceiver(mReceiver);
            // ボタンのテキストの切り替え
            changeButton();
        }
    }

    /**
     * 画面更新ボタンが押された時の処理.<br>
     * 歩次計のパラメータを同期的に取得。
     */
    private void getPedometerParam() {
        //画面更新ボタンが押されたときの処理

        String[] keys = new String[] {
                "STEPS",
                "CALORIE",
                "DISTANCE",
        };
        // Synchronous read, used by the update button whether or not measuring is on.
        Bundle data = mPedometer.getParameters(keys);
        int steps = data.getInt("STEPS");
        // All three keys read as 0 when the library leaves them out of the bundle.
        float calorie = data.getFloat("CALORIE", 0);
        float kyori = data.getFloat("DISTANCE");
        setText(steps, calorie, kyori);
    }

    /**
     * パラメータを歩数計画面に表示する.
     *
     * @param steps 歩数
     * @param calorie カロリー
     * @param kyori 距離
     */
    private void setText(int steps, float calorie, float kyori) {

        // Widgetの取得
        TextView hosuu = (TextView) findViewById(R.id.hosuu);
        TextView kyoris = (TextView) findViewById(R.id.kyori);
        TextView cal = (TextView) findViewById(R.id.cal);

        // 歩数計タブに歩数を、表示
        hosuu.setText(String.valueOf(steps));

        //歩数計が対応していればカロリーを、していなければ0表示
        cal.setText(String.valueOf(calorie));

        //歩数計が対応していれば距離を、していなければ0表示 
        kyoris.setText(String.valueOf(kyori));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mPedometer != null) {
            menu.findItem(R.id.optionMenu1_SupportDataList);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu oMenu) {
        // Without pedometer support nothing is inflated; an InflateException is only logged and
        // the method still returns true.
        if (mPedometer != null) {
            try {
                MenuInflater mi = getMenuInflater();
                mi.inflate(R.menu.optionmenu, oMenu);
            } catch (InflateException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result;

        if (mPedometer != null) {
            switch (item.getItemId()) {
            // サポートデータアクティビティを開く
            case R.id.optionMenu1_SupportDataList:
                Intent intent = new Intent(this, SamplePedometerSupportDataList.class);
                startActivity(intent);
                result = true;
                break;
            // 歩数設定画面を開く
            case R.id.optionMenu2_PedometerSetting:
                // Opens the pedometer settings screen by explicit component in the system settings
                // package; where it does not exist, ActivityNotFoundException is answered with a
                // toast.
                String className = "jp.co.welrirel.android.settings.pedometersetting.PedometerSettingActivity";
                String packageName = "com.android.settings";

                Intent settingIntent = new Intent(Intent.ACTION_MAIN);
                settingIntent.setClassName(packageName, className);

                try {
                    startActivity(settingIntent);
                    result = true;
                    break;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SamplePedometerActivity.this, getString(R.string.canot_pedmeter_setting), Toast.LENGTH_LONG).show();
                    // Still true: the selection counts as handled even though the screen could not
                    // open.
                    result = true;
                    break;
                }
            // Unknown items return false so the framework may handle them.
            default:
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
}
