/*
 * Records voice clips to AMR files and plays audio files through one shared instance from
 * getInstence, so at most one player and one recorder exist at a time. The playing state (player,
 * playView, playPath) is reset together by stopPlaying. startPlaying calls it first, and the
 * completion listener calls it again. The recording state is reset by stopRecord, which
 * startRecord also calls first. The recorded length comes from the elapsed-realtime clock, not
 * from the file.
 */
package com.belnetia.teamin.util

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.SystemClock
import android.widget.ImageView
import rxaa.df.df
import java.io.File

/**
 * 语音录制与播放 (同一时间只播放一段)
 */
class AudioUtil private constructor() {

    /**
     * Non-null only between a successful start and the next stopPlaying; isPlaying is derived from
     * it.
     */
    private var player: MediaPlayer? = null
    private var playView: ImageView? = null
    private var playPath = ""

    private var recorder: MediaRecorder? = null
    private var recordFile: File? = null
    private var recordStart = 0L

    val isPlaying: Boolean
        get() = player != null

    /**
     * 播放 path; 正在播放同一文件时停止. 播放中 view 为选中状态, 播完后 onEnd 被调用
     */
    fun startPlaying(view: ImageView, path: String, onEnd: Runnable?) {
        // Computed before stopPlaying because that call resets playPath to empty. Tapping the clip
        // that is already playing therefore stops it and returns without restarting it.
        val same = isPlaying && playPath == path
        stopPlaying()
        if (same) return
        try {
            val mp = MediaPlayer()
            mp.setDataSource(path)
            // On natural end the player is released and the view deselected before onEnd runs.
            mp.setOnCompletionListener {
                stopPlaying()
                onEnd?.run()
            }
            mp.prepare()
            mp.start()
            // State is stored only after start succeeds, so a failed prepare leaves isPlaying
            // false.
            player = mp
            playPath = path
            playView = view
            view.isSelected = true
        } catch (e: Exception) {
            df.logException(e, false)
            df.msg("无法播放语音")
        }
    }

    fun stopPlaying() {
        player?.let {
            // An exception from stop is ignored so that release still runs and the fields are
            // reset.
            try {
                it.stop()
            } catch (e: Exception) {
            }
            it.release()
        }
        player = null
        playView?.isSelected = false
        playView = null
        playPath = ""
    }

    /** 开始录音到 file */
    fun startRecord(file: File): Boolean {
        // Ends any recording still running so its recorder is released before a new one starts.
        stopRecord()
        try {
            file.parentFile?.mkdirs()
            val rec = MediaRecorder()
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            rec.setOutputFile(file.absolutePath)
            rec.prepare()
            rec.start()
            recorder = rec
            recordFile = file
            // Elapsed realtime is monotonic, so the duration in stopRecord isn't affected by
            // wall-clock changes.
            recordStart = SystemClock.elapsedRealtime()
            return true
        } catch (e: Exception) {
            df.logException(e, false)
            df.msg("无法录音")
            return false
        }
    }

    /** 停止录音, 返回录音秒数 (没有录音时为 0) */
    fun stopRecord(): Long {
        val rec = recorder ?: return 0
        try {
            rec.stop()
        } catch (e: Exception) {
            df.logException(e, false)
        }
        rec.release()
        recorder = null
        // Integer division truncates to whole seconds: 1999 ms gives 1, and 900 ms gives 0.
        return (SystemClock.elapsedRealtime() - recordStart) / 1000
    }

    companion object {
        private val inst = AudioUtil()

        @JvmStatic
        fun getInstence(): AudioUtil = inst
    }
}
