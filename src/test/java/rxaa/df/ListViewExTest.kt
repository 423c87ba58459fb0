/*
 * Checks that ListViewEx refreshes its host view on add and clear, both over a ListView with a
 * header and over a LinearLayout. lve builds one whose showItem fills a TextView with item i,
 * reusing the view it is given when there is one.
 */
package rxaa.df

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListViewExTest {
    private val act = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun <T : android.view.ViewGroup> lve(v: T) = ListViewEx<String>(act, v).apply {
        showItem = { i, view -> ((view ?: TextView(act)) as TextView).apply { text = get(i) } }
    }

    @Test
    fun addRefreshesListAndClickSkipsHeader() {
        val lv = ListView(act)
        act.setContentView(lv)
        val l = lve(lv)
        l.addHeader(TextView(act))
        var clicked = ""
        l.onItemClick = { i, _ -> clicked = l[i] }
        l.add("a")
        l.add(listOf("b", "c"))
        // One header and three items: lv.count includes the header.
        assertEquals(4, lv.count)
        // Position 2 counts the header, so onItemClick is expected to get item index 1, which is
        // b.
        lv.performItemClick(View(act), 2, 0)
        assertEquals("b", clicked)
        l.clear()
        assertEquals(1, lv.count)
    }

    @Test
    fun addRefreshesLinearLayout() {
        val box = LinearLayout(act)
        val l = lve(box)
        l.add("a")
        l.add(0, "b")
        assertEquals(listOf("b", "a"), (0 until box.childCount).map { (box.getChildAt(it) as TextView).text.toString() })
    }
}
