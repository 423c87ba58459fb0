/*
 * Process-wide helper reached from both Kotlin and Java. init records the application context and
 * keeps actStack in step with activity creation and destruction, and the file, toast and log
 * helpers read that context afterwards. Work handed to runOnUi or runOnPool is wrapped by safe, so
 * a throw ends in logException, which writes to Logcat and appends a stamped trace to logFile
 * through writeLog. The top-level functions at the end forward to the object so Kotlin code can
 * call them unqualified.
 */
package rxaa.df

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService

/**
 * 框架入口: 应用上下文, 活动栈, 主线程/线程池调度, 提示与日志
 */
object df {
    const val TAG = "rxaa"

    /** 应用上下文 (init 或第一个 ActivityEx 设置) */
    @JvmStatic
    var appContext: Context? = null

    /** 存活的 Activity, 栈顶在最后 */
    @JvmStatic
    val actStack = ArrayList<Activity>()

    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // The contains check keeps an activity from being listed twice if its creation is
            // reported again.
            if (!actStack.contains(activity)) actStack.add(activity)
        }
        override fun onActivityDestroyed(activity: Activity) {
            actStack.remove(activity)
        }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /** 由 Application.onCreate 调用: 记下上下文并跟踪所有 Activity */
    @JvmStatic
    fun init(app: Application) {
        appContext = app
        // Unregistering first keeps a repeated init from registering the callbacks twice.
        app.unregisterActivityLifecycleCallbacks(lifecycle)
        app.registerActivityLifecycleCallbacks(lifecycle)
    }

    /**
     * Every file getter goes through this and throws while appContext is still null.
     */
    private fun ctx(): Context = appContext ?: throw IllegalStateException("df.appContext not set")

    @JvmStatic
    val fileDir: File get() = ctx().filesDir

    @JvmStatic
    val innerFileDir: File get() = ctx().filesDir

    @JvmStatic
    val cacheDir: File get() = ctx().cacheDir

    @JvmStatic
    @JvmOverloads
    fun msg(text: String?, long: Boolean = false) {
        // Null or empty text is dropped silently, and so is any message sent while appContext is
        // null.
        if (text.isNullOrEmpty()) return
        val c = appContext ?: return
        runOnUi { Toast.makeText(c, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    @JvmOverloads
    fun logException(e: Throwable, show: Boolean = true) {
        Log.e(TAG, e.message ?: e.javaClass.name, e)
        // show only decides whether the trace also goes to the log file; a failed write is
        // swallowed so it does not escape from here.
        if (show) try {
            writeLog(Log.getStackTraceString(e))
        } catch (ignored: Throwable) {
        }
    }

    @JvmStatic
    fun runOnUi(f: () -> Unit) {
        // On the main thread f runs at once and unwrapped, so its exceptions reach the caller; on
        // other threads it is posted wrapped in safe.
        if (Looper.myLooper() == Looper.getMainLooper()) f() else uiHandler.post(safe(f))
    }

    @JvmStatic
    fun runOnUi(delayMs: Long, f: () -> Unit): Runnable {
        val r = safe(f)
        uiHandler.postDelayed(r, delayMs)
        return r
    }

    @JvmStatic
    fun removeOnUi(r: Runnable?) {
        if (r != null) uiHandler.removeCallbacks(r)
    }

    @JvmStatic
    fun runOnPool(pool: ExecutorService, f: () -> Unit) {
        pool.execute(safe(f))
    }

    private fun safe(f: () -> Unit) = Runnable {
        try {
            f()
        } catch (e: Throwable) {
            logException(e)
        }
    }

    @JvmStatic
    fun calendar(): Calendar = Calendar.getInstance()

    @JvmStatic
    fun calendar(ms: Long): Calendar = Calendar.getInstance().apply { timeInMillis = ms }

    @JvmStatic
    fun imeClose(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(v.windowToken, 0)
    }

    @JvmStatic
    fun dp2px(dp: Int): Int {
        val density = appContext?.resources?.displayMetrics?.density ?: 1f
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px. Without a context the density is taken as 1.
        return (dp * density + 0.5f).toInt()
    }

    /** 默认日志文件 */
    val logFile: File get() = File(ctx().filesDir, "log.txt")

    private val logTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    /**
     * Synchronized on df, so appends from several threads do not interleave and the shared
     * SimpleDateFormat is used by one thread at a time.
     */
    @Synchronized
    fun writeLog(text: String, file: File = logFile) {
        file.parentFile?.mkdirs()
        // Only the first line of a multi-line text, such as a stack trace, carries the timestamp.
        file.appendText(logTimeFormat.format(Date()) + " " + text + "\n")
    }
}

fun msg(text: String?) = df.msg(text)

fun logException(e: Throwable, show: Boolean = true) = df.logException(e, show)

fun runOnUi(f: () -> Unit) = df.runOnUi(f)

fun runOnUi(delayMs: Long, f: () -> Unit): Runnable = df.runOnUi(delayMs, f)

fun ExecutorService.runOnPool(f: () -> Unit) = df.runOnPool(this, f)

fun writeLog(text: String, file: File = df.logFile) = df.writeLog(text, file)

/**
 * True for null or "" only; a blank string such as " " is not null here.
 */
fun String?.isNull(): Boolean = this == null || this.isEmpty()
