/*
 * Helpers used across the app, stateless except for the settings file, which getLocalProperty
 * loads from assets once and keeps in props. autoLogin builds its address from those settings and
 * the "UserInfo" preferences. The other helpers convert pictures, amounts, dates and menu JSON, or
 * copy and save files.
 */
package com.pelsazo.zzb.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.preference.PreferenceManager
import com.belnetia.teamin.model.cfg
import com.pelsazo.zzb.DrawerMenuAdapterData
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Properties

object BaseUtils {
    /** The app's settings file in assets. */
    const val PROPERTIES = "zzb.properties"
    /**
     * Loaded once, on the first call that has a context; null until then.
     */
    private var props: Properties? = null

    /**
     * A value of the settings file. A JVM system property "zzb.<key>" overrides it (used to point
     * the app at a server on the host running it).
     */
    @JvmStatic
    fun getLocalProperty(key: String, ctx: Context?): String? {
        // Checked before the lock and the cache, so an override also works when no context is
        // given.
        System.getProperty("zzb.$key")?.let { return it }
        synchronized(this) {
            // Without a context and before any load, nothing is read and the result is null. An
            // asset that cannot be opened throws to the caller.
            if (props == null && ctx != null) {
                val p = Properties()
                ctx.assets.open(PROPERTIES).use { p.load(it.reader(Charsets.UTF_8)) }
                props = p
            }
        }
        return props?.getProperty(key)
    }

    /**
     * The web address that signs the saved account in and opens the page fragment: URL + mx +
     * the encoded "imei=&com=&part=&key=&<fragment>".
     */
    @JvmStatic
    fun autoLogin(fragment: String, ctx: Context): String {
        val sp = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
        // Each preference is URL-encoded before joining, so a '&' or '=' inside a value cannot
        // split a field. Missing preferences become empty.
        val s = "imei=" + URLEncoder.encode(PhoneInfo.getIMEI(ctx)) +
                "&com=" + URLEncoder.encode(sp.getString("com", "")) +
                "&part=" + URLEncoder.encode(sp.getString("part", "")) +
                "&key=" + URLEncoder.encode(sp.getString("key", "")) + "&" + fragment
        // The MD.decode result has its line breaks removed and is URL-encoded once more before
        // being appended to URL and mx.
        return getLocalProperty("URL", ctx) + getLocalProperty("mx", ctx) +
                URLEncoder.encode(MD.decode(s, "YOUR_ENCODE_KEY", "ENCODE").replace("\n", ""))
    }

    /** A Base64 picture string as a Bitmap, null when it is not a picture. */
    @JvmStatic
    fun String.convertStringToIcon(): Bitmap? {
        return try {
            // Text that is not valid Base64 throws and gives null; valid Base64 that is not an
            // image gets null from BitmapFactory.
            val b = android.util.Base64.decode(this, android.util.Base64.DEFAULT)
            BitmapFactory.decodeByteArray(b, 0, b.size)
        } catch (e: Exception) {
            null
        }
    }

    /** The largest centred circle of the bitmap, on a transparent square. */
    @JvmStatic
    fun toRoundBitmap(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        // A 200×100 bitmap gives side 100, left 50 and top 0, so the source square is
        // (50,0)-(150,100).
        val side = Math.min(bitmap.width, bitmap.height)
        val out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint)
        // SRC_IN keeps the bitmap only where the circle was drawn, so the circle must be on the
        // canvas before this mode is set.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        val left = (bitmap.width - side) / 2
        val top = (bitmap.height - side) / 2
        canvas.drawBitmap(bitmap, Rect(left, top, left + side, top + side), Rect(0, 0, side, side), paint)
        return out
    }

    /**
     * An amount in yuan with a one-character unit at the end: under 10000 "元", under 10^8 "万",
     * else "亿", with at most two decimals ("125000" gives "12.5万"). Text that is no number
     * gives "0元".
     */
    @JvmStatic
    fun getCnStr(amount: String?): String {
        val v = try {
            // A null amount fails the !! and, like text that is not a number, returns "0元".
            BigDecimal(amount!!.trim())
        } catch (e: Exception) {
            return "0元"
        }
        val abs = v.abs()
        val (num, unit) = when {
            abs < BigDecimal(10000) -> v to "元"
            abs < BigDecimal(100000000) -> v.divide(BigDecimal(10000)) to "万"
            else -> v.divide(BigDecimal(100000000)) to "亿"
        }
        // The unit is picked before rounding. "9999.999" stays 元, rounds to 10000.00 and prints as
        // "10000元"; "-123456789" becomes -1.23456789 and then "-1.23亿".
        val s = num.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
        return s + unit
    }

    /** Copies the file srcPath to dstDir/dstName, making dstDir; false when it fails. */
    @JvmStatic
    fun copyFile(srcPath: String, dstDir: String, dstName: String): Boolean {
        return try {
            val dir = File(dstDir)
            dir.mkdirs()
            // Overwrites an existing target; a missing source throws and returns false.
            File(srcPath).copyTo(File(dir, dstName), true)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /** The drawer menu saved in the default preferences ("menu_customer_data"); empty if none. */
    @JvmStatic
    fun getCustomerMenuData(ctx: Context): ArrayList<DrawerMenuAdapterData> {
        val list = ArrayList<DrawerMenuAdapterData>()
        val s = PreferenceManager.getDefaultSharedPreferences(ctx).getString("menu_customer_data", "[]")
        // A malformed entry stops reading, but the entries already added are kept.
        try {
            val a = JSONArray(s)
            for (i in 0 until a.length()) {
                val o = a.getJSONObject(i)
                list.add(DrawerMenuAdapterData(o.getInt("type"), o.getString("title"), o.optString("content")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * The default drawer menu from cfg.slide_menu: each group (type 0, its name) followed by its
     * children (type 1, key as title, value as content).
     */
    @JvmStatic
    fun getDefaultMenuData(ctx: Context): ArrayList<DrawerMenuAdapterData> {
        val list = ArrayList<DrawerMenuAdapterData>()
        // Not caught: a cfg.slide_menu that is not this JSON throws to the caller.
        val menu = JSONObject(cfg.slide_menu).getJSONArray("menu")
        for (i in 0 until menu.length()) {
            val group = menu.getJSONObject(i)
            list.add(DrawerMenuAdapterData(0, group.getString("name"), ""))
            val child = group.getJSONArray("child")
            for (j in 0 until child.length()) {
                val c = child.getJSONObject(j)
                list.add(DrawerMenuAdapterData(1, c.getString("key"), c.getString("value")))
            }
        }
        return list
    }

    /** Milliseconds as "yyyy-MM-dd HH:mm". */
    @JvmStatic
    fun TimeStamp2Date(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(time))
    }

    @JvmStatic
    fun getDate(time: Long, pattern: String): String {
        // Uses the device's default locale and time zone, as do the other date helpers here.
        return SimpleDateFormat(pattern).format(Date(time))
    }

    /** The weekday of date as 星期日 … 星期六. */
    @JvmStatic
    fun getWeek(date: Date): String {
        val c = Calendar.getInstance()
        c.time = date
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so one less indexes this array.
        return arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")[c.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /** Saves the bitmap as JPEG dir/name. */
    @JvmStatic
    @Throws(IOException::class)
    fun saveMyBitmap(dir: String, name: String, bitmap: Bitmap?) {
        if (bitmap == null) throw IOException("no picture")
        File(dir).mkdirs()
        // Quality 90. An existing file of that name is overwritten, and use closes the stream.
        FileOutputStream(File(dir, name)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
