/*
 * Shows tasks as list rows. Each row displays the content, end date and time, state and assignee
 * names, and a tap opens the task's detail screen by id. toItem_taskList wires these rows into a
 * ListViewEx, binding data and handling clicks through the Item_task_list kept in each view's tag.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.belnetia.teamin.actvity._TaskInfoActivity
import com.belnetia.teamin.model.TaskInfo
import com.pelsazo.zzb.R

import rxaa.df.ListViewEx
import rxaa.df.ViewEx
import rxaa.df.logException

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
        // End date and end time are joined with one space.
        textDate.text = "${dat.endate} ${dat.entime}"
        textState.text = dat.state
        textWho.text = dat.whoNames()
    }

    fun click(dat: TaskInfo, index: Int) {
        // The detail screen receives only the task id.
        context.startActivity(context._TaskInfoActivity(dat.id))
    }
}

fun ListView.toItem_taskList(cont: Context): ListViewEx<TaskInfo> {
    val lve = ListViewEx<TaskInfo>(cont, this)
    lve.showItem = { index: Int, r: View? ->
        // rows are made once and kept in the view's tag; a failing row is only logged
        val view = r ?: Item_task_list(cont).setViewToTag()
        try {
            (view.tag as? Item_task_list)?.showItem(lve.get(index), index)
        } catch (e: Throwable) {
            logException(e)
        }
        view
    }
    // A view whose tag isn't an Item_task_list ignores the tap.
    lve.setOnItemClick { index, view ->
        (view.tag as? Item_task_list)?.click(lve.get(index), index)
    }
    return lve
}
