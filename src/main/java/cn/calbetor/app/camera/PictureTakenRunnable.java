package cn.calbetor.app.camera;

final class PictureTakenRunnable extends SafeRunnable {
    final CameraBase base;
    String tag;
    private PictureTakenRunnable(CameraBase _base) {
        super(_base, (byte) 0);
        base = _base;
    }

    PictureTakenRunnable(CameraBase _base, byte b) {
        this(_base);
    }

    @Override
    public final void run() {
    	// runSafely sends any exception to base.onCatchException instead of throwing it.
    	base.modulePictureTaken.runSafely();
    }
}
