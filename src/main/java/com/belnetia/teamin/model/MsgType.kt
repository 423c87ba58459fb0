/*
 * Int codes for zz_msg.type and Long codes for zz_group.type. GroupType defines only 0 and 2.
 */
package com.belnetia.teamin.model

/**
 * 消息类型(zz_msg.type) 0:文字，1:语音，2:图片，3:文件，6:位置, 9:系统消息
 */
object MsgType {
    const val text = 0
    const val voice = 1
    const val pic = 2
    const val file = 3
    const val map = 6
    const val sys = 9
}

/**
 * 讨论组类型(zz_group.type) 0:单聊 1:多人 2:任务
 */
object GroupType {
    const val people = 0L
    const val task = 2L
}
