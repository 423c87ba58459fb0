/*
 * Card capture screen built on CameraBase. A shot arrives through subPictureTaken and a gallery
 * image through onActivityResult, and both go to showPicture. showPicture shows the confirm panel,
 * or returns to a live preview when the bitmap is null. saveAndUpload stores the confirmed image
 * through PictureUtil, registers it with core.cameraController and starts its upload.
 * subCreateCamera sets the camera parameters before CameraBase starts the preview.
 */
package cn.calbetor.uploadSdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import cn.calbetor.app.AppCore;
import cn.calbetor.app.camera.CameraBase;
import cn.calbetor.app.camera.CameraLayout;
import cn.calbetor.app.camera.CameraPanelAnimator;
import cn.calbetor.app.camera.CameraParamsAccessor;
import cn.calbetor.app.camera.CameraSizeSelector;
import cn.calbetor.app.camera.PictureUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 名片拍照界面: 拍照或从图库选图, 确认后保存并上传 (完成: 结束拍照, 下一张: 继续拍).
 * 每张保存的名片交给 AppCore 上传, 并登记到位置上传.
 */
public class OcrActivityCamera extends CameraBase implements View.OnClickListener, View.OnTouchListener {
    private static final int REQUEST_PICK = 1;
    /**
     * Set by start and read by base_onCreate, onDestroy and saveAndUpload, so start must run
     * before the activity is created.
     */
    static AppCore core;

    public CameraLayout cameraLayout;
    private CameraPanelAnimator animator;
    private CameraSizeSelector sizeSelector;
    private CameraParamsAccessor params;
    private Bitmap picture;

    // 宿主调用: 用给定的 AppCore 打开拍照界面
    public static void start(Context context, AppCore appCore) {
        core = appCore;
        Intent intent = new Intent(context, OcrActivityCamera.class);
        // Android refuses to start an activity from a non-Activity context unless it opens a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void base_onCreate() {
        cameraLayout = new CameraLayout(this);
        setContentView(cameraLayout.getRootLayout());
        animator = new CameraPanelAnimator(this);
        sizeSelector = new CameraSizeSelector(this);
        params = new CameraParamsAccessor(this);
        // Registering this as the surface callback is what lets CameraBase react to surfaceCreated
        // and surfaceDestroyed.
        cameraLayout.getPreviewSurface().getHolder().addCallback(this);
        cameraLayout.getPreviewSurface().setOnTouchListener(this);
        cameraLayout.getTakeButton().setOnClickListener(this);
        cameraLayout.getCloseButton().setOnClickListener(this);
        cameraLayout.getPictureButton().setOnClickListener(this);
        cameraLayout.getOkButton().setOnClickListener(this);
        cameraLayout.getNextLabel().setOnClickListener(this);
        cameraLayout.getRetakeButton().setOnClickListener(this);
        core.cameraController.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        core.cameraController.stop();
        // cameraLayout is set only in base_onCreate, so it can still be null here;
        // cameraController.stop runs either way.
        if (cameraLayout != null) {
            cameraLayout.getPreviewImage().setImageDrawable(null);
            cameraLayout.recycleBitmaps();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cameraLayout.getTakeButton()) {
            animator.playShutterFlash();
            takePicture();
        } else if (v == cameraLayout.getCloseButton()) {
            base_onBack();
        } else if (v == cameraLayout.getPictureButton()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        } else if (v == cameraLayout.getOkButton()) {
            // Saves, then leaves. The Next branch also saves but stays; it and Retake both restart
            // the preview before the next shot.
            saveAndUpload();
            finish();
        } else if (v == cameraLayout.getNextLabel()) {
            saveAndUpload();
            animator.showCamera();
            startPreview();
        } else if (v == cameraLayout.getRetakeButton()) {
            picture = null;
            animator.showCamera();
            startPreview();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the first touch of a gesture starts focusing, and only while a camera is open.
        // Returning true claims every event of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mCamera != null) {
            final FocusImageView focusView = cameraLayout.getFocusView();
            focusView.startFocus(event.getX(), event.getY());
            try {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // The frame is hidden whether focusing succeeded or not.
                        focusView.focuseSuccess();
                    }
                });
            } catch (RuntimeException e) {
                // Camera.autoFocus throws when autofocus can't start. The frame is hidden so it
                // does not stay on screen.
                onCatchException(e);
                focusView.focuseSuccess();
            }
        }
        return true;
    }

    @Override
    protected void subCreateCamera() {
        Camera.Parameters p = params.getParameters();
        if (p != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The longer screen side is passed first: a 1080 x 1920 display gives 1920, 1080 in
            // either orientation.
            sizeSelector.configure(p, Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
            params.setParameters(p);
        }
        // Runs after the parameters are set, so the preview it starts already uses them.
        super.subCreateCamera();
    }

    @Override
    protected void subPictureTaken(byte[] data) {
        // BitmapFactory returns null for bytes it can't decode, and showPicture treats that as no
        // picture.
        showPicture(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a uri are ignored, and the current screen stays as
        // it is.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            showPicture(readImage(data.getData()));
        }
    }

    private Bitmap readImage(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing or unreadable uri yields null, the same as an image that can't be decoded.
            return null;
        } finally {
            cn.calbetor.module.util.IoUtils.close(in);
        }
    }

    // 显示拍到的图片, 等待确认
    private void showPicture(Bitmap bitmap) {
        picture = bitmap;
        // With no image, the screen goes straight back to a running preview and skips the confirm
        // panel.
        if (bitmap == null) {
            animator.showCameraInstant();
            startPreview();
            return;
        }
        cameraLayout.getPreviewImage().setImageBitmap(bitmap);
        animator.showConfirm();
    }

    // 保存当前图片, 上传, 并登记拍摄位置
    private void saveAndUpload() {
        String uuid = PictureUtil.savePicture(core, picture);
        // picture is cleared whether or not saving worked. A null uuid means nothing is registered
        // or uploaded.
        picture = null;
        if (uuid != null) {
            // Whole seconds, truncated: 5999 ms gives 5. addCard and uploadPicture get the same
            // value.
            long time = System.currentTimeMillis() / 1000;
            core.cameraController.addCard(uuid, time);
            core.cameraController.start();
            PictureUtil.uploadPicture(core, uuid, time);
        }
    }
}
