/*
 * Takes a picture only when a camera is open, with base as the JPEG callback, no raw callback, and
 * the shutter callback left null when the ringer is silent.
 */
package cn.calbetor.app.camera;

final class TakePictureRunnable extends SafeRunnable {
    final CameraBase base;
    TakePictureRunnable(CameraBase _base) {
        super(_base);
        base = _base;
    }

    @Override
    public final void run() {
        if(base.mCamera != null) {
            base.mCamera.takePicture(base.camSound.silent ? null : base.camSound, null, base);
        }
    }
}
