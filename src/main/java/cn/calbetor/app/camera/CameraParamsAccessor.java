/*
 * Reads and writes the parameters of the camera held in the CameraBase's mCamera field.
 */
package cn.calbetor.app.camera;

import android.hardware.Camera;

/**
 * 访问Camera的Parameters：相机为空时返回null，设置失败时忽略异常。
 */
public final class CameraParamsAccessor {
    final CameraBase base;

    public CameraParamsAccessor(CameraBase _base) {
        base = _base;
    }

    public final Camera.Parameters getParameters() {
        Camera.Parameters rt;
        if(base.mCamera != null) {
            rt = base.mCamera.getParameters();
        }
        else {
            rt = null;
        }

        return rt;
    }

    /**
     * No null check is done here: with no camera, the call throws and is swallowed like a rejected
     * setting, so the caller gets no signal either way.
     */
    public final void setParameters(Camera.Parameters params) {
        try {
            base.mCamera.setParameters(params);
        }
        catch(Exception _e){
        }
    }
}
