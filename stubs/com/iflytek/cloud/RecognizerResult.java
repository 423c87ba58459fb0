// Stands in for the iFlytek speech SDK's dictation result (com.iflytek.cloud.RecognizerResult).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String result;

    public RecognizerResult(String result) {
        this.result = result;
    }

    /** The JSON of the SDK ({"sn","ls","ws":[{"cw":[{"w": word}]}]}), or the text for result_type "plain". */
    public String getResultString() {
        return result;
    }
}
