/*
 * Shows the chat's task bar with the task's deadline and state, and opens that task's detail
 * screen on click.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.TaskInfo
import rxaa.df.onClick
import rxaa.df.show

class ChatOnResumeTask(private val activity: ChatActivity) : (TaskInfo) -> Unit {

    override   fun invoke(task: TaskInfo) {
        activity.viewTask.show
        activity.textViewTaskInfo.setText("期限:${task.endate} ${task.state}")
        activity.viewTask.onClick {
            activity.startActivity(activity._TaskInfoActivity(task.id))


        }
    }

}
