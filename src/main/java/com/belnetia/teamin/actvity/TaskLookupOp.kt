/*
 * Builds the query condition that matches a task row's id against the activity's tid, used by the
 * delete callback.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.TaskInfo

import rxaa.db.SqlSession

class taskLookup(private val that:TaskInfoActivity):(SqlSession.SqlOp<TaskInfo>,TaskInfo)->Unit {
	override fun invoke(op:SqlSession.SqlOp<TaskInfo>,it:TaskInfo) {
		op.eq(it.id,that.tid)
	}
}
