/*
 * A shutter callback whose silent flag decides whether TakePictureRunnable passes it to
 * takePicture; onShutter itself does nothing.
 */
package cn.calbetor.app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

final class ShutterSoundListener implements Camera.ShutterCallback {
    final CameraBase base;
    boolean silent = false;

    ShutterSoundListener(CameraBase _base) {
        base = _base;
    }

    /**
     * Sets silent when the ringer stream volume is 0, in which case the picture is taken with a
     * null shutter callback; call it before shooting to get a current value.
     */
    public final void updateSilent() {
        final AudioManager am = (AudioManager)base.getSystemService(Context.AUDIO_SERVICE);
        silent = am.getStreamVolume(AudioManager.STREAM_RING) == 0;
    }

    /*do nothing*/
    @Override
    public final void onShutter() {

    }
}
