/*
 * Fills chat rows from zz_msg messages, hosted either in a ListView or in a LinearLayout on the
 * task info screen; both hosts share the wiring in chatRows. Each row is a Chat_list_item whose
 * showItem decides whether a time header appears and whether the bubble sits on the right (sent by
 * the current user) or the left. Taps and long presses go to companion functions, which open a
 * menu or an activity depending on the message type. Those functions take only a Context and a
 * message, so they also work without a row.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.baidu.mapapi.model.LatLng
import com.belnetia.teamin.actvity.ImageActivity
import com.belnetia.teamin.actvity._BaiduMapActivity
import com.belnetia.teamin.actvity._MsgDetailActivity
import com.belnetia.teamin.model.DownloadFid
import com.belnetia.teamin.model.MsgAttach
import com.belnetia.teamin.model.MsgMap
import com.belnetia.teamin.model.MsgPic
import com.belnetia.teamin.model.MsgSendTask
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.MsgVoice
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_msg

import com.pelsazo.zzb.R

import rxaa.df.Json
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.show
import rxaa.df.todayString
import android.widget.LinearLayout
import android.widget.ListView
import com.belnetia.teamin.actvity.TaskInfoActivity
import rxaa.df.ListViewEx

/**
 * 聊天消息列表
 */
fun ListView.toChat_list_itemList(cont: Context): ListViewEx<zz_msg> {
    // Only the host differs from toItem_todo_chatList; rendering and clicks come from chatRows.
    return chatRows(ListViewEx<zz_msg>(cont, this), cont)
}

/**
 * 任务详情中的讨论消息 (排在 LinearLayout 中)
 */
fun toItem_todo_chatList(container: LinearLayout, act: TaskInfoActivity): ListViewEx<zz_msg> {
    return chatRows(ListViewEx<zz_msg>(act, container), act)
}

/**
 * The callbacks read lve.get(index) when they run, so they always follow the current data.
 */
private fun chatRows(lve: ListViewEx<zz_msg>, cont: Context): ListViewEx<zz_msg> {
    // A new row stores its Chat_list_item in the view tag, and the casts below depend on that. A
    // recycled view is reused as it is. Passing lve.data lets showItem compare each message with
    // the one before it.
    lve.showItem = { index: Int, view: View? ->
        val v = view ?: Chat_list_item(cont).setViewToTag()
        try {
            (v.tag as Chat_list_item?)?.showItem(lve.get(index), index, lve.data)
        } catch (e: Throwable) {
            // A failure while filling one row is only logged, and the view is still returned, so
            // the list keeps drawing.
            df.logException(e)
        }
        v
    }
    lve.onItemClick = { index: Int, view: View ->
        (view.tag as Chat_list_item?)?.click(lve.get(index), index)
    }
    // If the tag holds no Chat_list_item, this returns false and the long press stays unhandled.
    lve.onItemLongClick = { index: Int, view: View ->
        (view.tag as Chat_list_item?)?.longClick(lve.get(index)) ?: false
    }
    return lve
}

/**
 * A caller can pass an already inflated view; otherwise the chat_list_item layout is inflated.
 */
class Chat_list_item(context: Context, view: View? = null) : ViewEx(context) {

    val tv_time by bind { find(R.id.tv_time) as TextView }
    /**
     * Both sides use the same Chat_item_me type over different subviews, and each message shows
     * only one of them.
     */
    val viewRight by bind { Chat_item_me(context, find(R.id.viewRight) as View) }
    val viewLeft by bind { Chat_item_me(context, find(R.id.viewLeft) as View) }

    init {
        if (view != null) {
            setContentView(view)
        } else {
            setContentView(R.layout.chat_list_item)
        }

        renderAll()
    }

