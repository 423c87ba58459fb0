/*
 * Shows a one-line text dialog whose OK button runs onOk without closing it. The caller reads the
 * trimmed text and calls close when done. The OK listener is attached once the dialog is shown,
 * replacing the default one that would dismiss it.
 */
package com.belnetia.teamin.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

/**
 * 单行编辑对话框: 确定时执行 onOk, 对话框由调用者 close()
 */
class Dialog_edit(val context: Context) {

    private val editText = EditText(context)
    private var dialog: AlertDialog? = null

    val text: String
        get() = editText.text.toString().trim()

    fun show(title: String, text: String, onOk: Runnable) {
        editText.setText(text)
        // Places the cursor at the end of the prefilled text.
        editText.setSelection(editText.text.length)
        val dia = AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create()
        // 确定后不自动关闭, 等请求成功后再 close()
        dia.setOnShowListener {
            // getButton returns the button only after the dialog is shown, which is why this runs
            // in the show listener.
            dia.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onOk.run() }
        }
        dialog = dia
        dia.show()
    }

    fun close() {
        dialog?.dismiss()
    }
}
