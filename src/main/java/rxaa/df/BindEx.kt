/*
 * Deferred view binding: bind wraps a factory in a lazy value and records it, and renderAll then
 * forces every recorded value in registration order. Each factory runs once, at the first force,
 * which lets bindings refer to views that exist only after layout.
 */
package rxaa.df

import android.view.View

/**
 * 视图绑定: bind { } 登记的值在 renderAll() 时按声明顺序求出
 */
interface BindEx {
    /** 已登记的绑定 */
    val bindList: ArrayList<Lazy<*>>

    /** 按 id 找视图 (Activity 或根视图) */
    fun findViewEx(id: Int): View?

    fun <T> bind(f: () -> T): Lazy<T> {
        val l = lazy(LazyThreadSafetyMode.NONE, f)
        bindList.add(l)
        return l
    }

    fun renderAll() {
        // Iterates over a copy, so a factory that calls bind does not break the loop; bindings
        // added that way are not forced in this pass.
        for (l in ArrayList(bindList)) l.value
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(id: Int): T =
            (findViewEx(id) ?: throw IllegalArgumentException("view not found: 0x" + Integer.toHexString(id))) as T

    fun <T> render(v: T, f: T.() -> Unit): T {
        v.f()
        return v
    }

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    @kotlin.internal.LowPriorityInOverloadResolution
    fun <T> render(v: T, f: (T, T) -> Unit): T {
        f(v, v)
        return v
    }
}
