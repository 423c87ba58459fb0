/*
 * Builds a people list on a ListView with optional collapsible department headers and multi-select
 * check boxes. Each row view is reused through its tag. showItem uses orderType to decide whether
 * the header and the person are visible, and selectUser to decide whether the box is ticked.
 * Clicking a header or a row changes the shared orderType or selectUser collection and calls
 * lve.update to redraw.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.actvity._MemberInfoActivity
import com.belnetia.teamin.model.cfg
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.ListViewEx
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.onClick
import rxaa.df.show

/**
 * 人员列表的一项: 部门标题 (部门的第一项), 头像, 名字, 多选框
 */
class Item_choose_member(context: Context) : ViewEx(context) {

    val textDep: TextView by bind { find<TextView>(R.id.textDep) }
    val viewPeople: View by bind { find<View>(R.id.viewPeople) }
    val imageIcon: ImageView by bind { find<ImageView>(R.id.imageIcon) }
    val textName: TextView by bind { find<TextView>(R.id.textName) }
    val textInfo: TextView by bind { find<TextView>(R.id.textInfo) }
    val checkBox: CheckBox by bind { find<CheckBox>(R.id.checkBox) }

    init {
        setContentView(R.layout.item_choose_member)
        renderAll()
    }
}

/**
 * 人员列表
 * @param showInfo 点击人员打开人员信息
 * @param selectUser 已选人员 (uid -> 人员), selectMode 为 2 时点击切换选中
 * @param onSelect 选中状态改变后调用
 * @param selectMode 2: 多选
 * @param showDep 显示人员的部门
 * @param orderType 展开的部门, 为 null 时全部展开; 点击部门标题展开/收起
 * @param depCount 部门人数, 显示在部门标题上
 */
fun ListView.toItem_choose_memberList(cont: Context, showInfo: Boolean, selectUser: HashMap<String, PeopleInfo>? = null,
                                      onSelect: ((PeopleInfo) -> Unit)? = null, selectMode: Int = 0, showDep: Boolean = false,
                                      orderType: HashSet<String>? = null, depCount: HashMap<String, Int>? = null): ListViewEx<PeopleInfo> {
    val lve = ListViewEx<PeopleInfo>(cont, this)
    lve.showItem = { index: Int, view: View? ->
        val v = view ?: Item_choose_member(cont).setViewToTag()
        try {
            val m = v.tag as Item_choose_member
            val dat = lve.get(index)
            // 部门标题: 第一项或部门与上一项不同时显示
            if (orderType != null && (index == 0 || lve.get(index - 1).dep != dat.dep)) {
                // The count appears only when depCount has the department, so "Sales" with 5 gives
                // "Sales (5)".
                m.textDep.text = dat.dep + (depCount?.get(dat.dep)?.let { " ($it)" } ?: "")
                m.textDep.show
                m.textDep.onClick {
                    // remove returns false when the department was collapsed, so it is added; each
                    // tap toggles the expanded state.
                    if (!orderType.remove(dat.dep)) orderType.add(dat.dep)
                    lve.update()
                }
            } else m.textDep.gone
            // A collapsed department still shows its header but hides its people.
            if (orderType == null || orderType.contains(dat.dep)) m.viewPeople.show else m.viewPeople.gone

            m.textName.text = dat.name
            m.textInfo.text = if (showDep) dat.dep else ""
            cfg.setUserIcon(dat, m.imageIcon)
            // Check boxes appear only in multi-select mode with a selection map.
            if (selectMode == 2 && selectUser != null) {
                m.checkBox.show
                m.checkBox.isChecked = selectUser.containsKey(dat.uid)
            } else m.checkBox.gone
        } catch (e: Throwable) {
            // A failing row is logged, and the view is returned as it stands.
            df.logException(e)
        }
        v
    }
    lve.onItemClick = { index: Int, view: View ->
        val dat = lve.get(index)
        if (selectMode == 2 && selectUser != null) {
            // remove returns null when the person wasn't selected, so they are added; otherwise
            // the remove itself unselects them.
            if (selectUser.remove(dat.uid) == null) selectUser[dat.uid] = dat
            onSelect?.invoke(dat)
            lve.update()
        } else if (showInfo) {
            // Outside multi-select, a tap opens the person's info only when showInfo is true.
            cont.startActivity(cont._MemberInfoActivity(dat))
        }
    }
    return lve
}
