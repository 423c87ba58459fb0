package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx
import java.io.File

fun Context?._ImgSendActivity(onSelectPic: (File) -> Unit, file: File): Intent {

    val tt = Intent(this, ImgSendActivity::class.java)
    // The lambda receives the new activity and sets its callback and file.
    ActivityEx.addIntentPara(tt, { act ->
        val _act = act as ImgSendActivity
        _act.onSelectPic = onSelectPic
        _act.mFile = file
    })

    return tt
}
