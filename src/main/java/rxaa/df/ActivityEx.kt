/*
 * Base activity that passes lambdas to the activity it starts and forwards lifecycle events to the
 * Ex hooks. addIntentPara keeps the lambda in an in-memory map and puts only its key in the
 * Intent. onCreate finds the key and runs the lambda before onCreateEx, and onDestroy removes the
 * entry once the activity is finishing. After the process is recreated the map has no entry, so
 * the activity finishes unless the keep flag is set. A one-shot pre-draw listener calls onPreDraw
 * before the first frame.
 */
package rxaa.df

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewTreeObserver
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Activity 基类: 视图绑定, 用 Intent 传 lambda 参数, 生命周期钩子
 */
abstract class ActivityEx : AppCompatActivity(), BindEx {

    companion object {
        private const val PARA_KEY = "rxaa.df.ActivityEx.para"
        private const val KEEP_KEY = "rxaa.df.ActivityEx.keep"
        /**
         * Every read and write locks on paraMap itself.
         */
        private val paraMap = HashMap<String, (Activity) -> Unit>()
        private var paraId = 0L

        /**
         * 给要启动的 Activity 传参数: f 在新 Activity 的 onCreateEx 之前执行
         */
        @JvmStatic
        fun addIntentPara(intent: Intent, f: (Activity) -> Unit) {
            val key = synchronized(paraMap) {
                paraId++
                val k = "p" + paraId + "_" + System.nanoTime()
                paraMap[k] = f
                k
            }
            intent.putExtra(PARA_KEY, key)
        }
    }

    override val bindList = ArrayList<Lazy<*>>()

    override fun findViewEx(id: Int): View? = findViewById(id)

    val context: Context
        @JvmName("context") get() = this

    fun getContext(): Context = this

    @JvmName("renderExt")
    fun <T> T.render(f: T.() -> Unit): T {
        f()
        return this
    }

    private var firstResume = true
    private var resumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (df.appContext == null) df.appContext = applicationContext
        if (!df.actStack.contains(this)) df.actStack.add(this)

        val key = intent?.getStringExtra(PARA_KEY)
        if (key != null) {
            val f = synchronized(paraMap) { paraMap[key] }
            if (f != null) {
                // Runs after super.onCreate and before onCreateEx, so the lambda can set fields
                // that onCreateEx then reads.
                f(this)
            } else if (!intent.getBooleanExtra(KEEP_KEY, false)) {
                // 进程被杀后重建: 参数已丢失, 关闭
                finish()
                // Returns before the pre-draw listener and onCreateEx are set up, so subclass code
                // does not run without its parameters.
                return
            }
        }

        window?.decorView?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed on its first call, so onPreDraw fires only once.
                window?.decorView?.viewTreeObserver?.removeOnPreDrawListener(this)
                this@ActivityEx.onPreDraw()
                // Returning true lets the frame draw.
                return true
            }
        })
        onCreateEx()
    }

    /** 进程被杀后重建时不关闭 (参数可缺省) */
    fun disableKilled() {
        // Sets the flag on this activity's own intent, which onCreate checks when a key has no
        // stored lambda.
        intent?.putExtra(KEEP_KEY, true)
    }

    fun isFirst(): Boolean = firstResume

    fun isShow(): Boolean = resumed

    /** 以属性名为键读写 intent 的字符串参数 */
    fun getStringExtra(): ReadWriteProperty<Activity, String?> = object : ReadWriteProperty<Activity, String?> {
        // The key is the property name, so var userId by getStringExtra() reads the extra
        // "userId"; a missing intent or extra gives null.
        override fun getValue(thisRef: Activity, property: KProperty<*>): String? =
                thisRef.intent?.getStringExtra(property.name)

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: String?) {
            thisRef.intent?.putExtra(property.name, value)
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        onResumeEx()
        // Cleared after onResumeEx, so isFirst() is true during the first onResumeEx call.
        firstResume = false
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        onPauseEx()
    }

    override fun onDestroy() {
        super.onDestroy()
        df.actStack.remove(this)
        // Only when finishing: a destroy that is not finishing keeps the entry, so a new instance
        // with the same intent can run the lambda again.
        if (isFinishing) {
            val key = intent?.getStringExtra(PARA_KEY)
            if (key != null) synchronized(paraMap) { paraMap.remove(key) }
        }
        onDestoryEx()
    }

    abstract fun onCreateEx()

    /** 第一次绘制前 */
    open fun onPreDraw() = Unit

    open fun onResumeEx() = Unit

    open fun onPauseEx() = Unit

    open fun onDestoryEx() = Unit
}
