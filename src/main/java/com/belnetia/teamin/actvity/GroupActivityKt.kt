@file:JvmName("GroupActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

fun Context?._GroupActivity(autoClose:Boolean): Intent {

   // Finishes any running GroupActivity before the new one starts, when autoClose is set.
   if(autoClose){
       GroupActivity.inst?.finish()
   }

    val intent = Intent(this, GroupActivity::class.java)
    ActivityEx.addIntentPara(intent) {
        (it as GroupActivity).apply {
          disableKilled()
        }
    }
    return intent
}
