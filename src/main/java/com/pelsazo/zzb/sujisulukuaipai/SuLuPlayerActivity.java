/*
 * Plays one recorded audio file from external storage and shows its elapsed and total time as
 * mm:ss. A single click listener drives a string state machine: an empty state or "success" calls
 * play, the prepared listener starts playback and sets "start", later clicks toggle between
 * "start" and "pause", and the completion listener sets "success". A Handler message with what 1
 * runs update, which posts itself again every 100 ms unless the state is "pause". Completion, the
 * back key and onDestroy remove pending messages, and onDestroy also releases the player.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SuLuPlayerActivity extends AppCompatActivity {
    private TextView countTime;
    private TextView currentTime;
    private ImageView player;// 播放
    /**
     * Holds "", "start", "pause" or "success"; the click listener picks its action from this
     * value, so any new state needs its own branch there.
     */
    private String state = "";// 播放器当前的状态
    private MediaPlayer media;
    private String path;
    private TextView textView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy library can apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_su_lu_player);
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        player = (ImageView) findViewById(R.id.sulu_mediaplayerimagebutton);
        player.setImageResource(R.mipmap.slp_btn_play);
        currentTime = (TextView) findViewById(R.id.currentTime);
        countTime = (TextView) findViewById(R.id.countTime);
        textView = (TextView) findViewById(R.id.sulu_mediaplayertext);
        String fileName = getIntent().getStringExtra("filename");
        Log.i("##debug", "filename " + fileName);
        // The filename extra is appended to a fixed folder; string concatenation turns a missing
        // extra into a path ending in "null".
        path = Environment.getExternalStorageDirectory() + File.separator + "belnetia/zzb/sulu/" + fileName;
        File file = new File(path);
        // A missing file only raises a toast; the screen stays open and the play button stays
        // active.
        if (!file.exists()) {
            Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_LONG).show();
        }

        buttonListener();
    }

    /** 监听器 **/
    public void buttonListener() {
        // 播放
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example run: the first click with state "" calls play and onPrepared sets
                // "start"; a second click pauses and sets "pause"; a third resumes and sets
                // "start"; after the file ends the state is "success", and the next click plays
                // from the beginning again.
                if (state.equals("start")) {
                    media.pause();
                    textView.setText("点击继续播放");
                    state = "pause";
                    player.setImageResource(R.mipmap.slp_btn_play);
                } else if (state.equals("pause")) {// 恢复播放
                    // The update loop stopped posting itself while paused, so resuming has to post
                    // a new what-1 message to restart it.
                    state = "start";
                    media.start();
                    // 延迟300毫秒后开始更新进度
                    handler.sendMessageDelayed(handler.obtainMessage(1), 300);
                    textView.setText("点击暂停播放");
                    player.setImageResource(R.mipmap.slp_btn_stop);
                } else if (state.equals("success")) {
                    // After completion the player is reset and prepared again, so playback
                    // restarts from the start of the file.
                    play(path);
                } else {// 初始状态
                    play(path);
                }
            }
        });


    }

    /** 播放录制的文件. **/
    private void play(String path) {
        // prepare blocks the calling UI thread until the file is ready; playback itself is started
        // in onPrepared, not in this method.
        try {
            // 媒体播放器为空时先创建并设置监听器
            if (media == null) {
                media = new MediaPlayer();
                media.reset();
                media.setDataSource(path);
                media.prepare(); // 缓冲

                // Listeners are attached only when the player is first created; later calls reuse
                // the same player and keep them.
                media.setOnPreparedListener(new prepared());
                media.setOnCompletionListener(new completion());
                media.setOnErrorListener(new error());
            }
            // reset returns the player to the idle state that setDataSource requires, so this also
            // works after a pause or completion.
            media.reset();
            media.setDataSource(path);
            media.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 准备完成后开始播放 **/
    private class prepared implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts playback and the update loop at once, with no delay, and sets state to
            // "start", which keeps update posting itself.
            media.start();
            handler.sendMessage(handler.obtainMessage(1));// 开始更新进度条
            textView.setText("点击暂停播放");
            state = "start";
            player.setImageResource(R.mipmap.slp_btn_stop);
        }

    }

    /** 播放结束 **/
    private class completion implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            textView.setText("点击开始播放");
            state = "success";
            player.setImageResource(R.mipmap.slp_btn_play);
            // Stops the update loop; otherwise it would keep overwriting currentTime after it is
            // set to "00:00" below.
            handler.removeMessages(1);

            // "mm:ss" wraps past an hour, so 3,725,000 ms shows as "02:05". The Date is formatted
            // in UTC, so a half-hour zone offset does not shift it.
            DateFormat dformat = new SimpleDateFormat("mm:ss");
            dformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Log.i("##debug", media.getDuration()+"##");
            String time_count = dformat.format(new Date(media
                    .getDuration()));
            if (media.getCurrentPosition() == 0) {
                time_count = dformat.format(new Date(0));
            }
            // 更新总共时间
            countTime.setText(time_count);
            // 更新当前时间
            currentTime.setText("00:00");

        }
    }

    /** 监听到异常 **/
    private class error implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Any playback error closes the screen, which releases the player. Returning true
            // keeps MediaPlayer from calling the completion listener on the errored player.
            SuLuPlayerActivity.this.finish();
            return true;
        }
    }

    /** 负责更新进度条 **/
    private void update() {
        // 设置日期格式
        DateFormat dformat = new SimpleDateFormat("mm:ss");
        dformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Position and duration are milliseconds; wrapping them in a Date and formatting in UTC
        // turns, for example, 65,000 ms into "01:05".
        String time_now = dformat.format(new Date(media.getCurrentPosition()));
        String time_count = dformat.format(new Date(media.getDuration()));

        // 更新当前时间
        currentTime.setText(time_now);
        // 更新总共时间
        if (media.getCurrentPosition() == 0) {
            // Same rule as in completion: while the position is 0 the total also shows "00:00", so
            // before playback moves both fields read "00:00".
            time_count = dformat.format(new Date(0));
        }
        countTime.setText(time_count);
        // 经触发的话，延迟100ms执行一次
        if (!state.equals("pause")) {
            // Runs again in 100 ms unless paused. Completion, the back key and onDestroy remove the
            // pending message.
            handler.sendMessageDelayed(handler.obtainMessage(1), 100);// 经触发的话，延迟100ms执行一次
        }

    }

    // 创建一个消息处理器
    private Handler handler = new Handler() {
        // The Handler is created with the activity on the main thread, so update runs on the UI
        // thread and may touch the views directly.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    update();
                    break;
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        // However the screen closes (up arrow, error, rotation, the system), the player stops here.
        handler.removeMessages(1);
        if (media != null) {
            media.release();
            // Clearing the field after release means a later play call would build a new player
            // instead of reusing the released one.
            media = null;
        }
        super.onDestroy();
    }

    /** 退出键的监听 **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // The back key is consumed here, returning true: the player is rewound, stopped and
        // released before finish instead of the default back handling.
        if (keyCode == event.KEYCODE_BACK) {
            if (media != null) {
                media.seekTo(0);
                media.stop();
                media.release();
            }
            handler.removeMessages(1);
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean flag = true;
        int id = item.getItemId();

        //返回键
        if (id == android.R.id.home) {
            // The toolbar's up arrow only closes the screen; stopping playback is left to
            // onDestroy.
            finish();
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }
}
