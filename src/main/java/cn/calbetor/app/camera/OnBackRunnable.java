/*
 * A Runnable that forwards to CameraBase.base_onBack, so the back handling can be posted as a
 * task.
 */
package cn.calbetor.app.camera;

final class OnBackRunnable implements Runnable {
    final CameraBase base;

    OnBackRunnable(CameraBase _base) {
        base = _base;
    }

    @Override
    public final void run() {
        base.base_onBack();
    }
}
