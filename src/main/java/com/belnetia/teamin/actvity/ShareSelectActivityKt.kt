package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import com.belnetia.teamin.model.zz_msg
import rxaa.df.ActivityEx

/**
 * Stores a callback that casts the started activity and sets mText and mMsg on it.
 */
fun Context?._ShareSelectActivity(text: String, msg: zz_msg): Intent {

    val intent = Intent(this, ShareSelectActivity::class.java)

    ActivityEx.addIntentPara(intent) { act ->
        (act as ShareSelectActivity).run {
            this.mText = text
            this.mMsg = msg
        }
    }
    return intent
}
