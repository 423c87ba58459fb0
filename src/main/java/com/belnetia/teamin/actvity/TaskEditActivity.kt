package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent

import rxaa.df.ActivityEx

@JvmOverloads
fun Context?._TaskEditActivity(tid: Long, cu_id: Long = 0, op_id: Long = 0, prj_id: Long = 0, con_id: Long = 0):
        Intent {
    val inte = Intent(this, TaskEditActivity::class.java)
    // the parameters are applied to the activity once it is created
    ActivityEx.addIntentPara(inte) { act ->
        act as TaskEditActivity
        act.tid = tid
        act.cu_id = cu_id
        act.op_id = op_id
        act.prj_id = prj_id
        act.con_id = con_id
    }
    return inte
}
