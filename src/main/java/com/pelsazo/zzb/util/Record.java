/*
 * Records audio through PcmRecorderOut and feeds each buffer, as 16-bit samples, to a queue read
 * by an Mp3EncodeThread built with filepath and filename. startRecord() clears both queues, starts
 * the recorder with this object as listener, then starts the encoder thread. onRecoedBuffer copies
 * each buffer, converts it and stops recording itself once ten minutes have passed. stopRecord()
 * returns at once while mRecorder is null, so a stop after the time limit does nothing more.
 */
package com.pelsazo.zzb.util;

import android.util.Log;

import com.example.mp3encodedemo.Mp3EncodeThread;
import com.iflytek.record.PcmRecorderOut;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Record implements PcmRecorderOut.PcmRecordListenerOut {
    //录音机
    private PcmRecorderOut mRecorder;
    //录音数据队列
    private ConcurrentLinkedQueue<byte[]> mRecordQueue = new ConcurrentLinkedQueue<byte[]>();
    /**
     * Filled with the short samples of each buffer; this is the queue handed to the encoder
     * thread.
     */
    private BlockingQueue<short[]> mRecordQueue_s = new LinkedBlockingQueue<short[]>();
    //录音编码线程
    private Mp3EncodeThread mp3EncodeThread;
    String filepath;
    String filename;

    public Record(
            String filepath,
            String filename) {
        this.filepath = filepath;
        this.filename = filename;
    }

    public void startRecord() {
        Log.d("debug", "########## startRecord ++++++++++++++");
        mRecordQueue.clear();
        mRecordQueue_s.clear();
        if (null == mRecorder) {
            // The recorder is created only when mRecorder is null, at 16000 with 40 as its second
            // argument.
            mRecorder = new PcmRecorderOut(16000, 40);
        }

        //启动录音
        try {
            // set before the first buffer can arrive, which measures its time from it
            startDate = new Date().getTime();
            mRecorder.startRecording(this);
            //启动编码线程
            mp3EncodeThread = new Mp3EncodeThread(mRecordQueue_s, filepath, filename);
            mp3EncodeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            // not recording: released here, so stopRecord() has nothing to stop
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stopRecord() {
        // already stopped (the 10-minute limit) or never started
        if (mRecorder == null) {
            return;
        }
        //停止录音
        mRecorder.stopRecord();
        //释放
        mRecorder.release();
        mRecorder = null;
        mp3EncodeThread.stopMp3Encode();

    }

    @Override
    public void onRecordStarted(boolean recordSuccess) {

    }

    @Override
    public void onRecoedBuffer(byte[] buffer, int offset, int length) {

        // Copies offset to offset+length into its own array before queueing, then converts
        // length/2 samples: 1280 bytes give 640 shorts.
        if (length > 0) {
            byte[] temp = new byte[length];
            System.arraycopy(buffer, offset, temp, 0, length);

            if (buffer != null && buffer.length != 0) {

                mRecordQueue.add(temp);
                mRecordQueue_s.add(byteToShort(temp, length / 2));

                long date = new Date().getTime();

                // Whole seconds since startRecord(). At 600 s, stopRecord() runs from inside this
                // callback.
                long s = (date - startDate) / 1000;
                Log.i("##debug", "通话时间： " + s);
                // 录音最长10分钟
                if (s >= 10 * 60) {
                    stopRecord();
                }
            }
        }
    }

    @Override
    public void onError(int error) {

    }

    /**
     * Milliseconds at start, set in startRecord() and read by onRecoedBuffer().
     */
    long startDate;

    // 小端字节序的16位PCM数据转为short数组
    public static short[] byteToShort(byte[] data, int items) {
        short[] retVal = new short[items];
        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (short) ((data[i * 2] & 0xff) | data[i * 2 + 1] << 8);

        return retVal;
    }

}
