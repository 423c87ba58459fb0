/*
 * PushType names the type codes of a push. PushMsg reads _id, type and dat with optString, optInt
 * and optJSONObject, so a missing field takes their default instead of throwing.
 */
package com.belnetia.teamin.model

import org.json.JSONObject

/**
 * 推送类型(推送消息的 type)
 */
object PushType {
    //新消息 dat: MsgOneResp
    const val newMsg = 1
    //消息更新(撤销等) dat: zz_msg
    const val updateMsg = 2
    //新建讨论组 dat: zz_group
    const val newGroup = 3
    //加入讨论组 dat: zz_group
    const val intoGroup = 4
    //退出讨论组 dat: GroupUpdate
    const val exitGroup = 5
    //讨论组改名 dat: GroupUpdate
    const val updateGroup = 6
    //业务通知 dat: zz_notify
    const val newNoti = 7
}

/**
 * 一条推送: {_id, type, dat}
 */
class PushMsg(val body: JSONObject) {
    val _id: String = body.optString("_id")
    val type: Int = body.optInt("type")
    val dat: JSONObject? = body.optJSONObject("dat")

    /**
     * notify starts as true and can only be turned off. MsgPush.parseMsg reads it after every
     * handler and listener has run.
     */
    internal var notify = true

    /** 不显示系统通知(如该讨论组正在显示) */
    fun disableNotify() {
        notify = false
    }
}
