/*
 * Plain holders for server responses and push payloads. MsgOneResp is filled by Json.jsonToObj in
 * MsgPush, and GroupListResp feeds showListApi, which removes the ids in hide and then shows
 * group.
 */
package com.belnetia.teamin.model

/** /msg/list 响应 */
class MsgListResp {
    var msg: ArrayList<zz_msg>? = null
}

/** 推送的单条消息 */
class MsgOneResp {
    var msg = zz_msg()
}

/** /msg/add 响应 */
class AddMsgResp {
    var _id = ""
    var ana = TextAnalyzeData()
}

/** 消息文字分析结果 */
class TextAnalyzeData

/** /group/get 响应: 工作组列表, 这次加载中隐藏的工作组 */
class GroupListResp {
    var group = ArrayList<zz_group>()
    var hide = ArrayList<String>()
}

/** 讨论组变更推送: 谁(uid)让哪些成员(who)进出或改名 */
class GroupUpdate {
    var gid = ""
    var who = ArrayList<String>()
    var uid = ""
    var name = ""
}

/** /user/login 响应 */
class LoginRes

/** /user/info 响应 */
class UserResp {
    //是否有未读消息 1:有
    var unread_msg = 0L
}

/** CRM 关联记录: id 与显示名 */
class CuId {
    var real = 0L
    var show = ""
}

/** CRM 客户信息 */
class CuInfo
