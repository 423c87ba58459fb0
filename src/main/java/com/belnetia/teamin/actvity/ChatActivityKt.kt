@file:JvmName("ChatActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent

import rxaa.df.ActivityEx

/** 打开聊天界面,已打开的聊天界面先关闭 */
fun Context?._ChatActivity(gid: String): Intent {
    // This runs when the Intent is built, not when it is started, so the open chat closes even if
    // this Intent is never used.
    ChatActivity.inst?.finish()
    val inte = Intent(this, ChatActivity::class.java)
    ActivityEx.addIntentPara(inte) { act ->
        (act as ChatActivity).gid = gid
    }
    return inte
}
