/*
 * Shows a picture for preview and hands a file back to the caller when Send is pressed. The intent
 * factory sets the callback and file on the activity, and onCreateEx shows the picture and its
 * size. buttonSendClick then passes on either the file itself or a compressed copy, and closes the
 * screen.
 */
package com.belnetia.teamin.actvity

import android.widget.Button
import android.widget.CheckBox
import com.belnetia.teamin.customView.TouchImageView
import com.belnetia.teamin.model.cfg
import com.pelsazo.zzb.R
import rxaa.df.ActivityEx
import rxaa.df.Pic
import rxaa.df.df
import rxaa.df.onClick
import rxaa.df.plus
import rxaa.df.toByteString
import java.io.File
import android.content.Context
import android.content.Intent

/**
 * The lambda given to addIntentPara receives the activity and sets its callback and file from the
 * caller's arguments.
 */
fun Context?._ImgSendActivity(onSelectPic: (File) -> Unit, file: File): Intent {

    val tt = Intent(this, ImgSendActivity::class.java)
    ActivityEx.addIntentPara(tt, { act ->
        val _act = act as ImgSendActivity
        _act.onSelectPic = onSelectPic
        _act.mFile = file
    })

    return tt
}

class ImgSendActivity : ActivityEx() {

    var onSelectPic: (File) -> Unit = {}

    var mFile = File("")

    val imagePic by bind { find<TouchImageView>(R.id.imagePic) }
    val checkBoxOri by bind { find<CheckBox>(R.id.checkBoxOri) }

    val buttonSend by bind {
        render(find<Button>(R.id.buttonSend)) {}.onClick({ buttonSendClick() })
    }

    fun buttonSendClick() {

        try {
            // Files of 256 KB and more are compressed unless the original is requested
            if (!checkBoxOri.isChecked && mFile.length() >= 256 * 1024) {

                // With the box unchecked, a 300,000-byte file is over 262,144 bytes and is
                // compressed. Every compressed send uses this same file name in the cache
                // directory.
                val compressed = df.cacheDir + "/temp.jpg"

                Pic.compressAuto(mFile.toString(), compressed.toString())
                onSelectPic(compressed)
            } else {

                //检查合法性
                if (!cfg.checkSize(mFile)) return

                onSelectPic(mFile)
            }

            // Reached only when the callback returns normally. A failed size check returns
            // earlier, and an exception is logged, so in both cases the activity stays open.
            finish()
        } catch (e: Throwable) {
            df.logException(e)
        }
    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_img_send)
        renderAll()

        Pic.showBigPic(mFile, imagePic)

        checkBoxOri.text = "原图:${mFile.length().toByteString()}"
    }

    override fun onPreDraw() {}

    override fun onResumeEx() {}

    override fun onPauseEx() {}

    override fun onDestoryEx() {}
}
