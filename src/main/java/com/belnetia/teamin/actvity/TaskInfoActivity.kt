package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent

import rxaa.df.ActivityEx

/**
 * tid is the only value this builder sets on TaskInfoActivity.
 */
fun Context?._TaskInfoActivity(tid: Long): Intent {
    val inte = Intent(this, TaskInfoActivity::class.java)
    // the parameters are applied to the activity once it is created
    ActivityEx.addIntentPara(inte) { act ->
        act as TaskInfoActivity
        act.tid = tid
    }
    return inte
}
