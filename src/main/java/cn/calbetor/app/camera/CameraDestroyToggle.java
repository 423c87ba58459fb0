/*
 * When its three-flag listener is notified with true, it runs the base's camera-destroy module
 * through its exception-guarded runSafely.
 */
package cn.calbetor.app.camera;

final class CameraDestroyToggle extends ThreeFlagsModule {
    final CameraBase base;

    CameraDestroyToggle(CameraBase _base) {
        base = _base;
    }

    @Override
    public final void onOnOff(boolean allOff) {
        if(allOff) {
            base.moduleDestroyCamera.runSafely();
        }
    }
}
