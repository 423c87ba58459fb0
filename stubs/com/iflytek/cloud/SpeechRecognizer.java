// Stands in for the iFlytek speech SDK's SpeechRecognizer (com.iflytek.cloud), a speech cloud that no
// registry serves. It hands the dictation to Android's own android.speech.SpeechRecognizer (in tests,
// Robolectric's) and reports back in the SDK's terms: volume 0..30, begin/end of speech, the result
// as the SDK's JSON (punctuation dropped for asr_ptt=0), errors as SpeechError.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class SpeechRecognizer {
    private final Context context;
    private final Params params = new Params();
    private android.speech.SpeechRecognizer system;
    private boolean listening;

    private SpeechRecognizer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer r = new SpeechRecognizer(context);
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInit(ErrorCode.SUCCESS));
        return r;
    }

    public boolean setParameter(String key, String value) {
        return params.set(key, value);
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /** Starts listening (on the main thread); 0 when started. */
    public int startListening(final RecognizerListener listener) {
        cancel();
        system = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
        system.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle b) {
            }

            @Override
            public void onBeginningOfSpeech() {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // Android reports about -2..10 dB; the SDK 0..30
                listener.onVolumeChanged(Math.max(0, Math.min(30, Math.round((rmsdB + 2) * 2.5f))), new byte[0]);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                listening = false;
                listener.onError(toSpeechError(error));
            }

            @Override
            public void onResults(Bundle results) {
                listening = false;
                ArrayList<String> texts = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts == null || texts.isEmpty()) {
                    listener.onError(toSpeechError(android.speech.SpeechRecognizer.ERROR_NO_MATCH));
                    return;
                }
                // Only one final text is reported, with isLast true. Partial results are dropped,
                // unlike the real SDK's series of onResult calls.
                listener.onResult(new RecognizerResult(format(texts.get(0))), true);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                // Passes Android's event type on with arg1 and arg2 fixed at 0, not the SDK's own
                // event codes.
                listener.onEvent(eventType, 0, 0, params);
            }
        });
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Only language is read here, with asr_ptt and result_type read in format. vad_bos,
        // vad_eos, accent and the other parameters are kept but change nothing, unlike in the real
        // SDK.
        String language = params.get(SpeechConstant.LANGUAGE);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language == null || language.equals("zh_cn") ? "zh-CN" : language.replace('_', '-'));
        system.startListening(i);
        listening = true;
        return ErrorCode.SUCCESS;
    }

    public boolean isListening() {
        return listening;
    }

    /** Stops taking audio; the result still comes. */
    public void stopListening() {
        if (system != null) system.stopListening();
    }

    /** Drops the session; nothing more is reported. */
    public void cancel() {
        listening = false;
        if (system != null) {
            system.cancel();
            system.destroy();
            system = null;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private String format(String text) {
        if ("0".equals(params.get(SpeechConstant.ASR_PTT))) text = text.replaceAll("\\p{P}", "");
        if ("plain".equals(params.get(SpeechConstant.RESULT_TYPE))) return text;
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (Exception e) {
            return text;
        }
    }

    private static SpeechError toSpeechError(int error) {
        switch (error) {
            case android.speech.SpeechRecognizer.ERROR_NO_MATCH:
            case android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦");
            case android.speech.SpeechRecognizer.ERROR_NETWORK:
            case android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return new SpeechError(ErrorCode.ERROR_NETWORK_TIMEOUT, "网络连接超时");
            case android.speech.SpeechRecognizer.ERROR_AUDIO:
            case android.speech.SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "录音失败");
            default:
                return new SpeechError(ErrorCode.ERROR_UNKNOWN, "识别失败 (" + error + ")");
        }
    }
}
