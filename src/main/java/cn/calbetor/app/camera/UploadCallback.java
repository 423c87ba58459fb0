/*
 * Passes the HTTP error number and message on to backUpload for one picture uuid. The response
 * object itself is not read, and nothing is reported when backUpload is unset.
 */
package cn.calbetor.app.camera;

import cn.calbetor.app.AppCore;
import cn.calbetor.ctrl.http.HttpCallback;
import cn.calbetor.ctrl.module.RpBase;

final class UploadCallback implements HttpCallback {
    final AppCore owner;
    final String uuid;
    UploadCallback(AppCore _owner, String _uuid) {
        owner = _owner;
        uuid = _uuid;
    }

    @Override
    public final void onHttpBack(RpBase respond, int errorNo, String errorMsg) {
        if(owner.backUpload != null) {
            // 成功为1，失败为2
            int uploadStatus = errorNo == 0 ? 1 : 2;
            owner.backUpload.onBack(errorNo, errorMsg, uuid, uploadStatus);
        }
    }
}
