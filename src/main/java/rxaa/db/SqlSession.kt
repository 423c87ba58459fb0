/*
 * Builds and runs SQL for one mapped class. Every where, and, order or update lambda gets a fresh
 * probe object whose String, Long, Int and Double fields hold values unique within this session,
 * so col() can tell which column a value passed to eq, more or asc came from. Conditions and their
 * arguments accumulate in the same order and are joined with AND; order replaces the sort, limit
 * sets the row cap, and all of it stays in the session for every later query, count, delete or
 * update. Queries bind arguments through SQLiteDatabase, while addCondition writes them into
 * sqlStr as literals.
 */
package rxaa.db

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

/**
 * 对一个表的查询/修改. 条件以 lambda 给出: 参数 it 是一个探针对象, 每个字段都是独有的标记值,
 * eq(it.gid, x) 据标记值认出列. 条件, 排序, 条数保存在会话中, 直到执行.
 */
class SqlSession<T>(val cls: Class<T>, val connect: SqliteConnect) {

    /**
     * 条件/排序/赋值的构建器
     */
    class SqlOp<T>(private val table: SqlTable, private val probe: T, private val updateMode: Boolean) {
        internal val conds = ArrayList<String>()
        internal val args = ArrayList<Any?>()
        internal val orders = ArrayList<String>()
        internal val sets = LinkedHashMap<SqlTable.Column, Any?>()

        /**
         * Identity is tried first; otherwise equal values of the same marker type match, which
         * finds Long, Int and Double markers after boxing made a new object. Fields of other types
         * match only when the very object held by the probe is passed.
         */
        private fun col(f: Any?): SqlTable.Column {
            for (c in table.columns) {
                val m = c.field.get(probe)
                if (m != null && (m === f || (f != null && m.javaClass == f.javaClass && m == f && isMarker(m)))) return c
            }
            throw IllegalArgumentException("not a field of " + table.name + ": " + f)
        }

        private fun isMarker(m: Any) = m is String || m is Long || m is Int || m is Double

        private fun cmp(f: Any?, op: String, v: Any?): SqlOp<T> {
            val c = col(f)
            // eq(it.age, 3) adds "age" = ? with argument 3; the value passes through toColumnValue
            // first.
            conds.add(SqlTable.quote(c.name) + " " + op + " ?")
            args.add(c.toColumnValue(v))
            return this
        }

        /** 等于; update { } 中为赋值 */
        fun eq(f: Any?, v: Any?): SqlOp<T> {
            // In update mode the value is recorded as an assignment and no condition is added.
            val c = col(f)
            if (updateMode) {
                sets[c] = v
            } else if (v == null) {
                conds.add(SqlTable.quote(c.name) + " IS NULL")
            } else {
                return cmp(f, "=", v)
            }
            return this
        }

        /**
         * Lets a lambda write it.gid eq 5; the JvmName keeps it from clashing on the JVM with
         * eq(Any?, Any?), which has the same erased signature.
         */
        @JvmName("eqInfix")
        infix fun Any?.eq(v: Any?): SqlOp<T> = eq(this, v)

        fun notEq(f: Any?, v: Any?): SqlOp<T> {
            if (v != null) return cmp(f, "<>", v)
            conds.add(SqlTable.quote(col(f).name) + " IS NOT NULL")
            return this
        }

        fun more(f: Any?, v: Any?) = cmp(f, ">", v)

        fun moreEq(f: Any?, v: Any?) = cmp(f, ">=", v)

        fun less(f: Any?, v: Any?) = cmp(f, "<", v)

        fun lessEq(f: Any?, v: Any?) = cmp(f, "<=", v)

        fun `in`(f: Any?, values: Collection<*>): SqlOp<T> {
            val c = col(f)
            if (values.isEmpty()) {
                // An empty list adds the always-false condition 0 instead of an invalid IN ();
                // listOf(1, 2) gives IN (?,?) with two arguments.
                conds.add("0")
            } else {
                conds.add(SqlTable.quote(c.name) + " IN (" + values.joinToString(",") { "?" } + ")")
                for (v in values) args.add(c.toColumnValue(v))
            }
            return this
        }

        fun asc(f: Any?): SqlOp<T> {
            // Sort keys keep call order: asc(it.a) then desc(it.b) gives "a" ASC, "b" DESC.
            orders.add(SqlTable.quote(col(f).name) + " ASC")
            return this
        }

