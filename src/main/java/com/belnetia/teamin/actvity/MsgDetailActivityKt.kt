@file:JvmName("MsgDetailActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent

/** 消息详情, msgId 为消息的服务器 id */
fun _MsgDetailActivity(cont: Context, msgId: String): Intent {
    return Intent(cont, MsgDetailActivity::class.java).putExtra("msgId", msgId)
}
