@file:JvmName("FileSelectActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx
import rxaa.df.Func1
import java.io.File
import java.util.HashMap

/**
 * mMultSelect defaults to true. Both values are set on the activity instance that the intent
 * creates.
 */
fun Context?._FileSelectActivity(multSelect: Boolean, selectRes: Func1<HashMap<String, File>>): Intent {

    val intent = Intent(this, FileSelectActivity::class.java)
    ActivityEx.addIntentPara(intent) {
        (it as FileSelectActivity).apply {
            mMultSelect = multSelect
            mSelectRes = selectRes

        }
    }
    return intent
}
