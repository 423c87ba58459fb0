/*
 * These are the parts GroupActivity wires into its discussion-group list: the popup menu, the
 * server loader, the local query filter and the two listeners for pushes about new groups. The
 * loader first removes each hidden group and then passes the response to showList.onApiResp.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.PullListData
import com.belnetia.teamin.model.PushMsg
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.view.PopListMenu
import rxaa.db.SqlSession
import rxaa.df.Func1

/** 团队说的菜单 */
fun createPopMenu(act: GroupActivity): PopListMenu {
    // The only menu item opens the member chooser.
    return PopListMenu(act).addItem("发起讨论组", Func1 { act.startActivity(act._ChooseMemberActivity()) })
}

/**
 * 从服务器加载讨论组: 加载更早的一页时以当前最早的一项为游标
 */
fun showListApi(act: GroupActivity): (PullListData<zz_group>) -> Unit = { pull ->
    val cur = if (pull.isOld == 1L) pull.currentDat() else null
    api.groupGet(cur?.last_time, cur?._id).activity(act).async { resp ->
        // 本次加载中隐藏的讨论组从列表和本地删除
        resp.dat?.hide?.forEach { GroupActivity.removeGroup(it) }
        // The group list is handed over separately from resp, and null is passed when dat is null.
        act.showList.onApiResp(pull, resp, resp.dat?.group)
    }
}

/** 只显示 state 为 0 的讨论组 (只有自己的讨论组 state 为 1) */
val groupListWhere: (SqlSession<zz_group>) -> Unit = {
    it.and { eq(it.state, 0L) }
}

/** 界面显示时收到新讨论组: 列表中已显示, 不再通知 */
val onResumeSecondListener: (PushMsg) -> Unit = { it.disableNotify() }

/** 界面不在前台时收到新讨论组: 首页显示红点 */
val onPauseSecondListener: (PushMsg) -> Unit = ChatOnPauseRedDot
