/*
 * Finishes the CameraBase activity, reached through the owning busy-dialog runnable, when the
 * dialog is dismissed without a button.
 */
package cn.calbetor.app.camera;

import android.content.DialogInterface;

final class BusyDialogCancelListener implements DialogInterface.OnCancelListener {
    final BusyDialogRunnable owner;

    BusyDialogCancelListener(BusyDialogRunnable _owner) {
        owner = _owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.base.finish();
    }
}
