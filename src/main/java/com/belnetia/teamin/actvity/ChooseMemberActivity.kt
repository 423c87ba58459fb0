/*
 * Lets the user pick colleagues and create a discussion group from them. The member list, the
 * title building in onCreateEx and the confirm handler all share the selectUser map. The list is
 * given the map, each item click rebuilds the member and title fields from it, and bt_okClick
 * sends its uids to the server.
 */
package com.belnetia.teamin.actvity

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView

import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.view.toItem_choose_memberList
import com.belnetia.teamin.view.View_toolbar
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo

import rxaa.df.df
import rxaa.df.onClick
import rxaa.df.onTextChange
import rxaa.df.toArray
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

//<editor-fold desc="generate">

fun Context?._ChooseMemberActivity(): Intent {
    val intent = Intent(this, ChooseMemberActivity::class.java)
    ActivityEx.addIntentPara(intent) {
        val activity = it as ChooseMemberActivity
    }
    return intent
}

//</editor-fold>

/** 选择成员创建讨论组 */
class ChooseMemberActivity : ActCompat() {
    val viewToolbar by bind { View_toolbar(context as AppCompatActivity, find<View>(R.id.viewToolbar), "创建讨论组") }
    val et_member by bind { find<EditText>(R.id.et_member).render { }.onTextChange { } }
    /**
     * The list receives selectUser, so the selections made in it are what the title builder and
     * bt_okClick read.
     */
    val lvMember_listview by bind { find<ListView>(R.id.member_listview).toItem_choose_memberList(context, false, selectUser, null, 2) }
    val member_listview by bind { find<ListView>(R.id.member_listview) }
    val footer_outer by bind { find<LinearLayout>(R.id.footer_outer) }
    val et_title by bind { find<EditText>(R.id.et_title).render { }.onTextChange { } }
    val footer by bind { find<LinearLayout>(R.id.footer) }
    val bt_cancel by bind { find<Button>(R.id.bt_cancel).render { }.onClick { bt_cancelClick() } }
    val bt_ok by bind { find<Button>(R.id.bt_ok).render { }.onClick { bt_okClick() } }

    fun bt_cancelClick() {
        finish()
    }

    fun bt_okClick() {
        val who = selectUser.toArray { _, value ->
            value.uid
        }
        // With nothing selected, no request is sent.
        if (who.size < 1) df.msg("请选择成员!")
        else {
            // On success, the returned group id is used to record the group locally; then this
            // screen closes and the new group's chat opens.
            api.groupAdd(who, et_title.text.toString())
                    .msg(true).async {

                zz_group.newGroup(it.dat!!, et_title.text.toString(), who)

                finish()
                startActivity(this@ChooseMemberActivity._ChatActivity(it.dat!!))
            }
        }
    }

    override fun onCreateEx() {
        this.setContentView(R.layout.activity_add_group)
        renderAll()
        // Only people with status 0 whose part differs from the current user's are offered.
        lvMember_listview.add(cfg.peopleMap.toArray { _, value -> value }.filter { it.status == 0 && it.part != cfg.userDat.part })
        // Wraps the existing item handler so that it runs before the fields are rebuilt. For
        // example, selecting A and B gives the member text "A,B," followed by the current
        // username, and the title adds 的讨论组 to that text.
        lvMember_listview.onItemClick.let { oldClick ->

            lvMember_listview.onItemClick = { i, v ->
                oldClick?.invoke(i, v)

                var title = ""
                for ((key, value) in selectUser) {
                    title += value.name + ","
                }
                title += cfg.userDat.username

                et_member.setText(title)
                et_title.setText(title + "的讨论组")
            }
        }

    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
    }

    /**
     * The map is keyed by String, and its HashMap iteration order decides the order of the names
     * in the title.
     */
    val selectUser = HashMap<String, PeopleInfo>()
}
