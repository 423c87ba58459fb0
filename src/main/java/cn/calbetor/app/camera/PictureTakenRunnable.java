/*
 * Runs base.modulePictureTaken through its runSafely, so an exception there goes to the base's
 * handler.
 */
package cn.calbetor.app.camera;

final class PictureTakenRunnable extends SafeRunnable {
    final CameraBase base;
    String tag;
    PictureTakenRunnable(CameraBase _base) {
        super(_base);
        base = _base;
    }

    @Override
    public final void run() {
    	base.modulePictureTaken.runSafely();
    }
}
