@file:JvmName("MemberInfoActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.ActivityEx

fun Context?._MemberInfoActivity(user: PeopleInfo): Intent {
    val intent = Intent(this, MemberInfoActivity::class.java)
    ActivityEx.addIntentPara(intent) {
        (it as MemberInfoActivity).user = user
    }
    return intent
}
