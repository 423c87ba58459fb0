/*
 * Chat screen for one group, named by gid, with at most one instance reachable through inst.
 * addMsg appends messages of this gid and routes others to onOtherMsg. onResumeEx and onPauseEx
 * swap that handler and the second listener of the onNewMsg registration, so how a push is handled
 * depends on whether the screen is in front. The companion lets other code update or remove a
 * shown message, and opens chats, fetching the group from the server first when it is not stored
 * locally.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.GroupType
import com.belnetia.teamin.model.MsgPush
import com.belnetia.teamin.model.PushType
import com.belnetia.teamin.model.TaskInfo
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.model.zz_msg
import com.belnetia.teamin.view.Communication_footer_layout
import com.belnetia.teamin.view.DialogList
import com.belnetia.teamin.view.Dialog_edit
import com.belnetia.teamin.view.toChat_list_itemList
import com.pelsazo.zzb.R
import rxaa.df.Func1
import rxaa.df.df
import rxaa.df.ActivityEx

/** 打开聊天界面,已打开的聊天界面先关闭 */
fun Context?._ChatActivity(gid: String): Intent {
    // This runs when the Intent is built, not when it is started, so the open chat closes even if
    // this Intent is never used.
    ChatActivity.inst?.finish()
    val inte = Intent(this, ChatActivity::class.java)
    // gid reaches the new activity through this lambda, which casts its argument to ChatActivity
    // and sets the field.
    ActivityEx.addIntentPara(inte) { act ->
        (act as ChatActivity).gid = gid
    }
    return inte
}

/**
 * 讨论组/单聊的聊天界面
 */
class ChatActivity : ActCompat() {

    var gid: String? = null

    val group: zz_group? by bind(ChatGroupLoader(this))
    val popMenu by bind(ChatPopMenuFactory(this))
    val viewToolbar by bind(ChatActivityViewToolbarFactory(this))

    //任务,备忘栏
    val viewTaskMemo by bind { render(find<View>(R.id.viewTaskMemo), ChatViewTaskMemoGone) }
    val ib_memo_icon by bind(IbMemoIconLoader(this))
    val tv_memo_count by bind { render(find<TextView>(R.id.tv_memo_count), ChatTvMemoCountNoop) }
    val ib_task_icon by bind(IbTaskIconLoader(this))
    val tv_task_count by bind { render(find<TextView>(R.id.tv_task_count), ChatTvTaskCountNoop) }

    //任务讨论组的任务信息
    val viewTask by bind { find<View>(R.id.viewTask) }
    val textViewTaskInfo by bind { find<TextView>(R.id.textViewTaskInfo) }

    val pullView1 by bind { find<PullRefresh>(R.id.pullView1) }
    val listViewMsg by bind { find<ListView>(R.id.listViewMsg) }
    val lvListViewMsg by bind { listViewMsg.toChat_list_itemList(context) }
    val showList by bind(ChatListDataLoader(this))

    val communication_footer by bind {
        // With no group, gid falls back to "" and the task id to 0L.
        Communication_footer_layout(context, find(R.id.communication_footer), gid ?: "", group?.task_id ?: 0L)
    }

    /** 自动已读的延时任务 */
    var readTask: Runnable? = null

    /** 其它讨论组的新消息: 界面显示时提示, 暂停时忽略 */
    var onOtherMsg: (zz_msg) -> Unit = ChatShowMsgNoop

    /**
     * Registered for newMsg pushes with an empty main handler. The resume and pause hooks set its
     * second listener, and onDestoryEx removes it.
     */
    val onNewMsg = MsgPush.addListener(PushType.newMsg) { }

    override fun onCreateEx() {
        setContentView(R.layout.activity_chat)
        inst = this
        renderAll()
        showList.initData(0L, true)
        readGroup()
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
        onNewMsg.setSecondListener(ChatOnResumePush(this))
        onOtherMsg = ChatOnResumeMsgNotify
        group?.let {
            // Only task groups fetch their TaskInfo, and they do so on every resume.
            if (it.type == GroupType.task) TaskInfo.get(it.task_id, ChatOnResumeTask(this))
        }
    }

