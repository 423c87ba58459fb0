package cn.calbetor.app.camera;

/**
 * 执行 CameraBase.subDestroyCamera;
 */
final class DestroyCameraRunnable extends SafeRunnable {
    final CameraBase base;
    private DestroyCameraRunnable(CameraBase _base) {
        super(_base, (byte) 0);
        base = _base;
    }

    DestroyCameraRunnable(CameraBase _base, byte b) {
        this(_base);
    }

    /**
     * When called through runSafely, exceptions from subDestroyCamera reach base.onCatchException.
     */
    public final void run() {
        base.subDestroyCamera();
    }
}
