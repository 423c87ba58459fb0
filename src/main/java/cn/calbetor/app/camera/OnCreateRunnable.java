/*
 * A Runnable that forwards to CameraBase.base_onCreate, so the creation work can be posted as a
 * task.
 */
package cn.calbetor.app.camera;

final class OnCreateRunnable implements Runnable {
    final CameraBase base;

    OnCreateRunnable(CameraBase _base) {
        base = _base;
    }

    @Override
    public final void run() {
        base.base_onCreate();
    }
}