    override fun onPauseEx() {
        onNewMsg.setSecondListener(ChatOnPauseRedDot)
        onOtherMsg = ChatOnPauseNoop
        df.removeOnUi(readTask)
    }

    override fun onDestoryEx() {
        // A newer chat may already have set inst, since the Intent builder finishes the old one
        // first, so only the current owner clears it.
        if (inst == this) inst = null
        onNewMsg.remove()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        communication_footer.onActivityResult(requestCode, resultCode, data)
    }

    /** 讨论组设为已读 */
    fun readGroup() {
        val g = group ?: return
        // Nothing is sent when no messages are unread. With 3 unread, the request goes out and the
        // count becomes 0 locally without waiting for the reply. The change is written through
        // GroupActivity's list when that screen is open, otherwise straight to db.zzGroup.
        if (g.unread_msg < 1) return
        api.groupReadMsg(g._id).async { }
        g.unread_msg = 0
        val act = GroupActivity.inst
        if (act != null) GroupActivity.updateList(act, g) else db.zzGroup.update(g)
    }

    /** 加载比当前列表新的消息 */
    fun loadNewMsg() {
        showList.initData(0L, false)
    }

    /**
     * 新消息: 本组的加入列表 (已在列表中的不重复加入), scroll 为 true 时滚到最后; 其它组的交给 onOtherMsg
     */
    fun addMsg(msg: zz_msg, scroll: Boolean = true) {
        if (msg.gid != gid) {
            onOtherMsg(msg)
            return
        }
        // Duplicates are detected by _id only when it is non-empty, so a message with an empty _id
        // is always appended.
        if (msg._id.isNotEmpty() && lvListViewMsg.data.any { it._id == msg._id }) return
        lvListViewMsg.add(msg)
        // size() - 1 is the index of the message just added.
        if (scroll) listViewMsg.smoothScrollToPosition(lvListViewMsg.size() - 1)
    }

    fun editGroupName(group: zz_group) {
        val dia = Dialog_edit(this)
        dia.show("修改讨论组主题", group.name, EditGroupNameRunnable(this, dia, group))
    }

    fun ib_task_iconClick() {
        startActivity(_TaskListActivity())
    }

    /** 本组标为备忘的消息 */
    fun ib_memo_iconClick() {
        // Messages of this group whose memo_id is not empty; with a null gid the query uses "".
        val memos = db.zzMsg.where { eq(it.gid, gid ?: ""); notEq(it.memo_id, "") }.toArray()
        if (memos.isEmpty()) df.msg("没有备忘")
        else DialogList(this).show("备忘", memos.map { it.contentText }.toTypedArray(), Func1 {
            // The dialog reports the tapped row's index. It maps back into memos because the
            // labels were built in the same order.
            startActivity(_MsgDetailActivity(this, memos[it]._id))
        })
    }

    companion object {
        var inst: ChatActivity? = null

        /**
         * 界面中的消息更新 (按本地 mid 或服务器 _id 查找), remove 为 true 时移除
         */
        fun updateMsg(m: zz_msg, remove: Boolean = false) {
            val act = inst ?: return
            val data = act.lvListViewMsg.data
            // Matches by mid only when m.mid is non-null and by _id only when it is non-empty, and
            // takes the first hit.
            val i = data.indexOfFirst { (m.mid != null && it.mid == m.mid) || (m._id.isNotEmpty() && it._id == m._id) }
            // Nothing happens when no chat is open or the message is not in the list.
            if (i < 0) return
            if (remove) data.removeAt(i) else data[i] = m
            act.lvListViewMsg.update()
        }

        /** 打开讨论组的聊天; 本地没有该组时先从服务器获取 */
        fun startChat(cont: Context, gid: String) {
            // A locally stored group opens at once. Otherwise the group is fetched first, and
            // StartChatResponse gets the reply together with cont and gid.
            if (db.zzGroup.where(StartChatGidFilter(gid)).toOne() != null)
                cont.startActivity(cont._ChatActivity(gid))
            else
                api.groupOne(gid).activity(cont).async(StartChatResponse(cont, gid))
        }
    }
}
