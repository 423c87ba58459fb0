package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent

import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.belnetia.teamin.model.zz_msg

import rxaa.df.ActivityEx
import rxaa.df.Func1

//<editor-fold desc="generate">

fun Context?._BaiduMapActivity(point: LatLng?, msg: zz_msg?, onSend: Func1<BDLocation>? = null): Intent {
    val intent = Intent(this, BaiduMapActivity::class.java)
    // These values go onto the activity instance, not into extras. A non-null point opens view
    // mode instead of send mode.
    ActivityEx.addIntentPara(intent) {
        val act = it as BaiduMapActivity
        act.mOnSend = onSend
        act.mPoint = point
        act.mMsg = msg
    }
    return intent
}

//</editor-fold>
