/*
 * Starts a Record on the given path and name as soon as RECORD_AUDIO is available, and ticks an
 * mm:ss clock once a second from startTime. Every way out, whether the stop button, back or a
 * refused permission, goes through finishReply. It stops the clock and the recording, sets
 * ListenDayrep.audioTime only if a recording ran, then sends message 5 to ListenDayrep.handler and
 * finishes. The recording flag keeps stopRecord from running when startRecord never did.
 */
package com.pelsazo.zzb.rzybao;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.ListenDayrep;
import com.pelsazo.zzb.util.Record;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Records the spoken reply to one day report into filepath + filename + ".mp3". 结束 stops it,
 * hands its length in seconds to ListenDayrep and lets its loop go on (message 5).
 */
public class ListenDayrepRecordActivity extends AppCompatActivity implements View.OnClickListener {
    private Record record;
    private long startTime;
    private boolean recording;
    private TextView time;
    /**
     * Runs tick on the main thread; tick reposts itself every second until finishReply removes it.
     */
    private final Handler ticker = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long s = (SystemClock.elapsedRealtime() - startTime) / 1000;
            // Example: 125 seconds since start shows 02:05.
            time.setText(String.format("%02d:%02d", s / 60, s % 60));
            ticker.postDelayed(this, 1000);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for Calligraphy so its fonts apply to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_dayrep_record);
        Bundle b = getIntent().getExtras();
        String filepath = b.getString("filepath");
        // Creates the folder and any missing parents before Record gets the path.
        new File(filepath).mkdirs();
        record = new Record(filepath, b.getString("filename"));
        ((TextView) findViewById(R.id.rdr_title)).setText(b.getString("title"));
        time = (TextView) findViewById(R.id.rdr_time);
        findViewById(R.id.rdr_stop).setOnClickListener(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            start();
        }
    }

    private void start() {
        record.startRecord();
        recording = true;
        // startTime is taken after startRecord returns, so the measured length counts from there.
        startTime = SystemClock.elapsedRealtime();
        ticker.post(tick);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            // A refusal still goes through finishReply, so ListenDayrep gets message 5 with no
            // recording made.
            finishReply();
        }
    }

    @Override
    public void onClick(View v) {
        finishReply();
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the stop button, so message 5 is always sent.
        finishReply();
    }

    /**
     * Without a recording the length stays -1, which ListenDayrep takes for no reply.
     */
    private void finishReply() {
        // Removing the tick first stops the clock from reposting after the screen is gone.
        ticker.removeCallbacks(tick);
        if (recording) {
            recording = false;
            record.stopRecord();
            // Whole seconds, rounded down: 59.9 s gives 59.
            ListenDayrep.audioTime = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        }
        ListenDayrep.handler.sendEmptyMessage(5);
        finish();
    }
}
