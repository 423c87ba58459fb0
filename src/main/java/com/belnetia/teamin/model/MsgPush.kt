/*
 * MsgPush is also the database row that records handled pushes. parseMsg drives every incoming
 * push. It drops a push whose _id was already recorded and records a new one with the current
 * time. It then runs the built-in handler for the push type, then each Listener registered for
 * that type, and last shows a system notification unless something called disableNotify.
 */
package com.belnetia.teamin.model

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.belnetia.teamin.actvity.NotiClickActivity
import org.json.JSONObject
import rxaa.db.PrimaryKey
import rxaa.df.Json
import rxaa.df.df
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 已处理的推送(以推送id去重: 点击通知时同一推送会再次传入 parseMsg)
 */
class MsgPush(
        @PrimaryKey
        var _id: String = "",
        var type: Long = 0,
        var add_time: Long = 0
) {

    /** addListener 返回的监听, 界面销毁时 remove */
    class Listener(val type: Int, private val first: (PushMsg) -> Unit) {
        /**
         * Runs after first for the same push. setSecondListener can replace it without registering
         * again.
         */
        private var second: ((PushMsg) -> Unit)? = null

        fun setSecondListener(f: (PushMsg) -> Unit) {
            second = f
        }

        fun remove() {
            // Removes by identity, and calling it a second time does nothing.
            listeners.remove(this)
        }

        internal fun run(push: PushMsg) {
            first(push)
            second?.invoke(push)
        }
    }

    companion object {
        private val listeners = CopyOnWriteArrayList<Listener>()

        /**
         * newGroup has no entry, so for that type only the listeners and the notification step
         * run.
         */
        private val handlers: Map<Int, (PushMsg) -> Unit> = mapOf(
                PushType.newMsg to NewMsgHandler,
                PushType.updateMsg to UpdateMsgHandler,
                PushType.intoGroup to IntoGroupHandler,
                PushType.exitGroup to ExitGroupHandler,
                PushType.updateGroup to UpdateGroupHandler,
                PushType.newNoti to NewNotiHandler)

        private const val channelId = "teamin_push"

        @JvmStatic
        fun addListener(type: Int, f: (PushMsg) -> Unit): Listener {
            val l = Listener(type, f)
            listeners.add(l)
            return l
        }

        /** 处理一条推送(Pomelo push_msg 的 body) */
        @JvmStatic
        fun parseMsg(body: JSONObject) {
            val push = PushMsg(body)
            // A push without an _id skips the duplicate check and is handled every time it
            // arrives.
            if (push._id.isNotEmpty()) {
                if (db.msgPush.where { eq(it._id, push._id) }.count() > 0)
                    return
                db.msgPush.insert(MsgPush(push._id, push.type.toLong(), cfg.now()))
            }
            try {
                // A failing handler is logged and does not stop the listeners or the notification.
                handlers[push.type]?.invoke(push)
            } catch (e: Throwable) {
                df.logException(e, false)
            }
            for (l in listeners) {
                // Listeners run on the calling thread in the order they were registered. The
                // copy-on-write list allows remove() during this loop.
                if (l.type == push.type)
                    l.run(push)
            }
            if (push.notify)
                showNotify(push)
        }

        /** 新消息与业务通知显示系统通知, 点击打开 NotiClickActivity */
        private fun showNotify(push: PushMsg) {
            val cont = df.appContext ?: return
            val text = when (push.type) {
                PushType.newMsg -> {
                    val m = (Json.jsonToObj(push.dat, MsgOneResp()) ?: return).msg
                    // The user's own messages never produce a notification.
                    if (m.sender == cfg.userDat.uid) return
                    cfg.getLastMsg(m.sender, m.contentText)
                }
                PushType.newNoti -> {
                    val n = Json.jsonToObj(push.dat, zz_notify()) ?: return
                    n.title + " " + n.txt
                }
                else -> return
            }
            val nm = cont.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist from API 26. Creating the same id again is accepted, so
            // this runs on every notification.
            if (Build.VERSION.SDK_INT >= 26)
                nm.createNotificationChannel(NotificationChannel(channelId, "团队说", NotificationManager.IMPORTANCE_DEFAULT))
            val intent = Intent(cont, NotiClickActivity::class.java)
            intent.putExtra(NotiClickActivity.push_msg, push.body.toString())
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The push type is both the request code and the notification id. A later push of the
            // same type therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT gives
            // it the new extras.
            val pi = PendingIntent.getActivity(cont, push.type, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val n = NotificationCompat.Builder(cont, channelId)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle("团队说")
                    .setContentText(text)
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .build()
            nm.notify(push.type, n)
        }
    }
}
