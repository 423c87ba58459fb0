/*
 * A chat group row, keyed by _id. The who member list is stored as JSON and last_time is indexed.
 * otherUid and isMyself compare the members with the current user's uid. The companion object
 * builds and inserts groups: newGroup logs insert failures, while newFromTask ignores them and
 * returns the group either way.
 */
package com.belnetia.teamin.model

import rxaa.db.PrimaryKey
import rxaa.db.SqlIndex
import rxaa.db.SqlJSON
import rxaa.df.df

class zz_group(
        @PrimaryKey
        var _id: String = "",

        @SqlJSON
        var who: ArrayList<String> = ArrayList(),

        var cid: String = "", //企业
        var uid: String = "",
        var name: String = "", //群名称
        var last_uid: String = "",
        var type: Long = 0,

        var state: Long = 0,

        var task_id: Long = 0, //任务id
        var add_time: Long = 0, //创建日期
        @SqlIndex
        var last_time: Long = 0, //最后日期
        var last_msg: String = "", //最后消息
        var unread_msg: Long = 0 //未读消息
) {

    /**
     * Returns the first member who is not the current user, or "" if there is none, e.g. who =
     * [me] gives "".
     */
    val otherUid: String
        get() {
            for (u in who) {
                if (u != cfg.userDat.uid) return u
            }
            return ""
        }

    val isMyself: Boolean
        get() {

            // && binds tighter than ||, so this is true for an empty list or a list whose only
            // member is the current user; [me, other] gives false.
            return who.size == 0 || who.size == 1 && who.get(0) == cfg.userDat.uid
        }


    companion object {
        fun newGroup(gid: String, name: String, who: ArrayList<String>) {
            // The type is 1 when there is more than one member and 0 otherwise.
            val w = if (who.size > 1) 1L else 0L
            val now = cfg.now()
            // Fields not named here keep their defaults, such as state 0 and last_time 0.
            val newGroup = zz_group(_id = gid, name = name, who = who, type = w, add_time = now, uid = cfg.userDat.uid)
            try {
                db.zzGroup.insert(newGroup)
            } catch (e: Throwable) {
                df.logException(e, false)
            }
        }

        fun newFromTask(task: TaskInfo): zz_group {

            val newGroup = zz_group()
            newGroup._id = task.gid
            newGroup.name = "任务：" + task.content
            newGroup.type = GroupType.task
            newGroup.who = task.whoUid
            newGroup.task_id = task.id
            newGroup.uid = cfg.userDat.uid
            newGroup.cid = cfg.userDat.ccn

            // A group with no other member gets state 1.
            if (newGroup.isMyself)
                newGroup.state = 1

            // Any exception from insert is swallowed, and the group is still returned whether or
            // not the row was written.
            try {

                db.zzGroup.insert(newGroup)

            } catch (e: Exception) {
            }
            return newGroup
        }
    }
}
