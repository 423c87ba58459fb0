/*
 * Listens to the accelerometer only while on screen. Each reading above the shake threshold writes
 * a row to the shake table through the content resolver, then the list is queried and bound again.
 * The stored localctime orders the list, and the formatted time in content is what the rows show.
 */
package com.pelsazo.zzb.shake;

import android.content.ContentValues;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import rxaa.df.ExtKt;

/**
 * 摇一摇: shaking the phone records the shake (its time as content) in the provider's shakedata table; the
 * screen lists the recorded shakes, the latest first.
 */
public class ShakeActivity extends ToolbarActivity implements SensorEventListener {
    /** Acceleration beyond gravity, in m/s², that counts as a shake. */
    private static final float SHAKE = 12f;
    /**
     * Null when ExtKt.getSensorManager gives none; every use checks it first.
     */
    private SensorManager sensorManager;
    /**
     * Time of the last recorded shake in milliseconds. It starts at 0, so the first shake always
     * passes the one-second gap.
     */
    private long lastShake;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_shake);
        listView = (ListView) findViewById(R.id.shake_list);
        sensorManager = ExtKt.getSensorManager(this);
        showShakes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            // Registered in onResume and dropped in onPause, so no shakes are recorded while the
            // screen is hidden.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Length of the acceleration vector minus gravity. At rest the length is about 9.81, so g
        // is near 0; a jolt measuring 25 gives about 15.2, which is above SHAKE and counts.
        double g = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // one shake a second, however long the phone is shaken
        if (g > SHAKE && now - lastShake > 1000) {
            lastShake = now;
            ContentValues v = new ContentValues();
            v.put("content", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
            v.put("localctime", now);
            getContentResolver().insert(BaseContentProvider.SHAKE_DATA_URI, v);
            showShakes();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void showShakes() {
        // "_id" is selected because SimpleCursorAdapter needs that column. With flag 0 the adapter
        // does not follow later inserts, so each insert calls this method again to bind a fresh
        // cursor.
        Cursor c = getContentResolver().query(BaseContentProvider.SHAKE_DATA_URI,
                new String[]{"_id", "content"}, null, null, "localctime desc");
        listView.setAdapter(new SimpleCursorAdapter(this, R.layout.shake_item, c,
                new String[]{"content"}, new int[]{R.id.shake_time}, 0));
    }
}
