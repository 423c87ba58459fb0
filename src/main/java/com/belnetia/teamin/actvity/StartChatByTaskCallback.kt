/*
 * Opens the chat for a task by giving the task's gid and the stored context to
 * ChatActivity.startChat.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import com.belnetia.teamin.model.TaskInfo

internal class StartChatByTaskCallback(private val cont: Context) : Function1<TaskInfo,Unit> {

    override fun invoke(task: TaskInfo) {
        ChatActivity.startChat(cont, task.gid)

    }
}
