/*
 * Renders one conversation row in the group list and handles taps on it. showItem uses the other
 * person's name and icon for one-to-one chats and the group's own otherwise, then fills in the
 * last message, time and unread badge. click opens the chat, and longClick offers to mark it as
 * read. When the mark-read request's callback fires, the unread count is zeroed and the open
 * GroupActivity refreshes that row.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.belnetia.teamin.actvity.GroupActivity
import com.belnetia.teamin.actvity._ChatActivity
import com.belnetia.teamin.model.GroupType
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_group
import com.pelsazo.zzb.R
import rxaa.df.Func1
import rxaa.df.ViewEx
import rxaa.df.gone
import rxaa.df.show
import rxaa.df.todayString

/**
 * 团队说列表的一项 (讨论组或单聊)
 */
class Group_list_item(context: Context) : ViewEx(context) {

    val imageIcon: ImageView by bind { find<ImageView>(R.id.imageIcon) }
    val textName: TextView by bind { find<TextView>(R.id.textName) }
    val textLastMsg: TextView by bind { find<TextView>(R.id.textLastMsg) }
    val textTime: TextView by bind { find<TextView>(R.id.textTime) }
    val textUnread: TextView by bind { find<TextView>(R.id.textUnread) }

    init {
        setContentView(R.layout.group_list_item)
        renderAll()
    }

    fun showItem(dat: zz_group, index: Int) {
        // 单聊显示对方的名字和头像
        val people = if (dat.type == GroupType.people) cfg.peopleMap[dat.otherUid] else null
        textName.text = people?.name ?: dat.name
        if (people != null) cfg.setUserIcon(people, imageIcon)
        else imageIcon.setImageResource(R.drawable.group_icon)

        textLastMsg.text = dat.last_msg
        // A last_time of 0 leaves the time empty.
        textTime.text = if (dat.last_time > 0) cfg.calendar(dat.last_time).todayString() else ""
        if (dat.unread_msg > 0) {
            textUnread.text = dat.unread_msg.toString()
            textUnread.show
        } else textUnread.gone
    }

    fun click(dat: zz_group, index: Int) {
        context.startActivity(context._ChatActivity(dat._id))
    }

    fun longClick(dat: zz_group, index: Int): Boolean {
        // Returning false leaves the long press unhandled when there is nothing to mark.
        if (dat.unread_msg < 1) return false
        DialogList(context).addItem("标为已读", Func1 {
            api.groupReadMsg(dat._id).msg(true).async {
                dat.unread_msg = 0
                // Skipped when GroupActivity.inst is null; the count on dat is still zeroed.
                GroupActivity.inst?.let { act -> GroupActivity.updateList(act, dat) }
            }
        }).show()
        return true
    }
}
