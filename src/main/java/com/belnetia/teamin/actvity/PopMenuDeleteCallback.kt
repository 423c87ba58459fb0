/*
 * Handles a delete response by removing the local task row whose id equals the activity's tid,
 * then closing the task screen.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.TaskInfo
import com.belnetia.teamin.model.ZZBResp
import com.belnetia.teamin.model.db

class PopMenuDeleteCallback(private val that: TaskInfoActivity): (ZZBResp<TaskInfo>)->Unit {
	override fun invoke(resp:ZZBResp<TaskInfo>) {
		db.taskInfo.where(taskLookup(that)).delete()
		that.finish()
		// Skipped when no chat screen instance is held; otherwise that screen closes too.
		ChatActivity.inst?.finish()
	}

}
