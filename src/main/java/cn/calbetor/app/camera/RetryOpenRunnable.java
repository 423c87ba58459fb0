/*
 * The delayed retry step for OpenCameraTask; it calls run rather than runSafely, so the retry
 * count keeps climbing, and exceptions still go to the base.
 */
package cn.calbetor.app.camera;

final class RetryOpenRunnable implements Runnable {
    final OpenCameraTask owner;
    RetryOpenRunnable(OpenCameraTask _owner) {
        owner = _owner;
    }

    @Override
    public final void run() {
        try {
            owner.run();
        }
        catch(Exception e) {
            owner.base.onCatchException(e);
        }
    }
}
