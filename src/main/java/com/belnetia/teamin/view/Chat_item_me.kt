/*
 * Binds one chat message to a bubble view built from an inflated layout. initData fills the sender
 * name and icon from cfg.peopleMap, the text, an optional voice marker, a scaled-down picture and
 * a send-state label. The state depends on whether the message has a server _id and whether
 * MsgSendTask.postTask still holds its mid.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnetia.teamin.model.DownloadFid
import com.belnetia.teamin.model.MsgSendTask
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_msg
import com.pelsazo.zzb.R
import rxaa.df.ViewEx
import rxaa.df.gone
import rxaa.df.show
import java.io.File

/**
 * 聊天的一条消息 (气泡): 头像, 发送人, 内容, 发送状态
 */
class Chat_item_me(context: Context, view: View) : ViewEx(context) {

    val imageIcon: ImageView by bind { find<ImageView>(R.id.imageIcon) }
    val textName: TextView by bind { find<TextView>(R.id.textName) }
    val approve_content_continer: LinearLayout by bind { find<LinearLayout>(R.id.approve_content_continer) }
    val textViewContent: TextView by bind { find<TextView>(R.id.textViewContent) }
    val imagePic: ImageView by bind { find<ImageView>(R.id.imagePic) }
    /**
     * Typed nullable so that initData skips the voice marker when it is absent.
     */
    val imageSound: ImageView? by bind { find<ImageView>(R.id.imageSound) }
    val textViewState: TextView by bind { find<TextView>(R.id.textViewState) }

    init {
        setContentView(view)
        renderAll()
    }

    fun initData(m: zz_msg) {
        // An unknown sender leaves the name empty and passes null to setUserIcon.
        val people = cfg.peopleMap[m.sender]
        textName.text = people?.name ?: ""
        cfg.setUserIcon(people, imageIcon)

        textViewContent.text = m.contentText
        imageSound?.let { if (m.type == MsgType.voice) it.show else it.gone }

        // 图片: 本地文件(未发送)或已下载的文件
        imagePic.gone
        // The picture is hidden first so a reused bubble doesn't keep an earlier one. It is shown
        // only when a file exists and decodes.
        m.getContentPic()?.let { pic ->
            val file = if (pic.path.isNotEmpty()) File(pic.path) else DownloadFid.fidMenu(m.fid)
            if (file.exists()) {
                val opt = BitmapFactory.Options()
                // Decodes at a quarter of each dimension, so a 2000x1600 image becomes 500x400,
                // which saves memory in the list.
                opt.inSampleSize = 4
                BitmapFactory.decodeFile(file.absolutePath, opt)?.let {
                    imagePic.setImageBitmap(it)
                    imagePic.show
                }
            }
        }

        // 没有服务器 id 的消息: 在发送队列中为发送中, 否则为发送失败
        textViewState.text = if (m._id.isNotEmpty() || m.type == MsgType.sys) ""
        else if (MsgSendTask.postTask.get(m.mid) != null) "发送中"
        else "发送失败"
        // An empty state, for sent or system messages, hides the label.
        if (textViewState.text.isEmpty()) textViewState.gone else textViewState.show
    }
}
