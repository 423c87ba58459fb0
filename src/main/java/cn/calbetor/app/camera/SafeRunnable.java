/*
 * Base for camera tasks: runSafely invokes run and passes any Exception to the base's
 * onCatchException instead of letting it propagate.
 */
package cn.calbetor.app.camera;

abstract class SafeRunnable implements Runnable {
    final CameraBase base;
    SafeRunnable(CameraBase _base) {
        base = _base;
    }

    public void runSafely() {
        try {
            run();
        }
        catch(Exception e) {
            base.onCatchException(e);
        }
    }
}
