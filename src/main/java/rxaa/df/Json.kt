/*
 * Maps objects to and from org.json values by reflection over the instance fields of a class and
 * its superclasses. jsonToObj fills an existing object and converts each present key through
 * fromJson using the field's generic type. That builds nested objects, typed lists, maps and enums
 * recursively. toJsonValue walks the other way, and objToJson turns its result into text. A
 * conversion error is logged for its field only, and values with no type information become plain
 * HashMap and ArrayList.
 */
package rxaa.df

import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 对象 <-> JSON: 键为 Java 字段名, 缺少的键保留默认值, 未知的键忽略
 */
object Json {

    @JvmStatic
    fun <T> jsonToObj(json: String?, obj: T): T {
        // Blank or unparsable text returns obj unchanged, never null.
        if (json == null || json.isBlank()) return obj
        return try {
            jsonToObj(JSONObject(json), obj) ?: obj
        } catch (e: Exception) {
            logException(e, false)
            obj
        }
    }

    /** 没有数据 (json 为 null, 如推送或响应中缺少 dat) 时返回 null */
    @JvmStatic
    fun <T> jsonToObj(json: JSONObject?, obj: T): T? {
        if (json == null || obj == null) return null
        for (f in fieldsOf(obj.javaClass)) {
            if (!json.has(f.name)) continue
            // An explicit null clears only boxed numbers and Booleans; primitive, String and other
            // fields keep their current value.
            if (json.isNull(f.name)) {
                if (isBoxed(f.type)) f.set(obj, null)
                continue
            }
            try {
                val v = fromJson(json.get(f.name), f.genericType)
                // A null result is stored only into non-primitive fields, because set(null) on an
                // int field throws; e.g. "abc" for an int field leaves the old value.
                if (v != null || !f.type.isPrimitive) f.set(obj, v)
            } catch (e: Exception) {
                logException(e, false)
            }
        }
        return obj
    }

    @JvmStatic
    fun jsonToObj(json: JSONArray?, list: ArrayList<Any>, elemType: Class<*>?): ArrayList<Any> {
        if (json == null) return list
        for (i in 0 until json.length()) {
            // Null results are dropped, so the list can be shorter than the array.
            val v = if (elemType == null) plain(json.get(i)) else fromJson(json.get(i), elemType)
            if (v != null) list.add(v)
        }
        return list
    }

    @JvmStatic
    fun objToJson(obj: Any?): String = toJsonValue(obj).toString()

