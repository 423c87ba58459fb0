/*
 * Checks ActivityEx's intent parameters with ParaActivity, which copies gid into seen at the start
 * of onCreateEx. The value of seen therefore shows whether the lambda given to addIntentPara ran
 * before onCreateEx.
 */
package rxaa.df

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

class ParaActivity : ActivityEx() {
    var gid = ""
    var seen = ""
    /**
     * Used only after onCreateEx has set the content view, which is the first moment a view with
     * id 7 exists.
     */
    val title by bind { find<TextView>(7) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateEx() {
        seen = gid
        setContentView(TextView(this).apply { id = 7 })
        renderAll()
        title.text = gid
    }
}

@RunWith(RobolectricTestRunner::class)
class ActivityExTest {

    @Test
    fun intentParaRunsBeforeOnCreateExAndIsDroppedAfterFinish() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ParaActivity::class.java)
        ActivityEx.addIntentPara(intent) { (it as ParaActivity).gid = "g1" }
        val ctl = Robolectric.buildActivity(ParaActivity::class.java, intent).setup()
        val a = ctl.get()
        assertEquals("g1", a.seen)
        assertEquals("g1", a.title.text.toString())
        // isShow and actStack are expected to report the running screen once setup has finished.
        assertTrue(a.isShow() && df.actStack.contains(a))
        a.finish()
        ctl.pause().stop().destroy()
        // the same intent after the parameters are gone (as after the process was killed): the screen closes
        val b = Robolectric.buildActivity(ParaActivity::class.java, Intent(intent)).create().get()
        // seen staying empty means onCreateEx is expected not to run at all for this launch.
        assertTrue(b.isFinishing)
        assertEquals("", b.seen)
    }
}
