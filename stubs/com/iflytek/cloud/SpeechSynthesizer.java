// Stands in for the iFlytek speech SDK's SpeechSynthesizer (com.iflytek.cloud), a speech cloud that
// no registry serves. No sound is made: the text is "spoken" on the stand-in's own timing (about
// 1 + speed/10 characters a second), reporting begin, buffer and speaking progress, pause/resume and
// completion through a Handler on the main thread, as the SDK does.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private static final int TICK_MS = 200;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Params params = new Params();
    private SynthesizerListener listener;
    private String text = "";
    private long spokenMs, durationMs;
    private boolean speaking, paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            spokenMs += TICK_MS;
            int percent = (int) Math.min(100, spokenMs * 100 / durationMs);
            int len = text.length();
            int from = (int) Math.min(len, (spokenMs - TICK_MS) * len / durationMs);
            int to = len * percent / 100;
            SynthesizerListener l = listener;
            // Buffering is shown as a fixed twice the spoken percent, and onEvent is never called
            // here; the SDK reports buffering as synthesis actually proceeds and passes events
            // such as the session id to onEvent.
            l.onBufferProgress(Math.min(100, percent * 2), 0, Math.min(len, to * 2), null);
            l.onSpeakProgress(percent, from, to);
            if (percent >= 100) {
                speaking = false;
                l.onCompleted(null);
            } else if (speaking && !paused) {
                main.postDelayed(this, TICK_MS);
            }
        }
    };

    /** Makes an engine; the InitListener hears it is ready once the caller has it in hand. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        // Always returns an engine, whereas the SDK's createSynthesizer gives null until
        // SpeechUtility has been created for the app.
        SpeechSynthesizer s = new SpeechSynthesizer();
        if (listener != null) s.main.post(() -> listener.onInit(ErrorCode.SUCCESS));
        return s;
    }

    public boolean setParameter(String key, String value) {
        return params.set(key, value);
    }

    /** 0 when speaking starts; an error code (nothing is reported) otherwise. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        if (text == null || text.trim().isEmpty()) return ErrorCode.ERROR_EMPTY_UTTERANCE;
        stopSpeaking();
        this.text = text;
        this.listener = listener;
        int speed = Math.max(0, Math.min(100, params.getInt(SpeechConstant.SPEED, 50)));
        durationMs = Math.max(TICK_MS, text.length() * 10000L / (10 + speed));
        spokenMs = 0;
        speaking = true;
        main.post(() -> {
            if (this.listener != listener || !speaking) return;
            listener.onSpeakBegin();
            main.postDelayed(tick, TICK_MS);
        });
        return ErrorCode.SUCCESS;
    }

    public void pauseSpeaking() {
        if (!speaking || paused) return;
        paused = true;
        main.removeCallbacks(tick);
        listener.onSpeakPaused();
    }

    public void resumeSpeaking() {
        if (!speaking || !paused) return;
        paused = false;
        listener.onSpeakResumed();
        main.postDelayed(tick, TICK_MS);
    }

    /** Stops at once; the listener hears nothing more. */
    public void stopSpeaking() {
        main.removeCallbacksAndMessages(null);
        speaking = false;
        paused = false;
    }

    public boolean destroy() {
        stopSpeaking();
        listener = null;
        return true;
    }
}
