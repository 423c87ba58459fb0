package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

fun Context?._MemberActivity(): Intent {

    val tt = Intent(this, MemberActivity::class.java)
    // No parameters are passed; the lambda only casts the activity.
    ActivityEx.addIntentPara(tt, { act ->
        val _act = act as MemberActivity
    })

    return tt
}
