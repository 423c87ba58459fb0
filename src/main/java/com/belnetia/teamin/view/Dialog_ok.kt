/*
 * Confirmation dialog: setBtnText can change the button labels before show, the positive button
 * runs onOk, and the negative one just closes.
 */
package com.belnetia.teamin.view

import android.app.AlertDialog
import android.content.Context

/**
 * 确认对话框: 确定时执行 onOk
 */
class Dialog_ok(val context: Context) {

    /**
     * These defaults are used unless setBtnText is called before show.
     */
    private var okText = "确定"
    private var cancelText = "取消"

    fun setBtnText(ok: String, cancel: String): Dialog_ok {
        okText = ok
        cancelText = cancel
        return this
    }

    fun show(msg: String, onOk: Runnable) {
        AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(okText) { _, _ -> onOk.run() }
                .setNegativeButton(cancelText, null)
                .show()
    }
}