        fun desc(f: Any?): SqlOp<T> {
            orders.add(SqlTable.quote(col(f).name) + " DESC")
            return this
        }

        /** 探针中被 lambda 改动过的字段 */
        internal fun changedFields(markers: Map<SqlTable.Column, Any?>) {
            for ((c, m) in markers) {
                val now = c.field.get(probe)
                if (now !== m && now != m) sets[c] = now
            }
        }
    }

    val table: SqlTable = SqlTable.of(cls)

    private val conds = ArrayList<String>()
    private val args = ArrayList<Any?>()
    /**
     * Replaced, never merged: a later order call, or a where lambda using asc or desc, swaps the
     * whole list.
     */
    private var orders: List<String> = emptyList()
    /**
     * -1 means no LIMIT clause.
     */
    private var limitNum = -1L

    /** _initSelect/addCondition 拼出的 SQL (值为字面量) */
    var sqlStr = ""

    /** 本连接最近一次插入的 rowid */
    val lastInsertId: Long get() = connect.lastInsertId

    private val db: SQLiteDatabase get() = connect.db ?: throw IllegalStateException("database not open")

    /**
     * Counts across all probes of this session, so no two markers of a session repeat.
     */
    private var markerSeq = 0

    /** 新探针: 每个可标记字段设为独有的值 */
    private fun newProbe(markers: HashMap<SqlTable.Column, Any?>): T {
        @Suppress("UNCHECKED_CAST")
        val p = table.newObj() as T
        for (c in table.columns) {
            val n = ++markerSeq
            val m: Any? = when (c.field.type) {
                String::class.java -> "\u0001rxaa.probe#$n"
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> Long.MIN_VALUE + 7919 + n
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> Int.MIN_VALUE + 7919 + n
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> -1.0E300 - n * 1.0E285
                else -> c.field.get(p)
            }
            if (m != null && m !== c.field.get(p)) c.field.set(p, m)
            markers[c] = m
        }
        return p
    }

    private fun op(updateMode: Boolean, f: SqlOp<T>.(T) -> Unit): SqlOp<T> {
        val markers = HashMap<SqlTable.Column, Any?>()
        val probe = newProbe(markers)
        val o = SqlOp(table, probe, updateMode)
        o.f(probe)
        // Runs after the lambda, so probe assignments are collected alongside the eq calls.
        if (updateMode) o.changedFields(markers)
        return o
    }

    private fun addOp(o: SqlOp<T>): SqlSession<T> {
        // Conditions and arguments are appended together, keeping each ? aligned with its
        // argument.
        conds.addAll(o.conds)
        args.addAll(o.args)
        if (o.orders.isNotEmpty()) orders = ArrayList(o.orders)
        return this
    }

    fun where(f: SqlOp<T>.(T) -> Unit): SqlSession<T> = addOp(op(false, f))

    fun and(f: SqlOp<T>.(T) -> Unit): SqlSession<T> = addOp(op(false, f))

    /** 排序; 后一次 order 取代前一次 */
    fun order(f: SqlOp<T>.(T) -> Unit): SqlSession<T> {
        orders = ArrayList(op(false, f).orders)
        return this
    }

    fun limit(n: Long): SqlSession<T> {
        limitNum = n
        return this
    }

    /**
     * Each condition is parenthesised: two give WHERE (a = ?) AND (b IS NULL).
     */
    private fun whereSql(): String = if (conds.isEmpty()) "" else " WHERE " + conds.joinToString(" AND ") { "($it)" }

    private fun tailSql(): String {
        val sb = StringBuilder()
        if (orders.isNotEmpty()) sb.append(" ORDER BY ").append(orders.joinToString(", "))
        // limit(0) emits LIMIT 0 and returns no rows; only negative values omit the clause.
        if (limitNum >= 0) sb.append(" LIMIT ").append(limitNum)
        return sb.toString()
    }

    /**
     * Arguments are bound as text, null staying null; a Long 5 is sent as "5".
     */
    private fun argStrings(): Array<String?> = args.map { it?.toString() }.toTypedArray()

    /** 开始 SELECT 语句 */
    fun _initSelect() {
        sqlStr = "SELECT * FROM " + SqlTable.quote(table.name)
    }

