/*
 * The task form of CameraBase.safeStartPreview, so starting the preview can be queued and its
 * exceptions routed to the base.
 */
package cn.calbetor.app.camera;

final class StartPreviewRunnable extends SafeRunnable {
    final CameraBase base;
    StartPreviewRunnable(CameraBase _base) {
        super(_base);
        base = _base;
    }

    @Override
    public final void run() {
        base.safeStartPreview();
    }
}
