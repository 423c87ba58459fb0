package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent

import rxaa.df.ActivityEx

//<editor-fold desc="generate">

fun Context?._ChooseMemberActivity(): Intent {
    val intent = Intent(this, ChooseMemberActivity::class.java)
    // The block sets no fields, so ChooseMemberActivity opens with its defaults.
    ActivityEx.addIntentPara(intent) {
        val activity = it as ChooseMemberActivity
    }
    return intent
}

//</editor-fold>
