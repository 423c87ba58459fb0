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
    static AppCore core;

    public CameraLayout drWindow;
    private CameraPanelAnimator animator;
    private CameraSizeSelector sizeSelector;
    private CameraParamsAccessor params;
    private Bitmap picture;

    // 宿主调用: 用给定的 AppCore 打开拍照界面
    public static void start(Context context, AppCore appCore) {
        core = appCore;
        Intent intent = new Intent(context, OcrActivityCamera.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void base_onCreate() {
        drWindow = new CameraLayout(this);
        setContentView(drWindow.getRootLayout());
        animator = new CameraPanelAnimator(this);
        sizeSelector = new CameraSizeSelector(this);
        params = new CameraParamsAccessor(this);
        drWindow.getPreviewSurface().getHolder().addCallback(this);
        drWindow.getPreviewSurface().setOnTouchListener(this);
        drWindow.getTakeButton().setOnClickListener(this);
        drWindow.getCloseButton().setOnClickListener(this);
        drWindow.getPictureButton().setOnClickListener(this);
        drWindow.getOkButton().setOnClickListener(this);
        drWindow.getNextLabel().setOnClickListener(this);
        drWindow.getRetakeButton().setOnClickListener(this);
        core.cameraController.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        core.cameraController.stop();
        if (drWindow != null) {
            drWindow.getPreviewImage().setImageDrawable(null);
            drWindow.recycleBitmaps();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == drWindow.getTakeButton()) {
            animator.playShutterFlash();
            takePicture();
        } else if (v == drWindow.getCloseButton()) {
            base_onBack();
        } else if (v == drWindow.getPictureButton()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        } else if (v == drWindow.getOkButton()) {
            saveAndUpload();
            finish();
        } else if (v == drWindow.getNextLabel()) {
            saveAndUpload();
            animator.showCamera();
            startPreview();
        } else if (v == drWindow.getRetakeButton()) {
            picture = null;
            animator.showCamera();
            startPreview();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mCamera != null) {
            final FocusImageView focusView = drWindow.getFocusView();
            focusView.startFocus(event.getX(), event.getY());
            try {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focusView.focuseSuccess();
                    }
                });
            } catch (RuntimeException e) {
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
            sizeSelector.configure(p, Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
            params.setParameters(p);
        }
        super.subCreateCamera();
    }

    @Override
    protected void subPictureTaken(byte[] data) {
        showPicture(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
            return null;
        } finally {
            cn.calbetor.module.util.IoUtils.close(in);
        }
    }

    // 显示拍到的图片, 等待确认
    private void showPicture(Bitmap bitmap) {
        picture = bitmap;
        if (bitmap == null) {
            animator.showCameraInstant();
            startPreview();
            return;
        }
        drWindow.getPreviewImage().setImageBitmap(bitmap);
        animator.showConfirm();
    }

    // 保存当前图片, 上传, 并登记拍摄位置
    private void saveAndUpload() {
        String uuid = PictureUtil.savePicture(core, picture);
        picture = null;
        if (uuid != null) {
            long time = System.currentTimeMillis() / 1000;
            core.cameraController.addCard(uuid, time);
            core.cameraController.start();
            PictureUtil.uploadPicture(core, uuid, time);
        }
    }
}
