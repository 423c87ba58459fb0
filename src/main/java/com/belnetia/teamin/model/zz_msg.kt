/*
 * Holds one chat message as a database row for the rxaa.db mapper, with an auto-incremented key
 * `mid`, indexed `_id` and `gid`, `table` stored in column "tabl" and `ana` stored as JSON. The
 * value of `type` decides how `txt` is read: for picture, file, voice and map messages it holds
 * JSON that is parsed into MsgPic, MsgAttach, MsgVoice or MsgMap, and for other types it is plain
 * text. The type-check helpers let callers test each kind in turn and act on the parsed content.
 * `cancel` rewrites the row and then pushes it to ChatActivity.
 */
package com.belnetia.teamin.model

import com.belnetia.teamin.actvity.ChatActivity
import rxaa.db.Autoincrement
import rxaa.db.FieldName
import rxaa.db.PrimaryKey
import rxaa.db.SqlIndex
import rxaa.db.SqlJSON
import rxaa.df.Json

/**
 * gid 用户组 id
 *
 */
class zz_msg(
        @Autoincrement
        @PrimaryKey
        var mid: Long? = null,


        @SqlIndex
        var _id: String = "",

        var fid: String = "",

        @SqlIndex
        var gid: String = "",

        var sender: String = "",

        var txt: String = "",

        // 转发消息的表名
        @FieldName("tabl")
        var table:String = "",

        var txt_index: String = "",


        var task_id: Long = 0,
        var has_task: Long = 0,

        var approve_id: String = "",
        var memo_id: String = "",


        var type: Int = 0,

        var add_time: Long = 0,

        // 最后更新时间
        var last_time: Long = 0,

        @SqlJSON
        var ana: TextAnalyzeData = TextAnalyzeData()

) {


    /**
     * The callback runs only when `type` is MsgType.text. The `return` inside `let` leaves the
     * whole function, so the result depends only on `type` and never on `txt`.
     */
    fun isText(func: () -> Unit):Boolean {
        return txt.let {
            if (type == MsgType.text) {
                func()
                return true
            }
            return false
        }
    }

    /**
     * This works like isText but for MsgType.sys, which is also the type that `cancel` assigns.
     */
    fun isSys(func: () -> Unit):Boolean {
        return txt.let {
            if (type == MsgType.sys) {
                func()
                return true
            }
            return false
        }
    }
    /**
     * 撤销消息
     */
    fun cancel() {

        // The message is turned into a system message with fixed text in place, so any later type
        // check or contentText call on this object reports the cancellation.
        type = MsgType.sys
        txt = "撤销一条消息"
        // The save comes after both fields are changed, so the stored row carries the new type and
        // text. ChatActivity then receives the same updated instance.
        db.zzMsg.update(this)
        ChatActivity.updateMsg(this)
    }

    fun isPic(f: (MsgPic) -> Unit): Boolean {
        return (type == MsgType.pic)
                .also {
                    // The payload is parsed only when the type matches, so the callback never
                    // receives a payload of another kind. A fresh MsgPic is passed as the target
                    // object.
                    if (it) f(Json.jsonToObj(txt, MsgPic()))
                }

    }

    fun isAttach(f: (MsgAttach) -> Unit): Boolean {
        return (type == MsgType.file)
                .also {
                    if (it) f(Json.jsonToObj(txt, MsgAttach()))
                }

    }

    fun isVoice(f: (MsgVoice) -> Unit): Boolean {
        return (type == MsgType.voice)
                .also {
                    if (it) f(Json.jsonToObj(txt, MsgVoice()))
                }

    }

    fun isMap(f: (MsgMap) -> Unit): Boolean {
        return (type == MsgType.map)
                .also {
                    if (it) f(Json.jsonToObj(txt, MsgMap()))
                }

    }

    fun getContentPic(): MsgPic? {

        return if (type == MsgType.pic) {
            Json.jsonToObj(txt, MsgPic())
        } else {
            null
        }
    }

    /**
     * This builds a one-line summary. Voice gives its text, map gives "位置: " plus its text, file
     * gives "附件: " plus the attachment name, picture gives the fixed "图片", and any other type
     * gives raw `txt`.
     */
    val contentText: String get() {
        var strText = if (type == MsgType.voice) {
            Json.jsonToObj(txt, MsgVoice()).text
        } else if (type == MsgType.map) {
            "位置: " + Json.jsonToObj(txt, MsgMap()).text
        } else if (type == MsgType.file) {
            "附件: " + Json.jsonToObj(txt, MsgAttach()).name
        } else if (type == MsgType.pic) {
            Json.jsonToObj(txt, MsgPic())
            "图片"
        } else {
            txt

        }
        return strText
    }

    fun getTaskId(): Long {
        // The id comes from String.hashCode widened to Long, so it stays in Int range and
        // different `fid` values can collide. For example, "a" gives 97L.
        return fid.hashCode().toLong()
    }
}
