/*
 * Saves bitmaps as JPEG files named by a random UUID and uploads them by that UUID, reporting
 * progress through the core's backUpload callback. savePicture picks a path with getPictureFile in
 * create mode. uploadPicture finds the file again in find mode, which also falls back when the
 * external copy is absent.
 */
package cn.calbetor.app.camera;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.calbetor.app.AppCore;
import cn.calbetor.ctrl.remember.StorageUtils;
import cn.calbetor.module.util.IoUtils;
import cn.calbetor.module.util.NetworkUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public final class PictureUtil {
    /**
     * With find true, a missing external file falls back to the cache location, so a picture saved
     * in either place is found. With find false, the external path is kept whenever it is
     * non-null, since the file is about to be written.
     */
    public static File getPictureFile(AppCore core, String uuid, boolean find) {
        File rtFile = null;
        String dir;

        if(find) {
            dir = core.rememberStore.pictureDir;
            if(TextUtils.isEmpty(dir) == false) {
                rtFile = StorageUtils.getExternalFile(dir, uuid);
            }

            if(rtFile == null || rtFile.exists() == false) {
                rtFile = StorageUtils.getCacheFile(core.application, "PIC_PATH", uuid);
            }
        }
        else {
            dir = core.rememberStore.pictureDir;
            if(TextUtils.isEmpty(dir) == false) {
                rtFile = StorageUtils.getExternalFile(dir, uuid);
            }

            if(rtFile == null) {
                rtFile = StorageUtils.getCacheFile(core.application, "PIC_PATH", uuid);
            }
        }

        return rtFile;
    }

    public static String savePicture(AppCore core, Bitmap picture) {
        String saveUUID;

        OutputStream out = null;
        File saveFile;

        // The do/while(false) block lets each failed check break straight to the return with
        // saveUUID set to null.
        do {
            if(picture == null) {
                saveUUID = null;
                break;
            }

            // The upper-cased UUID string is both the file name and the key later passed to
            // uploadPicture.
            saveUUID = UUID.randomUUID().toString().toUpperCase();
            saveFile = getPictureFile(core, saveUUID, false);
            if(saveFile == null) {
                saveUUID = null;
                break;
            }

            if (saveFile.exists()) {
                saveFile.delete();
            }

            // If the delete failed, this second check sends control to the else branch, which
            // returns null instead of overwriting.
            if (saveFile.exists() == false) {
                boolean ok = true;
                try {
                    out = new FileOutputStream(saveFile);
                    // The buffered wrapper replaces out, so the close in finally closes the buffer
                    // and, through it, the file stream.
                    out = new BufferedOutputStream(out);
                    int quality = NetworkUtil.getNetworkType(core.application) == 1 ? 95 : 90;//根据网络类型调整图片大小！
                    picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    out.flush();
                } catch (FileNotFoundException e) {
                    saveUUID = null;
                    ok = false;
                } catch (IOException e) {
                    saveUUID = null;
                    ok = false;
                } finally {
                    IoUtils.close(out);
                }

                if(ok == false) {
                    saveUUID = null;
                }
            }
            else {
                saveUUID = null;
            }
        } while (false);

        return saveUUID;
    }

    // 回调状态：0 开始上传，1 完成，2 失败
    public static void uploadPicture(final AppCore core, final String uuid, final long time) {
        // In local-only mode nothing is checked or sent; the callback gets error 0 and status 1,
        // as if the upload had completed.
        if(core.rememberStore.localOnly) {
            // 不上传，直接回调完成
            if(core.backUpload != null) {
                core.backUpload.onBack(0, "", uuid, 1);
            }
        }
        else {
            String errorMsg;
            int errorNo;

            // Checks run in order, and the first failure decides errorNo: an empty uuid gives 9,
            // no connection gives 5, and a missing file gives 9; later checks are skipped once
            // canDo is false.
            boolean canDo = true;
            if(TextUtils.isEmpty(uuid)) {
                canDo = false;
                errorNo = 9;
                errorMsg = "uuid为空!";
            }
            else {
                errorNo = 0;
                errorMsg = "";
            }

            if(canDo) {
                if(NetworkUtil.isConnected(core.application) == false) {
                    canDo = false;
                    errorNo = 5;
                    errorMsg = "无网络连接!";
                }
            }

            File uploadFile = null;
            if(canDo) {
                uploadFile = getPictureFile(core, uuid, true);

                if(uploadFile == null || uploadFile.exists() == false) {
                    canDo = false;
                    uploadFile = null;
                    errorNo = 9;
                    errorMsg = "无法找到文件!";
                }
            }

            // Status 0 is reported before the request; the final status arrives later through
            // UploadCallback with the same uuid.
            if(canDo) {
                if(core.backUpload != null) {
                    core.backUpload.onBack(0, errorMsg, uuid, 0);
                }

                core.httpController.uploadPicture(uuid, time, uploadFile, new UploadCallback(core, uuid));
            }
            else {
                // A failed check reports status 2 and never reaches the HTTP controller.
                if(core.backUpload != null) {
                    core.backUpload.onBack(errorNo, errorMsg, uuid, 2);
                }
            }
        }
    }
}
