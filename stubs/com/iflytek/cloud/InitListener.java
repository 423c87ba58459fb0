// Stands in for the iFlytek speech SDK's engine-ready callback (com.iflytek.cloud.InitListener).
package com.iflytek.cloud;

public interface InitListener {
    /** code 0 (ErrorCode.SUCCESS): the engine is ready. */
    void onInit(int code);
}
