/*
 * Lets the user choose where to forward a message: a group from the local group table, or a member
 * reached through a one-to-one group. The launching extension registers a callback that sets the
 * text and message on the created activity, and every send path depends on mMsg being non-null.
 * Choosing a member resolves that user's group through the API before forwarding, while choosing a
 * group forwards straight to its id. Each path asks for confirmation in a dialog and then closes
 * this screen.
 */
package com.belnetia.teamin.actvity

import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.SendMsg
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.model.zz_msg
import com.belnetia.teamin.view.Dialog_ok
import com.belnetia.teamin.view.Group_list_item
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toGroup_list_itemList
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.onClick
import rxaa.df.toArray
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * The text becomes the body of the confirmation dialog, and msg is the message that gets
 * forwarded.
 */
fun Context?._ShareSelectActivity(text: String, msg: zz_msg): Intent {

    val intent = Intent(this, ShareSelectActivity::class.java)

    ActivityEx.addIntentPara(intent) { act ->
        (act as ShareSelectActivity).run {
            this.mText = text
            this.mMsg = msg
        }
    }
    return intent
}

class ShareSelectActivity: ActCompat() {


    internal var mText = ""
    /**
     * While this stays null, tapping a group or member opens no dialog and sends nothing.
     */
    internal var mMsg: zz_msg? = null

    override fun onCreateEx() {


        setContentView(R.layout.activity_share_select)
        renderAll()

        // Runs after setContentView, so the bound views can find the list and the pull view in the
        // inflated layout.
        showList.initData(0, true)

    }

    override fun onPreDraw() {

    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {

    }

    val popMenu by bind { PopListMenu(this@ShareSelectActivity) }

    val viewToolbar by bind { View_toolbar(this@ShareSelectActivity, find<View>(R.id.viewToolbar), "转发") }

    val buttonMember by bind {
        find<LinearLayout>(R.id.buttonMember).onClick {
            // The picker lists only people whose status is 0 and whose part differs from the
            // current user's part.
            startActivity(_SelectMemberActivity { act ->

                act.lvListViewMember.add(cfg.peopleMap.toArray { _, people ->
                    people
                }.filter { it.status == 0 && it.part != cfg.userDat.part })

                // The message is copied to a local so that the null check still holds inside the
                // callbacks, since mMsg is a mutable property.
                val msg = mMsg
                if (msg != null)
                    act.onSelect = { pos ->
                        val user = act.lvListViewMember.get(pos)
                        Dialog_ok(act).setBtnText("发送", "取消").show(mText,
                                Runnable {
                                    // The message goes to the one-to-one group with the user.
                                    // Closes only once that group is known; a failure is toasted
                                    // and the screen stays open.
                                    api.groupUser(user.uid, user.name).activity(act).msg(true).async {
                                        SendMsg.forwardMsg(it.dat!!, msg)
                                        // Closes both the member picker and this screen.
                                        act.finish()
                                        finish()
                                    }
                                }
                        )
                    }
            })
        }
    }

    val textViewRecently by bind { find<TextView>(R.id.textViewRecently).render { } }

    val pullView1 by bind { find<PullRefresh>(R.id.pullView1) }

    val selectGroup = HashMap<String, PeopleInfo>()

    val lvListViewGroup by bind {
        find<ListView>(R.id.listViewGroup).toGroup_list_itemList(context).apply {
            setOnItemClick { i, view ->
                val holder = view.tag as Group_list_item
                // The group is read from the adapter by the tapped position, not from the row's
                // holder.
                val group = this@apply.get(i)


                val msg = mMsg
                if( msg != null)
                    Dialog_ok(context).setBtnText("发送", "取消").show(mText,
                            Runnable {
                                // The group id is already known here, so the message is forwarded
                                // at once, with no API call before the screen closes.
                                SendMsg.forwardMsg(group._id, msg)
                                finish()
                            })
            }
        }
    }

    /**
     * Finds the same ListView that lvListViewGroup wraps.
     */
    val listViewGroup by bind { find<ListView>(R.id.listViewGroup) }

    val showList by bind {
        // Rows are keyed by the group id and read from the local group table.
        ShowPullList(context, lvListViewGroup, pullView1, { it._id }, { db.zzGroup }).apply {

            // Reads only from the database, with the group name as the second sort key.
            onlyDB = true
            secondSortId = { it.name }
            newRefresh = true
            where = { "" }
        }
    }


}
