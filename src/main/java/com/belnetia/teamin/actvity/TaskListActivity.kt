/*
 * Lists the user's tasks in pages and keeps them in the local task table. showList drives
 * lvListViewTask. Its api lambda asks apiZZB.taskList for the page after the current item's id and
 * passes the response through taskListAsync, while showListDb gives it db.taskInfo as the stored
 * copy. onCreateEx starts the first load and publishes inst, which TaskEditActivity uses to call
 * addTask or updateTask after a save. The toolbar menu and two image buttons open a new task or
 * scroll to the first task due today.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView

import com.pelsazo.zzb.R
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.PullListData
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.TaskInfo
import com.belnetia.teamin.model.ZZBResp
import com.belnetia.teamin.model.apiZZB
import com.belnetia.teamin.model.db
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_taskList

import rxaa.db.SqlSession
import rxaa.df.Func1
import rxaa.df.ListViewEx
import rxaa.df.df
import rxaa.df.getString
import rxaa.df.onClick

fun Context?._TaskListActivity(): Intent {
    return Intent(this, TaskListActivity::class.java)
}

/**
 * The toolbar menu of the task list: a new task, or today's task.
 */
fun createPopMenu(act: TaskListActivity): PopListMenu {
    // Both entries call back into the activity passed in, so the menu must not outlive it.
    return PopListMenu(act).apply {
        addItem("新建任务", Func1 { act.startActivity(act._TaskEditActivity(0L)) })
        addItem("今日任务", Func1 { act.onToday() })
    }
}

/**
 * Hands a TASKLIST page to the list, which shows it and keeps it in the local table. TASKLIST only
 * pages back from offset_id, so a load of newer rows (isOld 0 that is not a reload) has none to add.
 */
class taskListAsync(private val list: ShowPullList<TaskInfo, Long>, private val pull: PullListData<TaskInfo>) : (ZZBResp<ArrayList<TaskInfo>>) -> Unit {
    override fun invoke(resp: ZZBResp<ArrayList<TaskInfo>>) {
        // For a first load or an older page (isOld non-zero), resp.res is shown; for a non-first
        // load with isOld 0, an empty page is passed instead.
        list.onApiResp(pull, resp, if (pull.isOld == 0L && !pull.first) ArrayList() else resp.res)
    }
}

/**
 * 任务列表
 */

class TaskListActivity : ActCompat() {
    companion object {
        var inst: TaskListActivity? = null
    }

    /**
     * Returns the index of the first task whose endate equals today's df.calendar() string, the
     * same format TaskEditActivity stores. It returns -1 for a null or empty list or when nothing
     * matches.
     */
    fun findTodayIndex(li: List<TaskInfo>?): Int {
        if (li != null && li.size >= 1)
            for (i in 0..li.size - 1) {
                val ti = li[i]

                if (ti.endate == df.calendar().getString()) {
                    return i
                }
            }
        return -1
    }

    //今日
    internal fun onToday() {
        val res = findTodayIndex(lvListViewTask.data)
        if (res >= 0) {
            // The index is a position in the loaded data, so only tasks already paged in can be
            // found.
            listViewTask.smoothScrollToPosition(res)
        } else
            df.msg("没有今日任务!")

    }

    val popMenu: PopListMenu by bind { createPopMenu(this) }

    val viewToolbar: View_toolbar by bind { View_toolbar(this, find(R.id.viewToolbar), "待办任务").setMenu(popMenu) }
    val pullView1: PullRefresh by bind { find<PullRefresh>(R.id.pullView1) }
    val lvListViewTask: ListViewEx<TaskInfo> by bind { find<ListView>(R.id.listViewTask).toItem_taskList(context) }

    val listViewTask: ListView by bind {
        find<ListView>(R.id.listViewTask).apply {
            setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                }

                override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                }
            })
        }
    }
    val imagebutton_today: ImageView by bind {
        find<ImageView>(R.id.imagebutton_today).onClick { onToday() }
    }
    val imagebutton_add: ImageView by bind {
        find<ImageView>(R.id.imagebutton_add).onClick {
            // tid 0 opens the editor in create mode.
            startActivity(_TaskEditActivity(tid = 0))

        }
    }
    val showList: ShowPullList<TaskInfo, Long> by bind {
        // Items are keyed by task id, and showListDb supplies the stored rows.
        ShowPullList(context, lvListViewTask, pullView1, { it.id }, {
            showListDb()
        }).apply {
            newRefresh = true
            // currentDat() can be null, e.g. before anything is loaded, and then taskList gets a
            // null offset.
            api = { pull ->
                apiZZB.taskList(pull.currentDat()?.id)
                        .activity(this@TaskListActivity)
                        .async(taskListAsync(this, pull))
            }
        }
    }

    // the tasks kept from the last TASKLIST pages
    fun showListDb(): SqlSession<TaskInfo> {
        return db.taskInfo
    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_task_list)
        renderAll()

        // Starts the first load, which taskListAsync treats as first and therefore shows.
        showList.initData(0L, true)
        // From here TaskEditActivity can push saved tasks into this list.
        inst = this
    }

    fun addTask(task: TaskInfo) {
        //在最前端添加
        lvListViewTask.add(0, task)
        lvListViewTask.update()
    }

    /**
     * Replaces the first loaded item with the same id; a task not among the loaded pages is left
     * unchanged.
     */
    fun updateTask(task: TaskInfo) {
        for (i in 0..lvListViewTask.data.size - 1) {
            val t = lvListViewTask[i]
            if (task.id == t.id) {
                lvListViewTask.data[i] = task
                lvListViewTask.update()
                return
            }
        }
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
        // Prevents TaskEditActivity from updating a destroyed list.
        inst = null
    }
}
