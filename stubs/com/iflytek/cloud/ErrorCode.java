// Stands in for the iFlytek speech SDK's error codes (com.iflytek.cloud.ErrorCode): the ones the
// stand-in engines report.
package com.iflytek.cloud;

public final class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int MSP_ERROR_NO_DATA = 10118;
    public static final int ERROR_NETWORK_TIMEOUT = 20002;
    public static final int ERROR_AUDIO_RECORD = 20006;
    public static final int ERROR_EMPTY_UTTERANCE = 20009;
    public static final int ERROR_UNKNOWN = 20999;

    private ErrorCode() {
    }
}
