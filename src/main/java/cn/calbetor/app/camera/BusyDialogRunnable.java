/*
 * Shows a warning dialog saying the camera is in use, with CameraBase as its context; both OK and
 * cancel finish that activity.
 */
package cn.calbetor.app.camera;

import android.app.AlertDialog;

final class BusyDialogRunnable implements Runnable {
    final CameraBase base;

    BusyDialogRunnable(CameraBase _base) {
        base = _base;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(base).setTitle("警告").setMessage("相机被占用").setPositiveButton(android.R.string.ok, new BusyDialogOkListener(this)).setOnCancelListener(new BusyDialogCancelListener(this)).show();
    }
}
