@file:JvmName("SelectMemberActivityKt")

package com.belnetia.teamin.actvity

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

    // The lambda cannot go into Intent extras, so it is registered here and assigned to the
    // created activity's onCreate.
    ActivityEx.addIntentPara(inte) {
        (it as SelectMemberActivity).onCreate = onCreate
    }

    return inte
}
