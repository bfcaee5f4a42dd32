/*
 * Lists each pedometer parameter key beside an o or x telling whether the library supports it,
 * built once in onCreate. Keys and marks go into two separate text views, one line per key, so the
 * two columns line up row for row.
 */
package jp.co.welrirel.android.samples.pedometer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import jp.co.welrirel.android.hardware.Pedometer;

/**
 * 歩数計ライブラリのサポートデータを表示する.
 */
public class SamplePedometerSupportDataList extends Activity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.support_data_list);

        TextView supportDataListName = (TextView)findViewById(R.id.supportDataListName);
        TextView supportDataListParam = (TextView)findViewById(R.id.supportDataListParam);

        // The fixed set of keys checked; each entry adds one row to both columns.
        String[] parameter = new String[] {
                "AEROBICS_STEPS",
                "CALORIE",
                "DISTANCE",
                "EXERCISE",
                "EXERCISE_DISTANCE",
                "EXERCISE_STEPS",
                "EXERCISE_TIME",
                "FAT_COMBUSTION",
                "JOG_STEPS",
                "JOG_TIMES",
                "MEASURE_STATUS",
                "METS",
                "STATUS",
                "STEPS",
                "TIMES",
                "WALK_STATUS",
                "MORE_WALK_STEPS",
                "MORE_WALK_TIMES"
        };

        // This screen is reached from the main activity's menu, which is inflated there only when
        // createInstance returned an instance.
        Pedometer pedometer = Pedometer.createInstance(this);
        StringBuffer buff = new StringBuffer();
        StringBuffer buffParam = new StringBuffer();

        for (int i = 0; i < parameter.length; i++) {
            buff.append(parameter[i]);
            buff.append("\n");
            // Each key appends exactly one line to each buffer; a supported STEPS gives "STEPS"
            // and ": o" on the same row.
            if (pedometer.isSupported(parameter[i])) {
                buffParam.append(": o");
            } else {
                buffParam.append(": x");
            }
            buffParam.append("\n");
        }

        supportDataListName.setText(buff.toString());
        supportDataListParam.setText(buffParam.toString());

    }

}
