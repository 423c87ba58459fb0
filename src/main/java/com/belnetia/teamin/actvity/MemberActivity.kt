/*
 * Lists the team members and their count. The intent factory passes no parameters, and onCreateEx
 * sets the layout before renderAll. The pull-refresh render block takes each cfg.peopleMap entry
 * with status 0, sorts the entries by name, adds them to the member list and writes the count
 * label. Pull-down refresh has an empty listener, and the footer is disabled.
 */
package com.belnetia.teamin.actvity

import android.support.v7.app.AppCompatActivity
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_choose_memberList
import com.pelsazo.zzb.R
import rxaa.df.toArray
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

fun Context?._MemberActivity(): Intent {

    val tt = Intent(this, MemberActivity::class.java)
    ActivityEx.addIntentPara(tt, { act ->
        val _act = act as MemberActivity
    })

    return tt
}

class MemberActivity : ActCompat() {

    val number_contact by bind { render(find<TextView>(R.id.number_contact)) {} }

    val viewToolbar by bind {
        View_toolbar(context as AppCompatActivity, find(R.id.viewToolbar), "团队成员")
    }

    val pullView1 by bind {

        render(find<PullRefresh>(R.id.pullView1).disableFooter().setOnHeaderRefreshListener { }) {

            // The filtered list is made mutable because cfg.sortName receives it and its return
            // value is not used.
            val list = cfg.peopleMap.toArray { _, value -> value }
                    .filter { it.status == 0 }.toMutableList()
            cfg.sortName(list)

            lvListViewMember.add(list)

            // The count is read back from the list after adding, so with 12 members the label
            // reads "12位成员".
            number_contact.text = "${lvListViewMember.size()}位成员"

        }
    }

    //列表
    val lvListViewMember by bind {
        find<ListView>(R.id.listViewMember).toItem_choose_memberList(context, true, null, null, 0, true)
    }


    /**
     * Looks up the same view id as lvListViewMember.
     */
    val listViewMember by bind { find<ListView>(R.id.listViewMember) }


    override fun onCreateEx() {
        setContentView(R.layout.activity_member)
        renderAll()

    }

    override fun onPreDraw() {}

    override fun onResumeEx() {}

    override fun onPauseEx() {}

    override fun onDestoryEx() {}
}
