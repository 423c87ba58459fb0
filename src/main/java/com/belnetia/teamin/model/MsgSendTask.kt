/*
 * Tracks messages being sent. postTask is the shared queue. addTask registers a SendTask under its
 * id and replaces any earlier task with that id, and a task can remove itself through removeTask.
 * get returns null for a null mid.
 */
package com.belnetia.teamin.model

import java.util.concurrent.ConcurrentHashMap

/**
 * 正在发送(上传)中的消息, 以本地消息id(mid)为key
 */
object MsgSendTask {

    class SendTask(val queue: SendQueue, val id: Long, val msg: zz_msg, val upload: Boolean) {
        //已上传/总大小
        var transSize = 0L
        var totalSize = 0L

        fun setTransSize(size: Long, total: Long) {
            transSize = size
            totalSize = total
        }

        fun removeTask() {
            queue.removeTask(id)
        }
    }

    class SendQueue {
        /**
         * ConcurrentHashMap lets tasks be added, looked up and removed from several threads
         * without extra locking.
         */
        private val tasks = ConcurrentHashMap<Long, SendTask>()

        fun addTask(id: Long, m: zz_msg, upload: Boolean): SendTask {
            val t = SendTask(this, id, m, upload)
            tasks[id] = t
            return t
        }

        fun removeTask(id: Long) {
            tasks.remove(id)
        }

        fun get(mid: Long?): SendTask? {
            return if (mid == null) null else tasks[mid]
        }
    }

    val postTask = SendQueue()
}
