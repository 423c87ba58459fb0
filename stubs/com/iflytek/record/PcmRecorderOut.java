// Stands in for iFlytek's PCM recorder (com.iflytek.record.PcmRecorderOut), which no registry serves:
// a small recorder over Android's AudioRecord (16-bit mono at the given rate) that hands the samples
// to its listener, one interval's worth at a time, from its own thread.
package com.iflytek.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

public class PcmRecorderOut {
    public interface PcmRecordListenerOut {
        void onRecordStarted(boolean recordSuccess);

        void onRecoedBuffer(byte[] buffer, int offset, int length);

        void onError(int error);
    }

    /** The code onError gets when the microphone cannot be opened or read (the SDK's ERROR_AUDIO_RECORD). */
    static final int ERROR_AUDIO_RECORD = 20006;

    private final int rate, intervalMs;
    private AudioRecord audio;
    private Thread thread;
    private volatile boolean running;

    public PcmRecorderOut(int sampleRate, int intervalMs) {
        this.rate = sampleRate;
        this.intervalMs = intervalMs;
    }

    public synchronized void startRecording(final PcmRecordListenerOut listener) {
        if (running) return;
        final int chunk = rate * 2 * intervalMs / 1000;
        int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audio = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, chunk * 4));
        if (audio.getState() != AudioRecord.STATE_INITIALIZED) {
            listener.onRecordStarted(false);
            listener.onError(ERROR_AUDIO_RECORD);
            return;
        }
        audio.startRecording();
        running = true;
        listener.onRecordStarted(true);
        final AudioRecord source = audio;
        thread = new Thread("PcmRecorderOut") {
            @Override
            public void run() {
                byte[] buf = new byte[chunk];
                long next = SystemClock.uptimeMillis();
                while (running) {
                    int n = source.read(buf, 0, chunk);
                    if (n < 0) {
                        running = false;
                        listener.onError(ERROR_AUDIO_RECORD);
                        break;
                    }
                    if (n > 0) listener.onRecoedBuffer(buf, 0, n);
                    // a read that does not wait for the microphone is paced to the interval
                    next += intervalMs;
                    long wait = next - SystemClock.uptimeMillis();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /** Stops taking samples; when called from outside the listener, waits for the last buffer. */
    public synchronized void stopRecord() {
        running = false;
        Thread t = thread;
        thread = null;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (audio != null && audio.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audio.stop();
    }

    public synchronized void release() {
        if (audio != null) {
            audio.release();
            audio = null;
        }
    }
}
