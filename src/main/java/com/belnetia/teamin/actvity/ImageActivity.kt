/*
 * Shows an image message full screen. startOne hands the zz_msg to the new activity through an
 * intent parameter, and onCreateEx shows it in the zoomable TouchImageView. The image comes from
 * the message's local path when that file exists, and otherwise from the file cached under its
 * fid, which is downloaded first if needed.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.TouchImageView
import com.belnetia.teamin.model.DownloadFid
import com.belnetia.teamin.model.zz_msg
import com.pelsazo.zzb.R
import rxaa.df.ActivityEx
import rxaa.df.Pic
import java.io.File

/**
 * 查看图片消息的大图: 未发送的用本地文件, 已发送的先下载
 */
class ImageActivity : ActCompat() {

    var msg = zz_msg()

    val imagePic by bind { find<TouchImageView>(R.id.imagePic) }

    override fun onCreateEx() {
        setContentView(R.layout.activity_image)
        renderAll()
        // When the message content yields no picture, the view stays empty.
        val pic = msg.getContentPic() ?: return
        val local = File(pic.path)
        if (pic.path.isNotEmpty() && local.exists()) Pic.showBigPic(local, imagePic)
        else DownloadFid(msg.fid).activity(this).downFile(DownloadFid.fidMenu(msg.fid)) { f -> Pic.showBigPic(f, imagePic) }
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
    }

    companion object {
        fun startOne(cont: Context, msg: zz_msg) {
            val intent = Intent(cont, ImageActivity::class.java)
            ActivityEx.addIntentPara(intent) { (it as ImageActivity).msg = msg }
            cont.startActivity(intent)
        }
    }
}
