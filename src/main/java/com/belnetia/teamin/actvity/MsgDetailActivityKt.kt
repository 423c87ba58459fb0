@file:JvmName("MsgDetailActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent

/** 消息详情, msgId 为消息的服务器 id */
fun Context?._MsgDetailActivity(msgId: String): Intent {
    return Intent(this, MsgDetailActivity::class.java).putExtra("msgId", msgId)
}
