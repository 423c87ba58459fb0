/*
 * Sets up the multi-select picker. It offers only contacts who are outside the group and have
 * status 0, then hands the OK click to MultiMemberOkClick.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_group
import rxaa.df.toArray
import rxaa.df.toHashMap

/**
 * 功能描述: 将不在群组who成员中且status为0的联系人加入多选列表
 */
class MultiMemberSetup(val group: zz_group, val act: SelectMemberActivity) : ((MultiMemberActivity) -> Unit) {
  override fun invoke(mutli: MultiMemberActivity) {
    // Keying who by each uid turns the membership test below into a map lookup.
    var whoMap = group.who.toHashMap({ it })
    val people = cfg.peopleMap.toArray({ _, it -> it })
    mutli.addList(people.filterTo(ArrayList()) { whoMap[it.uid] == null && it.status == 0 })
    // 确定按钮
    mutli.setOnOkCLick(MultiMemberOkClick(group, act, mutli))
  }
}
