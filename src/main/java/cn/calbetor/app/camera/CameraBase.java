/*
 * Ties the camera to both the activity lifecycle and the preview surface. Lifecycle and surface
 * callbacks only set flags on muCreateCamera and muDestroyCamera, while the camera work runs in
 * the SafeRunnable modules through runSafely. subCreateCamera and subDestroyCamera keep mCamera,
 * flag 2 and the preview in step, and safeStartPreview is the one place the preview is attached to
 * the surface. Picture bytes go from onPictureTaken through pictureData to subPictureTaken, on the
 * handler's thread.
 */
package cn.calbetor.app.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Camera activity base. The camera opens when the activity is resumed and the preview surface
 * exists (muCreateCamera flags 0 and 1), and is released when either goes away once it is open
 * (muDestroyCamera flags 0 and 2). Subclasses build the screen in base_onCreate, add this as the
 * preview surface's callback and get each JPEG in subPictureTaken.
 */
public abstract class CameraBase extends Activity implements Camera.PictureCallback, SurfaceHolder.Callback {
    /**
     * Null whenever no camera is open. subDestroyCamera clears it before releasing, so readers
     * never get a camera that is being released.
     */
    public Camera mCamera;
    final Handler handler = new Handler();
    final ShutterSoundListener camSound = new ShutterSoundListener(this);
    final CameraCreateToggle muCreateCamera = new CameraCreateToggle(this);
    final CameraDestroyToggle muDestroyCamera = new CameraDestroyToggle(this);
    final SafeRunnable moduleCreateCamera = new OpenCameraTask(this);
    final SafeRunnable moduleDestroyCamera = new DestroyCameraRunnable(this);
    final SafeRunnable moduleStartPreview = new StartPreviewRunnable(this);
    final SafeRunnable moduleTakePicture = new TakePictureRunnable(this);
    final SafeRunnable modulePictureTaken = new SafeRunnable(this) {
        @Override
        public void run() {
            subPictureTaken(pictureData);
        }
    };
    private SurfaceHolder previewHolder;
    /**
     * Written by onPictureTaken just before PictureTakenRunnable is posted, and read later when
     * modulePictureTaken runs.
     */
    private byte[] pictureData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OnCreateRunnable is posted, not run here, so it starts only after onCreate has returned.
        handler.post(new OnCreateRunnable(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        camSound.updateSilent();
        muCreateCamera.setFlag0(true);
    }

    @Override
    protected void onPause() {
        muCreateCamera.setFlag0(false);
        muDestroyCamera.setFlag0(true);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        handler.post(new OnBackRunnable(this));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        previewHolder = holder;
        muCreateCamera.setFlag1(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the holder is refreshed; a size or format change does not restart the preview.
        previewHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so safeStartPreview skips a surface that is gone.
        previewHolder = null;
        muCreateCamera.setFlag1(false);
        muDestroyCamera.setFlag0(true);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        pictureData = data;
        handler.post(new PictureTakenRunnable(this));
    }

    /** 拍照 (铃声静音时不带快门回调) */
    protected void takePicture() {
        // The ringer state is read again for every shot, not only in onResume, because it can
        // change while the screen is open.
        camSound.updateSilent();
        moduleTakePicture.runSafely();
    }

    /** 重新开始预览 (拍照后预览会停止) */
    protected void startPreview() {
        moduleStartPreview.runSafely();
    }

    protected abstract void base_onCreate();

    protected abstract void subPictureTaken(byte[] data);

    protected void base_onBack() {
        finish();
    }

    protected void onCatchException(Exception e) {
        // The tag is the runtime class name, so each subclass logs under its own name unless it
        // overrides this.
        Log.e(getClass().getSimpleName(), "camera", e);
    }

    // OpenCameraTask 打开相机之后 (mCamera 可能为 null)
    protected void subCreateCamera() {
        if (mCamera == null) {
            // No camera was obtained, so flag 2 stays off and no preview is started.
            handler.post(new BusyDialogRunnable(this));
            return;
        }
        // Flag 2 is raised only once a camera exists, so muDestroyCamera never acts on a camera
        // that was never opened.
        muDestroyCamera.setFlag2(true);
        moduleStartPreview.runSafely();
    }

    protected void subDestroyCamera() {
        // The field is cleared before stopPreview and release, and flag 2 drops with it. A second
        // call finds null and only clears the flag again.
        Camera camera = mCamera;
        mCamera = null;
        muDestroyCamera.setFlag2(false);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
    }

    void safeStartPreview() {
        // Needs both an open camera and a live surface; otherwise it returns without starting
        // anything.
        if (mCamera != null && previewHolder != null) {
            try {
                mCamera.setPreviewDisplay(previewHolder);
            } catch (IOException e) {
                // If the surface can't be attached, the preview is not started and the error goes
                // to onCatchException.
                onCatchException(e);
                return;
            }
            mCamera.startPreview();
        }
    }
}
