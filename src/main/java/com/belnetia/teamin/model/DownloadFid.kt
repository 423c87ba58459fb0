/*
 * Resolves a server file id to a cache file under df.fileDir/fid and fetches it only when it is
 * missing. downFile calls back at once for an existing file. Otherwise it requests base64 content
 * through api.fileGet, writes the decoded bytes to the file and then calls back.
 */
package com.belnetia.teamin.model

import android.content.Context
import android.util.Base64
import android.widget.ImageView
import com.belnetia.teamin.util.AudioUtil
import rxaa.df.df
import java.io.File

/**
 * 按文件id(fid)下载服务器文件到本地, 已下载则直接使用
 */
class DownloadFid(val fid: String) {

    private var act: Context? = null

    fun activity(cont: Context): DownloadFid {
        act = cont
        return this
    }

    /** 下载语音并播放 */
    fun downSound(iv: ImageView) {
        downFile(fidMenu(fid)) { AudioUtil.getInstence().startPlaying(iv, it.toString(), null) }
    }

    /** 下载到 file (已存在则直接使用), 然后回调 */
    fun downFile(file: File, f: (File) -> Unit) {
        if (file.exists()) {
            f(file)
            return
        }
        val req = api.fileGet(fid, 0).msg(true)
        // A Context is attached only if activity was called first.
        act?.let { req.activity(it) }
        req.async {
            // When the status is not 1 or dat is null, the callback is never invoked.
            if (it.status == 1 && it.dat != null) {
                file.writeBytes(Base64.decode(it.dat, Base64.DEFAULT))
                f(file)
            }
        }
    }

    companion object {
        /** fid 对应的本地文件 */
        @JvmStatic
        fun fidMenu(fid: String): File {
            val dir = File(df.fileDir, "fid")
            dir.mkdirs()
            return File(dir, fid)
        }
    }
}
