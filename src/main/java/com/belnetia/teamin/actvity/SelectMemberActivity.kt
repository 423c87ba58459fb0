/*
 * Member-list screen plus a helper that builds its intent. The caller's lambda travels with the
 * intent and runs in onCreateEx once views are bound. groupMember uses it to fill the list and
 * wire the add button and selection.
 */
package com.belnetia.teamin.actvity

import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.widget.ListView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_choose_memberList
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.onClick
import rxaa.df.show
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * 功能描述: 获取选择成员界面的intent
 *
 * @param:onCreate 界面创建时以该界面为参数被调用
 */
fun Context?._SelectMemberActivity(onCreate: (SelectMemberActivity) -> Unit = {}): Intent {

    val inte = Intent(this, SelectMemberActivity::class.java)

    // The cast means the intent must start SelectMemberActivity.
    ActivityEx.addIntentPara(inte) {
        (it as SelectMemberActivity).onCreate = onCreate
    }

    return inte
}

/**
 * 功能描述: 讨论组成员列表界面
 */
class SelectMemberActivity : ActCompat() {

    /**
     * listView的选择事件
     *
     * @param:position 选中的位置
     */
    var onSelect: (Int) -> Unit = {}

    /**
     * 设置布局，绑定所有控件后调用onCreate
     */
    override fun onCreateEx() {

        setContentView(R.layout.activity_select_member)

        // renderAll comes after setContentView so bound views resolve, and before onCreate so the
        // callback can use them.
        renderAll()

        onCreate(this)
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
     * onCreate:在onCreateEx方法中被调用
     *
     * @param:act 当前actvity
     */
    var onCreate: (SelectMemberActivity) -> Unit = {}

    val viewToolbar by bind {
        View_toolbar(context as AppCompatActivity, find(R.id.viewToolbar), "转发")
    }

    /*组成员列表*/
    val lvListViewMember by bind {

        val ex = find<ListView>(R.id.listViewMember).toItem_choose_memberList(context, false)

        val itemCBack = ex.onItemClick

        // 保留原有的点击处理，再通知onSelect
        ex.onItemClick = { m, p ->

            itemCBack(m, p)

            onSelect(m)
        }

        ex
    }

    /**
     * Same ListView as lvListViewMember, without the item wrapper.
     */
    val listViewMember by bind {
        find<ListView>(R.id.listViewMember)
    }

    companion object {

        /**
         * 打开讨论组成员列表，可通过标题栏的添加按钮选择新成员加入讨论组
         *
         * @param:cont 调用者
         * @param:group 讨论组
         */
        fun groupMember(cont: Activity, group: zz_group) {
            cont.startActivity(cont._SelectMemberActivity { act ->
                val whos = group.who.map { cfg.peopleMap[it] ?: PeopleInfo() }
                act.lvListViewMember.add(whos)
                act.viewToolbar.imageAdd.show
                act.viewToolbar.imageAdd.onClick {
                    // MultiMemberSetup gets act, so picked members return to this list.
                    act.startActivity(act._MultiMemberActivity(MultiMemberSetup(group, act)))
                }
                act.viewToolbar.title = "讨论组成员"
                // Item clicks now reach GroupMemberSelect with the clicked index.
                act.onSelect = GroupMemberSelect(group, cont, act)
            })
        }
    }
}
