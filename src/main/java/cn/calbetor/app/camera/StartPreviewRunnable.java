package cn.calbetor.app.camera;

final class StartPreviewRunnable extends SafeRunnable {
    final CameraBase base;
    private StartPreviewRunnable(CameraBase _base) {
        super(_base, (byte) 0);
        base = _base;
    }

    StartPreviewRunnable(CameraBase _base, byte b) {
        this(_base);
    }

    @Override
    public final void run() {
        // When called through runSafely, exceptions from safeStartPreview reach
        // base.onCatchException.
        base.safeStartPreview();
    }
}
