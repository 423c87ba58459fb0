@file:JvmName("Chat_list_itemKt")

package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import com.belnetia.teamin.actvity.TaskInfoActivity
import com.belnetia.teamin.model.zz_msg
import rxaa.df.ListViewEx
import rxaa.df.df

/**
 * 聊天消息列表
 */
fun ListView.toChat_list_itemList(cont: Context): ListViewEx<zz_msg> {
    return chatRows(ListViewEx<zz_msg>(cont, this), cont)
}

/**
 * 任务详情中的讨论消息 (排在 LinearLayout 中)
 */
fun toItem_todo_chatList(container: LinearLayout, act: TaskInfoActivity): ListViewEx<zz_msg> {
    return chatRows(ListViewEx<zz_msg>(act, container), act)
}

private fun chatRows(lve: ListViewEx<zz_msg>, cont: Context): ListViewEx<zz_msg> {
    lve.showItem = { index: Int, view: View? ->
        val v = view ?: Chat_list_item(cont).setViewToTag()
        try {
            (v.tag as Chat_list_item?)?.showItem(lve.get(index), index, lve.data)
        } catch (e: Throwable) {
            df.logException(e)
        }
        v
    }
    lve.onItemClick = { index: Int, view: View ->
        (view.tag as Chat_list_item?)?.click(lve.get(index), index)
    }
    lve.onItemLongClick = { index: Int, view: View ->
        (view.tag as Chat_list_item?)?.longClick(lve.get(index)) ?: false
    }
    return lve
}
