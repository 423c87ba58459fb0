/*
 * Creates a new task or edits an existing one, then sends it to the server and mirrors the result
 * locally. The intent factory queues tid and the related ids for ActivityEx to apply to the
 * activity. onCreateEx either seeds the `task` field with defaults or replaces it with the copy
 * from TaskInfo.get, and showTask copies whichever task is current into the views. The who, date
 * and time pickers write straight into that same object. save validates it, calls
 * apiZZB.taskEditAdd, and on success writes db.taskInfo, pushes the task into
 * TaskListActivity.inst and finishes.
 */
package com.belnetia.teamin.actvity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.TaskInfo
import com.belnetia.teamin.model.apiZZB
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.view.DialogList
import com.belnetia.teamin.view.View_toolbar
import com.pelsazo.zzb.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import rxaa.df.ActivityEx
import rxaa.df.Func1
import rxaa.df.df
import rxaa.df.getString
import rxaa.df.onClick
import rxaa.df.toArray

@JvmOverloads
fun Context?._TaskEditActivity(tid: Long, cu_id: Long = 0, op_id: Long = 0, prj_id: Long = 0, con_id: Long = 0):
        Intent {
    val inte = Intent(this, TaskEditActivity::class.java)
    // the parameters are applied to the activity once it is created
    ActivityEx.addIntentPara(inte) { act ->
        act as TaskEditActivity
        // onCreateEx and the toolbar title both branch on tid, so they rely on these assignments
        // having been made by then.
        act.tid = tid
        act.cu_id = cu_id
        act.op_id = op_id
        act.prj_id = prj_id
        act.con_id = con_id
    }
    return inte
}

/**
 * 新建/编辑任务: tid 0 creates a task, any other tid edits that task.
 */
class TaskEditActivity : ActCompat() {
    var tid = 0L
    var cu_id = 0L
    var op_id = 0L
    var prj_id = 0L
    var con_id = 0L

    // the task being edited; a new task until TaskInfo.get answers
    var task = TaskInfo(cfg.userDat.part + ",")

    val viewToolbar by bind { View_toolbar(this, find(R.id.viewToolbar), if (tid == 0L) "新建任务" else "编辑任务") }
    val editContent by bind { find<EditText>(R.id.editContent) }
    val textWho by bind { find<TextView>(R.id.textWho).onClick { chooseWho() } }
    val textDate by bind { find<TextView>(R.id.textDate).onClick { chooseDate() } }
    val textTime by bind { find<TextView>(R.id.textTime).onClick { chooseTime() } }
    val buttonSave by bind { find<Button>(R.id.buttonSave).onClick { save() } }

    /**
     * Reads only the `task` field, so it must run after every replacement of that field, as both
     * branches of onCreateEx do.
     */
    fun showTask() {
        editContent.setText(task.content)
        textWho.text = task.whoNames()
        textDate.text = task.endate
        textTime.text = task.entime
    }

    //执行人: a tap on a name adds or removes that person
    fun chooseWho() {
        // Only people whose status is 0 are offered.
        val people = cfg.peopleMap.toArray { _, v -> v }.filter { it.status == 0 }
        val dialog = DialogList(this)
        people.forEach { p ->
            val whos = task.getWhos()
            dialog.addItem((if (whos.contains(p.part)) "✓ " else "") + p.name, Func1 {
                // Each tap re-reads the list from task.who, so repeated taps toggle correctly:
                // remove returns false when the part is absent, and then it is added. The parts
                // are joined back with a trailing comma each, e.g. parts x and y give "x,y,", the
                // same shape the default task is built with.
                val list = task.getWhos()
                if (!list.remove(p.part))
                    list.add(p.part)
                task.who = list.joinToString("") { "$it," }
                textWho.text = task.whoNames()
            })
        }
        dialog.show()
    }

    fun chooseDate() {
        // The picker opens on df.calendar()'s date, not on the task's current endate. DatePicker
        // months are zero-based like Calendar's, so m goes into c.set unchanged.
        val c = df.calendar()
        DatePickerDialog(this, { _, y, m, d ->
            c.set(y, m, d)
            task.endate = c.getString()
            textDate.text = task.endate
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }

    fun chooseTime() {
        val c = df.calendar()
        TimePickerDialog(this, { _, h, m ->
            task.entime = String.format("%02d:%02d", h, m)
            textTime.text = task.entime
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show()
    }

    fun save() {
        // Trimming first means whitespace-only content counts as empty.
        task.content = editContent.text.toString().trim()
        if (task.content.isEmpty()) {
            df.msg("请输入任务内容")
            return
        }
        if (task.getWhos().isEmpty()) {
            df.msg("请选择执行人")
            return
        }
        // The callback works on `t`, the object that was sent, even if `task` is reassigned before
        // the response arrives.
        val t = task
        apiZZB.taskEditAdd(tid, t.who, t.content, t.endate, t.entime, t.cu_id.real, t.owner, t.status,
                op_id, t.con_id.real, prj_id)
                .activity(this)
                .async { resp ->
                    resp.ok {
                        // Only a create takes the server-assigned id and gid; creatstm is stamped
                        // from the device clock in "yyyy-MM-dd HH:mm".
                        if (tid == 0L) {
                            t.id = it.id
                            t.gid = it.gid
                            t.creatstm = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())
                            // A local database failure is only logged; the list is still updated
                            // and the screen still finishes.
                            try {
                                db.taskInfo.insert(t)
                            } catch (e: Throwable) {
                                df.logException(e, false)
                            }
                            // inst is null when no task list screen is alive, and then this step
                            // is skipped.
                            TaskListActivity.inst?.addTask(t)
                        } else {
                            try {
                                db.taskInfo.update(t)
                            } catch (e: Throwable) {
                                df.logException(e, false)
                            }
                            TaskListActivity.inst?.updateTask(t)
                        }
                        // finish runs only inside resp.ok, so a failed request leaves the screen
                        // open with its input intact.
                        finish()
                    }
                }
    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_task_edit)
        renderAll()
        // For a new task the current user is the owner and the only entry in wpower. The due date
        // is df.calendar()'s day at 18:00, and the customer and contact ids come from the intent.
        // op_id and prj_id are never stored on the task; save sends them from the fields.
        if (tid == 0L) {
            task.owner = cfg.userDat.part
            task.status = 1
            task.wpower = arrayListOf(cfg.userDat.part)
            task.endate = df.calendar().getString()
            task.entime = "18:00"
            task.cu_id.real = cu_id
            task.con_id.real = con_id
            showTask()
        } else
            TaskInfo.get(tid) {
                task = it
                showTask()
            }
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
    }
}
