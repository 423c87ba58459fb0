/*
 * Speaks a piece of text through a cloud speech synthesizer while a dialog shows playback progress
 * and lets the user pause, resume or cancel it. The constructor only creates the engine. Once the
 * engine reports successful initialization, the init listener calls showSynDialog with the stored
 * text, which configures the engine, starts speaking and opens the dialog. Progress callbacks move
 * the bar, and a clean completion releases the engine, closes the dialog and may post a message to
 * the caller's handler. The fields mTts, status, mypro and dialog are shared between the dialog's
 * buttons and the synthesizer callbacks.
 */
package com.pelsazo.zzb.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.pelsazo.zzb.R;

public class VoiceSynthesizer {
    StringBuilder builder = new StringBuilder();
    //语音显示对话框
    Dialog dialog ;
    //语音全部播放后，下属显示"是"或"否"的handler
    Handler handler;
    String speakText = "";
    ProgressBar mypro;
    //是否全部播放后，下属自动显示
    String isShow;
    // 语音合成对象
    private SpeechSynthesizer mTts = null;
    Activity context;
    String title = "";
    /**
     * Holds either "play" or "pause". It starts as "play" because the dialog only opens after
     * speaking has begun, and the dialog button reads it to decide whether to pause or resume.
     */
    String status="play";
    // 构造者
    public VoiceSynthesizer(Activity context,String title,String text,String isShow,Handler handler) {
        this.context = context;
        this.handler = handler;
        this.speakText = text;
        this.isShow = isShow;
        this.title = title;
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
    }
    public void showSynDialog(String str) {
        // Parameters are reapplied before every start because setParam begins by clearing all of
        // them.
        setParam();
        // A return of 0 means speaking started; any other code goes into an error dialog, the
        // engine is released and the progress dialog is not opened.
        int code = mTts.startSpeaking(str, mTtsListener);
        if (code != 0) {
            showErr("" + code);
            stop();
        } else {
            progress();
        }
    }
    public void showErr(String s) {
        // The message is prefixed with "错误代码：", and the single button only closes the alert.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("错误代码："+s)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.show();
    }
    public void progress() {
        // mypro must be assigned here for onSpeakProgress to have a bar to update.
        View view=LayoutInflater.from(context).inflate(R.layout.dia, null);
        mypro=(ProgressBar)view.findViewById(R.id.myView_ProgressBar);
        ImageView btn=(ImageView) view.findViewById(R.id.dia_btn_zt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the two states and swaps the icon, so after a pause the
                // button shows the play image.
                if(status.equals("play")){
                    mTts.pauseSpeaking();
                    status="pause";
                    btn.setBackgroundResource(R.mipmap.jx_ic_win_play);
                }else if(status.equals("pause")){
                    mTts.resumeSpeaking();
                    status="play";
                    btn.setBackgroundResource(R.mipmap.jx_ic_win_stop);

                }
            }
        });
        AlertDialog.Builder builder =  new AlertDialog.Builder(context);
        // An empty title falls back to "日报".
        if(title.length()>0){
            builder.setTitle(title);
        }else{
            builder.setTitle("日报");
        }
        // setCancelable(false) means back or an outside tap cannot close the dialog; "取消" or
        // completion are the ways out, and both release the engine.
        builder.setView(view).setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stop();
            }
                    }
        );
        dialog = builder.show();
    }
    /**
     * Stops speech, destroys the engine and drops the reference, so this instance cannot speak
     * again afterwards.
     */
    public void stop() {
        mTtsListener.onSpeakPaused();
        mTts.stopSpeaking();
        mTts.destroy();
        mTts=null;
    }

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A non-zero code shows an error and releases the engine; code 0 starts speaking the
            // constructor's text immediately.
            if (code != 0) {
                showErr("初始化失败,错误码：" + code);
                stop();
            } else {
                // 初始化成功，之后可以调用startSpeaking方法
                showSynDialog(speakText);
            }
        }
    };

    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            // 合成进度

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
                // 播放进度
                mypro.setProgress(percent);
        }

        @Override
        public void onCompleted(SpeechError error) {
            // With an error nothing happens here and the progress dialog stays open.
            if (error == null) {
                stop();
                dialog.dismiss();
                // "isShow" posts message 3 and "noShow" posts message 1; any other value posts
                // nothing.
                if (isShow.equals("isShow")) {
                    handler.sendEmptyMessage(3);
                } else if (isShow.equals("noShow")) {
                    handler.sendEmptyMessage(1);
                }

            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * The "params" entry set to null clears earlier settings; the remaining values are fixed and
     * passed as strings.
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        mTts.setParameter("engine_type", "cloud");
        // 设置在线合成发音人
        mTts.setParameter("voice_name","xiaoyan");
        //设置合成语速
        mTts.setParameter("speed", "50");
        //设置合成音调
        mTts.setParameter("pitch", "50");
        //设置合成音量
        mTts.setParameter("volume", "50");
        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
    }
}
