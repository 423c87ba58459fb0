/*
 * Makes web addresses and phone numbers in a text clickable. Web matches are spanned first with a
 * view intent. Phone matches are then spanned with a dial intent unless they overlap a span
 * already set. Each span starts its stored intent from the given activity.
 */
package com.belnetia.teamin.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.View
import android.widget.TextView

/**
 * 文本中的网址和电话号码可点击: 网址用浏览器打开, 号码打开拨号
 */
object TextClick {

    fun setTextSpan(act: Activity, tv: TextView, text: String) {
        val span = SpannableString(text)
        Patterns.WEB_URL.matcher(text).let { m ->
            while (m.find()) {
                val url = m.group()
                val uri = if (url.contains("://")) url else "http://$url"
                span.setSpan(ViewSpan(act, Intent(Intent.ACTION_VIEW, Uri.parse(uri))), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        Patterns.PHONE.matcher(text).let { m ->
            while (m.find()) {
                // 网址里的数字已有链接
                if (span.getSpans(m.start(), m.end(), ClickableSpan::class.java).isNotEmpty()) continue
                // Keeps only digits and plus signs, so "(010) 1234-5678" dials 01012345678. A
                // match that leaves fewer than five characters gets no link.
                val tel = m.group().replace(Regex("[^0-9+]"), "")
                if (tel.length < 5) continue
                span.setSpan(ViewSpan(act, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel"))), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        tv.text = span
        // Without LinkMovementMethod the TextView doesn't deliver taps to the clickable spans.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    private class ViewSpan(val act: Activity, val intent: Intent) : ClickableSpan() {
        override fun onClick(widget: View) {
            act.startActivity(intent)
        }
    }
}
