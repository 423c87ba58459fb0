/*
 * Chainable listener helpers and visibility switches for any View. Each listener function returns
 * its receiver. The show, gone and hide properties change visibility as a side effect of being
 * read, and the ViewEx forms act on its root view.
 */
package rxaa.df

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

fun <T : View> T.onClick(f: (T) -> Unit): T {
    setOnClickListener {
        // A throwing handler is logged and written to the log file instead of escaping the click.
        try {
            f(this)
        } catch (e: Throwable) {
            logException(e)
        }
    }
    return this
}

fun <T : View> T.onTouch(f: (MotionEvent) -> Boolean): T {
    setOnTouchListener { _, event -> f(event) }
    return this
}

fun <T : TextView> T.onTextChange(f: (String) -> Unit): T {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Only the settled text is delivered, after every change including setText; a null
            // Editable arrives as an empty string.
            f(s?.toString() ?: "")
        }
    })
    return this
}

val View.show: Unit get() {
    visibility = View.VISIBLE
}

val View.gone: Unit get() {
    visibility = View.GONE
}

val View.hide: Unit get() {
    visibility = View.INVISIBLE
}

val ViewEx.show: Unit get() = mainView.show

val ViewEx.gone: Unit get() = mainView.gone

val ViewEx.hide: Unit get() = mainView.hide
