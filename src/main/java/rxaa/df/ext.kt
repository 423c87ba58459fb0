/*
 * Small Kotlin extensions for files, byte counts, collections, calendar formatting and system
 * services, each standing alone.
 */
package rxaa.df

import android.content.Context
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.PowerManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A missing path or a directory reads as "" rather than throwing.
 */
fun File.readAllText(): String = if (isFile) readText(Charsets.UTF_8) else ""

fun File.addMenu(name: String): File {
    if (!exists()) mkdirs()
    return File(this, name)
}

/**
 * Joins without a separator: File("/a/b") + ".bak" is /a/b.bak, not a child of /a/b.
 */
operator fun File.plus(s: String): File = File(path + s)

/**
 * Divides by 1024 until the value is below 1024 or the unit is GB. So 1536 gives 1.50KB, 500 stays
 * 500B, and 2048 GB stays 2048.00GB.
 */
fun Long.toByteString(): String {
    val units = arrayOf("B", "KB", "MB", "GB")
    var v = this.toDouble()
    var i = 0
    while (v >= 1024 && i < units.size - 1) {
        v /= 1024
        i++
    }
    return if (i == 0) "${this}B" else String.format(Locale.US, "%.2f%s", v, units[i])
}

fun <K, V, R> Map<K, V>.toArray(f: (K, V) -> R): ArrayList<R> {
    val list = ArrayList<R>(size)
    for ((k, v) in this) list.add(f(k, v))
    return list
}

fun <T, K> Iterable<T>.toHashMap(key: (T) -> K): HashMap<K, T> {
    val map = HashMap<K, T>()
    // On duplicate keys the later element wins.
    for (t in this) map[key(t)] = t
    return map
}

/** 今天只显示时间, 其他日子显示日期和时间 */
fun Calendar.todayString(): String {
    val now = Calendar.getInstance()
    // Compares calendar fields, not elapsed time: 23:59 yesterday, seen just after midnight, shows
    // MM-dd HH:mm.
    val pattern = when {
        now.get(Calendar.YEAR) != get(Calendar.YEAR) -> "yyyy-MM-dd HH:mm"
        now.get(Calendar.DAY_OF_YEAR) != get(Calendar.DAY_OF_YEAR) -> "MM-dd HH:mm"
        else -> "HH:mm"
    }
    return SimpleDateFormat(pattern, Locale.US).format(time)
}

fun Calendar.getString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time)

fun Context.getAudioManager(): AudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

fun Context.getSensorManager(): SensorManager? = getSystemService(Context.SENSOR_SERVICE) as SensorManager?

fun Context.getPowerManager(): PowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