    fun showItem(dat: zz_msg, index: Int, list: List<zz_msg>? = null) {
        // The header shows for the first item, or when add_time / 60 differs from the previous
        // message's value. For example, 120 and 179 both give 2, so the second message hides its
        // header, while 180 gives 3 and shows it. The index <= 0 test runs first, so list[index -
        // 1] is never read out of range. Without a list, the header is always hidden.
        if (list != null && (index <= 0 || list[index - 1].add_time / 60 != dat.add_time / 60)) {
            val cal = cfg.calendar(dat.add_time)
            tv_time.show
            tv_time.text = cal.todayString()
        } else {
            tv_time.gone
        }

        // The unused side is set to gone every time, because a recycled row may have shown the
        // other side before.
        if (dat.sender == cfg.userDat.uid) {
            viewRight.initData(dat)
            viewRight.show
            viewLeft.gone

            // Both branches set the bubble and the text colour, so a reused row never keeps the
            // styling of a system message.
            if (dat.type == MsgType.sys) {
                viewRight.approve_content_continer.setBackgroundResource(R.drawable.goutong_xtfy_right)
                viewRight.textViewState.setTextColor(Color.WHITE)
            } else {
                viewRight.approve_content_continer.setBackgroundResource(R.drawable.goutong_dhk_right)
                viewRight.textViewState.setTextColor(Color.BLACK)
            }
        } else {
            viewLeft.initData(dat)
            viewLeft.show
            viewRight.gone

            if (dat.type == MsgType.sys) {
                viewLeft.approve_content_continer.setBackgroundResource(R.drawable.goutong_xtfy_left)
                viewLeft.textViewState.setTextColor(Color.WHITE)
            } else {
                viewLeft.approve_content_continer.setBackgroundResource(R.drawable.goutong_dhk_left)
                viewLeft.textViewState.setTextColor(Color.BLACK)
            }
        }
    }

    /**
     * This picks the same side as showItem, so the voice icon passed on is the visible one.
     */
    fun click(dat: zz_msg, index: Int) {
        val con = if (dat.sender == cfg.userDat.uid) {
            viewRight
        } else {
            viewLeft
        }

        onClick(context, dat,con.imageSound)
    }

    /**
     * This returns true even for system messages, where no menu opens, so the press is always
     * consumed.
     */
    fun longClick(dat: zz_msg): Boolean {
        longClick(context, dat)
        return true
    }


    companion object {
        fun clickAttach(cont: Context, msgAt: MsgAttach, mModel: zz_msg) {
            DialogList(cont)?.apply {
                // A file already at this local path gets an open entry; otherwise a download entry
                // is offered. The forward and revoke entries are always added.
                var filePath = msgAt.getMenu(mModel.fid)
                if (filePath.exists()) {
                    addItem("打开", OpenAttach(cont, filePath))
                } else {
                    addItem("下载", DownloadAttach(msgAt, mModel))
                }

                addItem("转发", ForwardAttach(cont, mModel))
                addItem("撤销", RevokeAttach(mModel))
                show()
            }
        }

        fun longClick(cont: Context, dat: zz_msg) {
            if (dat.type == MsgType.sys) {
                return
            }
            DialogList(cont)?.apply {
                // Copy is offered only for text and voice messages.
                if(dat.type==MsgType.text||dat.type==MsgType.voice) {
                    addItem("复制", CopyMsg(dat, cont))
                }
                addItem("转发", ForwardMsg(cont, dat))
                addItem("撤销", RevokeMsg(dat))
                show()
            }
        }

        fun onClick(cont: Context, mModel: zz_msg,voicePlay:ImageView?=null) {
            // A message with no _id is handled as not yet sent. If MsgSendTask.postTask still
            // holds its mid, the user is told it is sending; otherwise resend and revoke are
            // offered.
            if (mModel._id.isNullOrEmpty()) {
                var md = MsgSendTask.postTask.get(mModel.mid)
                if (md != null) {
                    df.msg("消息正在发送中")
                    return
                }
                DialogList(cont).addItem("重新发送", ResendMsg(mModel)).addItem("撤销", RevokeSendingMsg(mModel)).show()
            } else {
                if (mModel.type == MsgType.sys) {
                    return
                }
                if (mModel.type == MsgType.pic) {
                    var msgAt = Json.jsonToObj(mModel.txt, MsgPic())
                    ImageActivity.startOne(cont, mModel)
                }
                if (mModel.type == MsgType.file) {
                    var msgAt = Json.jsonToObj(mModel.txt, MsgAttach())
                    clickAttach(cont, msgAt, mModel)
                }
                // Tapping a text message opens the same menu as a long press.
                if (mModel.type == MsgType.text) {
                    longClick(cont,mModel)
                }
                if (mModel.type == MsgType.voice) {
                    var msgAt = Json.jsonToObj(mModel.txt, MsgVoice())

                    // From a row, the sound is fetched through DownloadFid with the icon; without
                    // an icon, the message detail screen opens instead.
                    if(voicePlay!=null){
                        DownloadFid(mModel.fid).activity(cont).downSound(voicePlay)
                    }else {
                        cont.startActivity(_MsgDetailActivity(cont, mModel._id))
                    }
                }
                if (mModel.type == MsgType.map) {
                    // A map message's txt is JSON that supplies the latitude and longitude for the
                    // map screen.
                    var msgAt = Json.jsonToObj(mModel.txt, MsgMap())
                    cont.startActivity(cont._BaiduMapActivity(LatLng(msgAt.latitude, msgAt.longitude),mModel))
                }
            }
        }
    }
}
