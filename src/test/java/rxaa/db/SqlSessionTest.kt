/*
 * Runs SqlSession on a SQLite file under Robolectric: open() builds a version-2 SqliteConnect
 * whose block calls createTable for Note and Grp, and close() shuts it after each test. Note
 * covers an autoincrement key, a renamed column and @SqlJSON fields holding a list and a nested
 * Place, while Grp has a plain text key.
 */
package rxaa.db

import android.database.sqlite.SQLiteConstraintException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

class Place(var name: String = "", var lat: Double = 0.0)

class Note(
        @Autoincrement @PrimaryKey var mid: Long? = null,
        @SqlIndex var gid: String = "",
        @FieldName("tabl") var table: String = "",
        var n: Int = 0,
        var t: Long = 0,
        @SqlJSON var tags: ArrayList<String> = ArrayList(),
        @SqlJSON var place: Place = Place())

class Grp(@PrimaryKey var _id: String = "", var name: String = "")

@RunWith(RobolectricTestRunner::class)
class SqlSessionTest {
    private lateinit var conn: SqliteConnect
    /**
     * A getter: every use builds a new SqlSession over the same connection.
     */
    private val notes get() = SqlSession(Note::class.java, conn)

    @Before
    fun open() {
        val dir = RuntimeEnvironment.getApplication().filesDir
        conn = SqliteConnect(File(dir, "db/t.db").path, 2) {
            createTable(Note::class.java, true)
            createTable(Grp::class.java, true)
        }.open()
    }

    @After
    fun close() = conn.close()

    private fun note(gid: String, t: Long, n: Int = 0) = Note(gid = gid, t = t, n = n).also { notes.insert(it) }

    @Test
    fun insertKeepsIdAndJsonFields() {
        val a = Note(gid = "g", table = "zz", tags = arrayListOf("x", "y"), place = Place("home", 1.5))
        notes.insert(a)
        // insert is expected to write the generated key into a.mid, and lastInsertId must report
        // the same value.
        assertEquals(a.mid, notes.lastInsertId)
        val b = notes.where { eq(it.mid, a.mid) }.toOne()!!
        assertEquals("zz", b.table)
        assertEquals(listOf("x", "y"), b.tags)
        assertEquals("home", b.place.name)
        assertEquals(1.5, b.place.lat, 0.0)
    }

    @Test(expected = SQLiteConstraintException::class)
    fun duplicateKeyThrows() {
        val grp = SqlSession(Grp::class.java, conn)
        grp.insert(Grp("1", "a"))
        grp.insert(Grp("1", "b"))
    }

    @Test
    fun whereOrderLimit() {
        for (t in 1L..5L) note("a", t)
        note("b", 9)
        val s = notes.where { eq(it.gid, "a") }.and { more(it.t, 1L) }.order { asc(it.t) }
        // order and limit change s itself, and this desc must win over the earlier asc. Rows t
        // 2..5 sorted downward and cut to two give 5 and 4, not 2 and 3.
        s.order { desc(it.t) }.limit(2)
        assertEquals(listOf(5L, 4L), s.toArray().map { it.t })
        assertEquals(2L, notes.where { `in`(it.t, listOf(2L, 9L)) }.count())
        assertEquals(5L, notes.where { it.gid eq "a" }.count())
    }

    @Test
    fun updateByLambdaAndObjectThenDelete() {
        note("a", 1); note("a", 2); val c = note("b", 3)
        assertEquals(2, notes.where { eq(it.gid, "a") }.update { it.n = 7 })
        c.n = 3
        notes.update(c)
        assertEquals(listOf(7, 7, 3), notes.order { asc(it.t) }.toArray().map { it.n })
        // Here eq inside update acts as an assignment, not a filter: the one b row gets gid c,
        // which the last line reads back.
        assertEquals(1, notes.where { eq(it.gid, "b") }.update { eq(it.gid, "c") })
        assertEquals(2, notes.where { eq(it.n, 7) }.delete())
        assertNull(notes.where { eq(it.gid, "a") }.toOne())
        assertEquals("c", notes.toOne()!!.gid)
    }

    @Test
    fun newVersionAddsMissingColumnsAndKeepsRows() {
        val path = File(RuntimeEnvironment.getApplication().filesDir, "db/old.db").path
        SqliteConnect(path, 1) { db!!.execSQL("CREATE TABLE Grp (_id TEXT PRIMARY KEY)"); db!!.execSQL("INSERT INTO Grp VALUES ('1')") }.open().close()
        // The version-1 file has only _id and one row. Reopening at version 2 with createTable is
        // expected to add the name column and keep that row.
        val c = SqliteConnect(path, 2) { createTable(Grp::class.java, true) }.open()
        val grp = SqlSession(Grp::class.java, c)
        grp.insert(Grp("2", "b"))
        assertEquals(listOf("1", "2"), grp.order { asc(it._id) }.toArray().map { it._id })
        c.close()
    }

    @Test
    fun rawQueryWithLiteralSql() {
        note("O'Neil", 1); note("x", 2)
        val s = notes.where { eq(it.gid, "O'Neil") }
        // sqlStr is built by _initSelect and then addCondition and is run with no bind arguments.
        // It must therefore carry the gid itself, with the apostrophe escaped, for O'Neil's row to
        // match.
        s._initSelect()
        s.addCondition()
        val got = conn.db!!.rawQuery(s.sqlStr, arrayOf<String>()).use { c -> generateSequence { if (c.moveToNext()) s.cursorToObj(c) else null }.toList() }
        assertEquals(listOf(1L), got.map { it.t })
    }
}
