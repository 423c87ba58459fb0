/*
 * Describes how a class maps to a SQLite table: one Column per field from Json.fieldsOf, with its
 * SQL type, key flags and converters between field values and column values. SqlSession uses these
 * converters for arguments, ContentValues and cursor reads, and of() caches one instance per
 * class.
 */
package rxaa.db

import android.content.ContentValues
import android.database.Cursor
import rxaa.df.Json
import java.lang.reflect.Field

/**
 * 类与表的对应: 表名为类的简单名, 列为非静态字段
 */
class SqlTable private constructor(val cls: Class<*>) {

    class Column(val field: Field) {
        /**
         * A FieldName annotation overrides the column name; otherwise the field name is used.
         */
        val name: String = field.getAnnotation(FieldName::class.java)?.value ?: field.name
        val primaryKey = field.isAnnotationPresent(PrimaryKey::class.java)
        val autoincrement = field.isAnnotationPresent(Autoincrement::class.java)
        val index = field.isAnnotationPresent(SqlIndex::class.java)
        val json = field.isAnnotationPresent(SqlJSON::class.java)
        private val type: Class<*> = field.type

        /**
         * Booleans count as integers, and any SqlJSON field is TEXT whatever its type.
         */
        val isInteger = !json && type in integerTypes
        val isReal = !json && (type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType ||
                type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType)

        fun sqlType(): String = if (isInteger) "INTEGER" else if (isReal) "REAL" else "TEXT"

        fun definition(inCreate: Boolean): String {
            val sb = StringBuilder(quote(name)).append(' ').append(sqlType())
            if (inCreate && primaryKey) {
                sb.append(" PRIMARY KEY")
                // AUTOINCREMENT is emitted only together with PRIMARY KEY, and only when inCreate
                // is true.
                if (autoincrement) sb.append(" AUTOINCREMENT")
            }
            return sb.toString()
        }

        /** 字段值转为列值 (JSON 字段转为文本, Boolean 转为 0/1) */
        fun toColumnValue(v: Any?): Any? = when {
            // The json check comes first, so even a SqlJSON String is stored as JSON text; true
            // becomes 1L, and a Char or enum becomes its toString.
            v == null -> null
            json -> Json.objToJson(v)
            v is Boolean -> if (v) 1L else 0L
            isInteger || isReal || v is String -> v
            else -> v.toString()
        }

        fun put(cv: ContentValues, obj: Any) = putValue(cv, field.get(obj))

        /**
         * Booleans arrive already as 0L or 1L, so ContentValues never receives a Boolean.
         */
        fun putValue(cv: ContentValues, value: Any?) {
            when (val v = toColumnValue(value)) {
                null -> cv.putNull(name)
                is Long -> cv.put(name, v)
                is Int -> cv.put(name, v)
                is Short -> cv.put(name, v)
                is Byte -> cv.put(name, v)
                is Double -> cv.put(name, v)
                is Float -> cv.put(name, v)
                else -> cv.put(name, v.toString())
            }
        }

        /** 从游标读出该列设到 obj; 列为 NULL 时可空数字字段 (Long?) 设为 null, 其它保留默认值 */
        fun read(c: Cursor, i: Int, obj: Any) {
            if (c.isNull(i)) {
                if (Json.isBoxed(type)) field.set(obj, null)
                return
            }
            // Anything not listed is parsed from the column text with the field's generic type, so
            // type arguments such as a list's element type reach the parser.
            val v: Any? = when (type) {
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> c.getLong(i)
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> c.getInt(i)
                Short::class.javaPrimitiveType, Short::class.javaObjectType -> c.getShort(i)
                // Bytes are read as Int and truncated: a stored 300 reads back as 44.
                Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> c.getInt(i).toByte()
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> c.getLong(i) != 0L
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> c.getDouble(i)
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> c.getFloat(i)
                String::class.java -> c.getString(i)
                else -> Json.fromJson(c.getString(i), field.genericType)
            }
            // A null result leaves the field's current value.
            if (v != null) field.set(obj, v)
        }
    }

    /**
     * The simple name ignores the package, so same-named classes in different packages share one
     * table.
     */
    val name: String = cls.simpleName
    val columns: List<Column> = Json.fieldsOf(cls).map { Column(it) }
    val primaryKey: Column? = columns.firstOrNull { it.primaryKey }

    fun createSql(): String = "CREATE TABLE IF NOT EXISTS " + quote(name) + " (" +
            columns.joinToString(", ") { it.definition(true) } + ")"

    /**
     * Throws NoSuchElementException when the field has no column.
     */
    fun column(field: Field): Column = columns.first { it.field == field }

    fun newObj(): Any {
        val c = cls.getDeclaredConstructor()
        // Allows a private no-argument constructor; a class without one throws here.
        c.isAccessible = true
        return c.newInstance()
    }

    companion object {
        private val integerTypes = setOf<Class<*>?>(
                Long::class.javaPrimitiveType, Long::class.javaObjectType, Int::class.javaPrimitiveType, Int::class.javaObjectType,
                Short::class.javaPrimitiveType, Short::class.javaObjectType, Byte::class.javaPrimitiveType, Byte::class.javaObjectType,
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType)

        /**
         * Guarded by synchronized in of(), so each class gets one SqlTable for the life of the
         * process.
         */
        private val cache = HashMap<Class<*>, SqlTable>()

        @JvmStatic
        fun of(cls: Class<*>): SqlTable = synchronized(cache) { cache.getOrPut(cls) { SqlTable(cls) } }

        /**
         * Embedded double quotes are doubled: a"b becomes "a""b".
         */
        @JvmStatic
        fun quote(name: String) = "\"" + name.replace("\"", "\"\"") + "\""

        /** SQL 字面量: 字符串加单引号 (内部单引号加倍), 数字原样 */
        @JvmStatic
        fun literal(v: Any?): String = when (v) {
            // Session arguments come through toColumnValue, so Booleans are already numbers here
            // rather than quoted text.
            null -> "NULL"
            is Number -> v.toString()
            else -> "'" + v.toString().replace("'", "''") + "'"
        }
    }
}
