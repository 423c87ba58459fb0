/*
 * Holds the actions behind chat message menu items. Each is a Func1<Int> whose run receives the
 * chosen item index and ignores it. The actions open or download an attachment, or forward,
 * revoke, copy, resend or cancel a message. They delegate to the api, SendMsg and the share-select
 * screen.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import com.belnetia.teamin.actvity._ShareSelectActivity
import com.belnetia.teamin.model.DownloadFid
import com.belnetia.teamin.model.MsgAttach
import com.belnetia.teamin.model.SendMsg
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.zz_msg
import rxaa.df.Clip
import rxaa.df.Func1
import rxaa.df.df
import java.io.File

/** 聊天消息的菜单项 (长按/点击消息弹出的 DialogList) */

/** 用系统应用打开附件 */
class OpenAttach(val cont: Context, val file: File) : Func1<Int> {
    override fun run(it: Int) {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
        try {
            cont.startActivity(intent)
        } catch (e: Exception) {
            df.msg("没有可以打开此文件的应用")
        }
    }
}

/** 下载附件, 下载后打开 */
class DownloadAttach(val msgAt: MsgAttach, val msg: zz_msg) : Func1<Int> {
    override fun run(it: Int) {
        // Uses the topmost activity on df.actStack as the context; with no activity it does
        // nothing.
        val cont = df.actStack.lastOrNull() ?: return
        // Once downloaded, the file is opened through OpenAttach with the same activity.
        DownloadFid(msg.fid).activity(cont).downFile(msgAt.getMenu(msg.fid)) { f -> OpenAttach(cont, f).run(0) }
    }
}

/** 转发消息: 选择转发对象 */
class ForwardMsg(val cont: Context, val msg: zz_msg) : Func1<Int> {
    override fun run(it: Int) {
        cont.startActivity(cont._ShareSelectActivity(msg.contentText, msg))
    }
}

/**
 * Forwarding an attachment uses the same action as forwarding a message.
 */
typealias ForwardAttach = ForwardMsg

/** 撤销已发送的消息 */
class RevokeMsg(val msg: zz_msg) : Func1<Int> {
    override fun run(it: Int) {
        // msg.cancel() runs only in the callback given to async, so the local message changes only
        // when that callback fires.
        api.msgCancel(msg._id).msg(true).async { msg.cancel() }
    }
}

/**
 * Revoking an attachment uses the same action as revoking a message.
 */
typealias RevokeAttach = RevokeMsg

class CopyMsg(val msg: zz_msg, val cont: Context) : Func1<Int> {
    override fun run(it: Int) {
        Clip.copy(msg.contentText, cont)
        df.msg("已复制到粘贴板")
    }
}

/** 重新发送未发出的消息 */
class ResendMsg(val msg: zz_msg) : Func1<Int> {
    override fun run(it: Int) {
        SendMsg.reSend(msg)
    }
}

/** 撤销未发出的消息 (删除本地消息) */
class RevokeSendingMsg(val msg: zz_msg) : Func1<Int> {
    override fun run(it: Int) {
        SendMsg.cancel(msg)
    }
}
