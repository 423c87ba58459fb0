/*
 * Handles an end response by setting the task status to 2, saving it locally, then refreshing the
 * task list and this detail screen.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.TaskInfo
import com.belnetia.teamin.model.ZZBResp
import com.belnetia.teamin.model.db

import rxaa.df.df

class QuickEndCallback(private val that: TaskInfoActivity, private val task:TaskInfo): (ZZBResp<TaskInfo>)->Unit {
	override fun invoke(resp: ZZBResp<TaskInfo>) {
		task.status=2
		try {
			db.taskInfo.update(task)
		}
		catch(t:Throwable)
		{
			// A failed local save is only logged, so the list and screen still show the ended
			// status.
			df.logException(t, false)
		}
		TaskListActivity.inst?.updateTask(task)
		that.showData(task)
		df.msg("已结束")
	}

}
