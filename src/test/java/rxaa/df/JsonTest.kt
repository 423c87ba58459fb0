/*
 * Round-trips an Order through Json.objToJson and Json.jsonToObj, covering a nullable Long, a
 * Boolean, lists of strings and of Items, a nested Item and annotated fields. It then tries
 * unparsable text and a loosely typed array.
 */
package rxaa.df

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rxaa.db.FieldName
import rxaa.db.PrimaryKey
import rxaa.db.SqlJSON

class Item(var name: String = "", var price: Double = 0.0)

class Order(
        @PrimaryKey var id: Long = 0,
        var mid: Long? = 5,
        @FieldName("tabl") var table: String = "",
        var paid: Boolean = false,
        var who: ArrayList<String> = ArrayList(),
        @SqlJSON var items: ArrayList<Item> = ArrayList(),
        var first: Item = Item())

@RunWith(RobolectricTestRunner::class)
class JsonTest {

    @Test
    fun modelRoundTrip() {
        val o = Order(7, null, "t1", true, arrayListOf("a", "b"), arrayListOf(Item("x", 1.5), Item("y", 2.0)), Item("z", 3.0))
        val json = Json.objToJson(o)
        val back = Json.jsonToObj(json, Order())
        assertEquals(7L, back.id)
        assertNull(back.mid)
        assertEquals("t1", back.table)
        assertEquals(true, back.paid)
        assertEquals(listOf("a", "b"), back.who)
        assertEquals(listOf("x", "y"), back.items.map { it.name })
        assertEquals(2.0, back.items[1].price, 0.0)
        assertEquals("z", back.first.name)
        // the database column name does not change the JSON key
        assertEquals("t1", org.json.JSONObject(json).getString("table"))
    }

    @Test
    fun badInputKeepsObjectAndArraysUseElementClass() {
        val o = Order(id = 3)
        // Unparsable text is expected to return the same object unchanged rather than throw.
        assertSame(o, Json.jsonToObj("{not json", o))
        assertEquals(3L, o.id)
        // The element class is passed because the ArrayList's type argument is erased at run time.
        // The string "2" must still become the Double 2.0.
        val list = Json.jsonToObj(JSONArray("[{\"name\":\"a\",\"price\":\"2\"}]"), ArrayList(), Item::class.java)
        assertEquals(2.0, (list[0] as Item).price, 0.0)
    }
}