    /** 可映射的字段: 非静态, 非合成, 非 transient, 非编译器生成 (名字含 $, 如委托) */
    @JvmStatic
    fun fieldsOf(cls: Class<*>): List<Field> {
        val list = ArrayList<Field>()
        var c: Class<*>? = cls
        // Stops before Object and lists subclass fields first, then each superclass in turn.
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields) {
                val m = f.modifiers
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic || f.name.contains('$')) continue
                // Made accessible so private fields can be read and set later.
                f.isAccessible = true
                list.add(f)
            }
            c = c.superclass
        }
        return list
    }

    /** Kotlin 可空的数字/布尔字段 (Long?, Int?...) 在 JVM 上是包装类型 */
    @JvmStatic
    fun isBoxed(cls: Class<*>): Boolean = Number::class.java.isAssignableFrom(cls) || cls == Boolean::class.javaObjectType

    /** 对象转为 org.json 的值 (JSONObject/JSONArray/基本值) */
    @JvmStatic
    fun toJsonValue(obj: Any?): Any = when (obj) {
        null -> JSONObject.NULL
        is String, is Number, is Boolean -> obj
        is Char -> obj.toString()
        is Enum<*> -> obj.name
        is Map<*, *> -> JSONObject().also { o -> for ((k, v) in obj) o.put(k.toString(), toJsonValue(v)) }
        is Iterable<*> -> JSONArray().also { a -> for (v in obj) a.put(toJsonValue(v)) }
        is Array<*> -> JSONArray().also { a -> for (v in obj) a.put(toJsonValue(v)) }
        is JSONObject, is JSONArray -> obj
        else -> JSONObject().also { o ->
            for (f in fieldsOf(obj.javaClass)) o.put(f.name, toJsonValue(f.get(obj)))
        }
    }

    /** org.json 的值转为 type 类型 */
    @JvmStatic
    fun fromJson(v: Any?, type: Type): Any? {
        if (v == null || v == JSONObject.NULL) return null
        // Type variables and wildcards have no class, so the value comes back as plain maps and
        // lists.
        val raw: Class<*> = when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as Class<*>
            else -> return plain(v)
        }
        return when {
            raw == String::class.java -> if (v is String) v else v.toString()
            // Numbers are narrowed with Kotlin conversions, e.g. "3.9" parses as a Double and
            // becomes 3 for an Int.
            raw == Int::class.javaPrimitiveType || raw == Int::class.javaObjectType -> number(v)?.toInt()
            raw == Long::class.javaPrimitiveType || raw == Long::class.javaObjectType -> number(v)?.toLong()
            raw == Double::class.javaPrimitiveType || raw == Double::class.javaObjectType -> number(v)?.toDouble()
            raw == Float::class.javaPrimitiveType || raw == Float::class.javaObjectType -> number(v)?.toFloat()
            raw == Short::class.javaPrimitiveType || raw == Short::class.javaObjectType -> number(v)?.toShort()
            raw == Byte::class.javaPrimitiveType || raw == Byte::class.javaObjectType -> number(v)?.toByte()
            raw == Boolean::class.javaPrimitiveType || raw == Boolean::class.javaObjectType ->
                if (v is Boolean) v else v.toString().let { it == "true" || it == "1" }
            raw == Any::class.java -> plain(v)
            // An unknown name gives null, which jsonToObj stores into the field.
            raw.isEnum -> raw.enumConstants.firstOrNull { (it as Enum<*>).name == v.toString() }
            List::class.java.isAssignableFrom(raw) || raw == Collection::class.java -> {
                // A list may also arrive as JSON text; any other value gives null.
                val arr = if (v is JSONArray) v else if (v is String) JSONArray(v) else return null
                val elem = typeArg(type, 0)
                // Interface types get an ArrayList; concrete list classes are built through their
                // no-argument constructor.
                val list = if (raw.isInterface) ArrayList<Any?>() else newInstance(raw) as MutableList<Any?>
                for (i in 0 until arr.length()) list.add(if (elem == null) plain(arr.get(i)) else fromJson(arr.get(i), elem))
                list
            }
            Map::class.java.isAssignableFrom(raw) -> {
                val o = if (v is JSONObject) v else if (v is String) JSONObject(v) else return null
                val elem = typeArg(type, 1)
                @Suppress("UNCHECKED_CAST")
                val map = if (raw.isInterface) HashMap<String, Any?>() else newInstance(raw) as MutableMap<String, Any?>
                for (k in o.keys()) map[k] = if (elem == null) plain(o.get(k)) else fromJson(o.get(k), elem)
                map
            }
            else -> {
                val o = if (v is JSONObject) v else if (v is String) JSONObject(v) else return null
                // A nested object is built through its no-argument constructor and then filled the
                // same way as the top level.
                jsonToObj(o, newInstance(raw))
            }
        }
    }

    private fun number(v: Any): Number? = when (v) {
        is Number -> v
        is Boolean -> if (v) 1 else 0
        else -> v.toString().trim().let { s -> s.toLongOrNull() ?: s.toDoubleOrNull() }
    }

    private fun typeArg(type: Type, i: Int): Type? =
            (type as? ParameterizedType)?.actualTypeArguments?.getOrNull(i)

    /** 无类型信息时: 对象转 HashMap, 数组转 ArrayList */
    private fun plain(v: Any?): Any? = when (v) {
        null, JSONObject.NULL -> null
        is JSONObject -> HashMap<String, Any?>().also { m -> for (k in v.keys()) m[k] = plain(v.get(k)) }
        is JSONArray -> ArrayList<Any?>().also { l -> for (i in 0 until v.length()) l.add(plain(v.get(i))) }
        else -> v
    }

    @Suppress("UNCHECKED_CAST")
    private fun newInstance(cls: Class<*>): Any {
        // Throws for classes without a no-argument constructor; inside jsonToObj that is caught
        // and logged for the field.
        val c = cls.getDeclaredConstructor()
        c.isAccessible = true
        return c.newInstance()
    }
}
