/*
 * Opens the camera and then hands control to subCreateCamera, even when every attempt failed and
 * mCamera is still null.
 */
package cn.calbetor.app.camera;

import android.hardware.Camera;

/**
 * 打开Camera，失败时每200ms重试（最多20次），之后执行 CameraBase.subCreateCamera；
 */
final class OpenCameraTask extends SafeRunnable {
    private int retryCount;
    private Runnable retryRunnable = new RetryOpenRunnable(this);
    final CameraBase base;
    OpenCameraTask(CameraBase _base) {
        super(_base);
        base = _base;
    }

    @Override
    public final void runSafely() {
        // Gives each fresh start a full retry budget; delayed retries call run directly and skip
        // this reset.
        retryCount = 0;
        super.runSafely();
    }

    @Override
    public final void run() {
        try {
            base.mCamera = Camera.open();
        }
        catch(Exception _e) {
        }

        // Counts 0 to 19 pass the post-increment check, so up to 20 retries follow the first
        // attempt before creation goes ahead.
        if(base.mCamera == null && (retryCount++) < 20) {
            base.handler.postDelayed(retryRunnable, 200);
        }
        else {
            base.subCreateCamera();
        }
    }
}
