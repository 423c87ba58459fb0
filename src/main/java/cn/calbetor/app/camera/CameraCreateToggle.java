/*
 * When its four-flag listener is notified with true, it clears flag 0 of base.muDestroyCamera and
 * then runs the camera-creation module through runSafely.
 */
package cn.calbetor.app.camera;

final class CameraCreateToggle extends FourFlagsModule {
    final CameraBase base;

    CameraCreateToggle(CameraBase _base) {
        base = _base;
    }

    @Override
    public final void onOnOff(boolean allOn) {
        if(allOn) {
            base.muDestroyCamera.setFlag0(false);
            base.moduleCreateCamera.runSafely();
        }
    }
}