    /** 把条件, 排序, 条数加到 sqlStr (值写成字面量) */
    fun addCondition() {
        // Replaces the placeholders left to right with the arguments in order: "name" = ? with
        // O'Neil becomes "name" = 'O''Neil'.
        var where = whereSql()
        for (a in args) {
            val i = where.indexOf('?')
            where = where.substring(0, i) + SqlTable.literal(a) + where.substring(i + 1)
        }
        // Only appends, so _initSelect must reset sqlStr first or the clauses are added twice.
        sqlStr += where + tailSql()
    }

    /** 游标当前行转为新对象 */
    fun cursorToObj(c: Cursor): T {
        @Suppress("UNCHECKED_CAST")
        val obj = table.newObj() as T
        for (col in table.columns) {
            // Columns absent from the cursor are skipped and keep the new object's defaults.
            val i = c.getColumnIndex(col.name)
            if (i >= 0) col.read(c, i, obj as Any)
        }
        return obj
    }

    fun toArray(): ArrayList<T> {
        val list = ArrayList<T>()
        db.rawQuery("SELECT * FROM " + SqlTable.quote(table.name) + whereSql() + tailSql(), argStrings()).use { c ->
            while (c.moveToNext()) list.add(cursorToObj(c))
        }
        return list
    }

    fun toOne(): T? {
        val old = limitNum
        // The limit is forced to 1 for this query and restored in finally, even if the query
        // throws.
        limitNum = 1
        try {
            return toArray().firstOrNull()
        } finally {
            limitNum = old
        }
    }

    fun queryOne(): T? = toOne()

    /**
     * Uses the session's conditions but ignores order and limit.
     */
    fun count(): Long = DatabaseUtils.longForQuery(db,
            "SELECT COUNT(*) FROM " + SqlTable.quote(table.name) + whereSql(), argStrings())

    /** 删除满足条件的行, 返回行数 */
    fun delete(): Int = db.delete(SqlTable.quote(table.name), whereSql().removePrefix(" WHERE ").ifEmpty { null }, argStrings())

    private fun values(obj: T, withKey: Boolean): ContentValues {
        val cv = ContentValues()
        for (c in table.columns) {
            // withKey false leaves the key out, so update(obj) never rewrites it.
            if (c.primaryKey && !withKey) continue
            if (c.autoincrement) {
                val v = c.field.get(obj)
                // An autoincrement column holding null or 0 is left out so SQLite assigns the
                // rowid; id = 0 therefore inserts a new row.
                if (v == null || (v is Number && v.toLong() == 0L)) continue
            }
            c.put(cv, obj as Any)
        }
        return cv
    }

    /** 插入; 主键重复时抛出异常. 自增主键写回对象 */
    fun insert(obj: T) {
        // insertOrThrow raises SQLException on a constraint failure instead of returning -1.
        val id = db.insertOrThrow(SqlTable.quote(table.name), null, values(obj, true))
        connect.lastInsertId = id
        val key = table.primaryKey
        if (key != null && key.autoincrement) {
            when (key.field.type) {
                // The rowid is narrowed for Int keys; any other key type receives the Long.
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> key.field.set(obj, id.toInt())
                else -> key.field.set(obj, id)
            }
        }
    }

    /** 在一个事务中插入多行 */
    fun insert(list: List<T>) {
        val d = db
        // One transaction: if any insert throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back every row of the list.
        d.beginTransaction()
        try {
            for (o in list) insert(o)
            d.setTransactionSuccessful()
        } finally {
            d.endTransaction()
        }
    }

    /** 按主键更新对象的所有列, 返回行数 */
    fun update(obj: T): Int {
        val key = table.primaryKey ?: throw IllegalStateException(table.name + " has no @PrimaryKey")
        val kv = key.toColumnValue(key.field.get(obj))
        // Matches the row by the key's current value; returns 0 when no row has it.
        return db.update(SqlTable.quote(table.name), values(obj, false),
                SqlTable.quote(key.name) + " = ?", arrayOf(kv?.toString()))
    }

    /** UPDATE: lambda 中改动的探针字段与 eq(字段, 值) 为新值, 条件为当前的 where */
    fun update(f: SqlOp<T>.(T) -> Unit): Int {
        val o = op(true, f)
        // No assignments means no statement at all and a result of 0.
        if (o.sets.isEmpty()) return 0
        val cv = ContentValues()
        for ((c, v) in o.sets) c.putValue(cv, v)
        // Uses the session's where conditions; with none, the where clause is null and every row
        // is updated.
        return db.update(SqlTable.quote(table.name), cv, whereSql().removePrefix(" WHERE ").ifEmpty { null }, argStrings())
    }
}
