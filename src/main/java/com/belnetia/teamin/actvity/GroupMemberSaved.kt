/*
 * Callback run on a reply: it adds the picked uids to the group's who list, saves the group, shows
 * the picked people in the member list and closes the picker.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.RespMsg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group

/**
 * 功能描述: 将新增成员加入群组并保存到数据库，刷新成员列表后关闭多选界面
 *
 */
class GroupMemberSaved(val group: zz_group, val act: SelectMemberActivity, val mutli: MultiMemberActivity, val addUids: ArrayList<String>) : ((RespMsg<String>) -> Unit) {
  override fun invoke(it: RespMsg<String>) {
    for (i in addUids) {
      group.who.add(i)
    }
    db.zzGroup.update(group)

    // The rows come from mutli.selectUser, not from addUids.
    for (m in mutli.selectUser) {
      act.lvListViewMember.add(m.value)
    }

    act.lvListViewMember.update()
    mutli.finish()
  }
}
