/*
 * Because it extends SafeRunnable, starting it through runSafely routes any exception from
 * subDestroyCamera to the base's onCatchException.
 */
package cn.calbetor.app.camera;

/**
 * 执行 CameraBase.subDestroyCamera;
 */
final class DestroyCameraRunnable extends SafeRunnable {
    final CameraBase base;
    DestroyCameraRunnable(CameraBase _base) {
        super(_base);
        base = _base;
    }

    public final void run() {
        base.subDestroyCamera();
    }
}
