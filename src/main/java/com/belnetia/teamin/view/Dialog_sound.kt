/*
 * Voice-input hint dialog that holds at most one dialog. show closes any previous one, setVoice
 * updates its progress bar, and close dismisses it and drops the reference.
 */
package com.belnetia.teamin.view

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.pelsazo.zzb.R

/**
 * 语音输入时的提示框, 显示提示文字和音量
 */
class Dialog_sound(val context: Context) {

    private var dialog: Dialog? = null

    fun show(hint: String) {
        close()
        val dia = Dialog(context)
        dia.setContentView(R.layout.dialog_sound)
        dia.findViewById<TextView>(R.id.textHint).text = hint
        dialog = dia
        dia.show()
    }

    /** 音量等级 0-5 */
    fun setVoice(level: Int) {
        // Does nothing when no dialog is showing; the level is written straight into progress.
        dialog?.findViewById<ProgressBar>(R.id.progressVoice)?.progress = level
    }

    fun close() {
        dialog?.dismiss()
        // Cleared so that later setVoice calls have no effect.
        dialog = null
    }
}
