/*
 * Finishes the CameraBase activity, reached through the owning busy-dialog runnable, when the OK
 * button is pressed, whatever button index arrives.
 */
package cn.calbetor.app.camera;

import android.content.DialogInterface;

final class BusyDialogOkListener implements DialogInterface.OnClickListener {
    final BusyDialogRunnable owner;

    BusyDialogOkListener(BusyDialogRunnable _owner) {
        owner = _owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.base.finish();
    }
}
