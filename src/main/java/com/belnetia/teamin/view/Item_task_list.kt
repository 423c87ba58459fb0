package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.belnetia.teamin.actvity.TaskInfoActivity
import com.belnetia.teamin.actvity._TaskInfoActivity
import com.belnetia.teamin.model.TaskInfo
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_msg
import com.pelsazo.zzb.R

import rxaa.df.ListViewEx
import rxaa.df.ViewEx
import rxaa.df.logException
import rxaa.df.todayString

/**
 * 任务列表的一行: content, deadline, state and the people doing it.
 */
class Item_task_list(context: Context) : ViewEx(context) {

    val textContent: TextView by bind { find(R.id.textContent) }
    val textDate: TextView by bind { find(R.id.textDate) }
    val textState: TextView by bind { find(R.id.textState) }
    val textWho: TextView by bind { find(R.id.textWho) }

    init {
        setContentView(R.layout.item_task_list)
        renderAll()
    }

    fun showItem(dat: TaskInfo, index: Int) {
        textContent.text = dat.content
        textDate.text = "${dat.endate} ${dat.entime}"
        textState.text = dat.state
        textWho.text = dat.whoNames()
    }

    fun click(dat: TaskInfo, index: Int) {
        context.startActivity(context._TaskInfoActivity(dat.id))
    }
}

/**
 * Rows are made by make() once and kept in the view's tag; show fills a row. A failing row is only
 * logged, so the list keeps drawing.
 */
private inline fun <T, reified V : ViewEx> ListViewEx<T>.rows(crossinline make: () -> V, crossinline show: (V, T, Int) -> Unit): ListViewEx<T> {
    showItem = { index: Int, r: View? ->
        val view = r ?: make().setViewToTag()
        try {
            (view.tag as? V)?.let { show(it, get(index), index) }
        } catch (e: Throwable) {
            logException(e)
        }
        view
    }
    return this
}

fun ListView.toItem_taskList(cont: Context): ListViewEx<TaskInfo> {
    val lve = ListViewEx<TaskInfo>(cont, this).rows({ Item_task_list(cont) }) { m, dat, i -> m.showItem(dat, i) }
    lve.setOnItemClick { index, view ->
        (view.tag as? Item_task_list)?.click(lve.get(index), index)
    }
    return lve
}

/**
 * 任务讨论: the messages of the task's group, newest first (TaskInfoActivity.newMsg keeps that
 * order), shown as rows of a LinearLayout.
 */
class Item_todo_chat(context: Context) : ViewEx(context) {

    val textName: TextView by bind { find(R.id.textName) }
    val textTime: TextView by bind { find(R.id.textTime) }
    val textContent: TextView by bind { find(R.id.textContent) }

    init {
        setContentView(R.layout.item_todo_chat)
        renderAll()
    }

    fun showItem(dat: zz_msg, index: Int) {
        textName.text = cfg.getPeopleName(dat.sender)
        textTime.text = cfg.calendar(dat.add_time).todayString()
        textContent.text = dat.contentText
    }
}

fun toItem_todo_chatList(container: LinearLayout, act: TaskInfoActivity): ListViewEx<zz_msg> {
    val lve = ListViewEx<zz_msg>(act, container).rows({ Item_todo_chat(act) }) { m, dat, i -> m.showItem(dat, i) }
    val gid = act.task?.gid ?: ""
    if (gid.length > 0)
        lve.add(db.zzMsg.where { eq(it.gid, gid) }.order { desc(it._id) }.limit(cfg.pageNum).toArray())
    return lve
}
