/*
 * Wraps a speech recognizer for dictation: callers set punctuation and callbacks through chained
 * setters, then call startListening. The single listener forwards volume, end-of-speech and error
 * events to those callbacks. It also appends each partial result, parsed by parseWords, to
 * resultStr and calls the result callback once with the whole text on the last result. The shared
 * inst keeps its callbacks and punctuation setting until they are replaced, so each caller should
 * set everything it needs before starting.
 */
package com.belnetia.teamin.util

import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import org.json.JSONObject
import rxaa.df.df

/**
 * 讯飞语音听写的封装: 链式设置回调后 startListening
 */
class SpeechExt {

    /** 本次识别到的文字 */
    var resultStr = ""

    private var punc = true
    private var volumeFunc: (Int) -> Unit = {}
    private var resultFunc: (String) -> Unit = {}
    private var errorFunc: (SpeechError?) -> Unit = {}
    private var endFunc: () -> Unit = {}

    /**
     * Created on the first startListening, so df.appContext must be set by then.
     */
    private val recognizer by lazy { SpeechRecognizer.createRecognizer(df.appContext, null) }

    fun hasPunc(b: Boolean): SpeechExt {
        punc = b
        return this
    }

    fun onVolumeChange(f: (Int) -> Unit): SpeechExt {
        volumeFunc = f
        return this
    }

    fun onResult(f: (String) -> Unit): SpeechExt {
        resultFunc = f
        return this
    }

    fun onError(f: (SpeechError?) -> Unit): SpeechExt {
        errorFunc = f
        return this
    }

    fun onEndOfSpeech(f: () -> Unit): SpeechExt {
        endFunc = f
        return this
    }

    fun startListening() {
        // Cleared here so text from an earlier session isn't prefixed to the new one.
        resultStr = ""
        recognizer.setParameter(SpeechConstant.ASR_PTT, if (punc) "1" else "0")
        recognizer.startListening(listener)
    }

    private val listener = object : RecognizerListener {
        override fun onVolumeChanged(volume: Int, data: ByteArray?) {
            volumeFunc(volume)
        }

        override fun onBeginOfSpeech() {
        }

        override fun onEndOfSpeech() {
            endFunc()
        }

        override fun onResult(results: RecognizerResult?, isLast: Boolean) {
            // Results arrive in pieces and are concatenated; a null result adds nothing.
            resultStr += parseWords(results?.resultString ?: "")
            if (isLast) resultFunc(resultStr)
        }

        override fun onError(error: SpeechError?) {
            errorFunc(error)
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: android.os.Bundle?) {
        }
    }

    companion object {
        @JvmField
        val inst = SpeechExt()

        fun getInst(): SpeechExt = inst

        /** 听写结果 json: {"ws":[{"cw":[{"w":"词"}]}]} 中的词连起来 */
        fun parseWords(json: String): String {
            val sb = StringBuilder()
            try {
                // Without a "ws" array nothing is returned. Only the first candidate of each cw
                // list is kept, so {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} gives "ab".
                val ws = JSONObject(json).optJSONArray("ws") ?: return ""
                for (i in 0 until ws.length()) {
                    val cw = ws.getJSONObject(i).optJSONArray("cw") ?: continue
                    if (cw.length() > 0) sb.append(cw.getJSONObject(0).optString("w"))
                }
            } catch (e: Exception) {
                // On malformed JSON the words gathered before the failure are still returned.
                df.logException(e, false)
            }
            return sb.toString()
        }
    }
}
