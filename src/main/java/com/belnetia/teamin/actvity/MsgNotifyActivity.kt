/*
 * Lists business notices in a pull-to-refresh list backed by the zz_notify table, with each
 * notice's add_time as its Long key. showList is created lazily on first access. onCreateEx calls
 * initData on it and only then publishes the instance in inst, so pushed notices can be added
 * while the screen is open.
 */
package com.belnetia.teamin.actvity

import android.widget.ListView

import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_notify
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_notify_msgList
import com.pelsazo.zzb.R

import rxaa.df.ListViewEx

/**
 * 业务消息: the business notices, newest first; a tap marks a notice read and opens its page
 * (Item_notify_msg.click).
 */
class MsgNotifyActivity : ActCompat() {
    companion object {
        /**
         * Set in onCreateEx and cleared in onDestoryEx; NewNotiHandler prepends pushed notices.
         */
        var inst: MsgNotifyActivity? = null
    }

    val viewToolbar: View_toolbar by bind { View_toolbar(this, find(R.id.viewToolbar), "业务消息") }
    val pullView1: PullRefresh by bind { find<PullRefresh>(R.id.pullView1) }
    val lvListViewMsg: ListViewEx<zz_notify> by bind { find<ListView>(R.id.listViewMsg).toItem_notify_msgList(context) }

    val showList: ShowPullList<zz_notify, Long> by bind {
        // { it.add_time } supplies each notice's key, which matches the Long type argument, and {
        // db.zzNotify } gives the table used for local rows.
        ShowPullList(context, lvListViewMsg, pullView1, { it.add_time }, { db.zzNotify }).apply {
            newRefresh = true
            // old 1 pages back from the oldest notice shown, old 0 asks for the newer ones; with no
            // notice shown a newer load has nothing to be newer than (the reload shows the first page)
            api = { pull ->
                val none = pull.isOld == 0L && !pull.first && pull.currentDat() == null
                com.belnetia.teamin.model.api.notifyList(pull.isOld, 0, pull.currentDat()?._id ?: "")
                        .activity(this@MsgNotifyActivity)
                        .async { onApiResp(pull, it, if (none) ArrayList() else it.dat) }
            }
        }
    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_msg_notify)
        renderAll()

        // showList exists before inst is set, so anything reaching the list through inst finds it
        // initialised.
        showList.initData(0L, true)
        inst = this
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
        // After this, pushes no longer reach the list of an activity that is being destroyed.
        inst = null
    }
}
