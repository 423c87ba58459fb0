/*
 * Image helpers built around subsampled decoding. decode first reads only the image size, then
 * picks a power-of-two sample size and decodes at that scale; showBigPic and compressAuto both use
 * it. Bmp draws copies masked to a rounded rectangle or an oval. BmpBuffer caches loaded bitmaps
 * in access order. Clip and FileExt wrap the clipboard, storage roots and speakerphone.
 */
package rxaa.df

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Environment
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream

object Pic {
    /** 压缩后长边的最大像素 */
    const val maxSide = 1280

    /** 按最大边长计算采样率 */
    @JvmStatic
    fun sampleSize(w: Int, h: Int, max: Int): Int {
        var s = 1
        // Doubles while halving again would still leave a side at or above max, e.g. 4000x3000
        // with max 1280: s=1 gives 2000 ≥ 1280, so s=2; then 1000 and 750 stop the loop, giving
        // about 2000x1500.
        while (w / (s * 2) >= max || h / (s * 2) >= max) s *= 2
        return s
    }

    /** 读取图片, 长边不超过 max 像素 */
    @JvmStatic
    fun decode(src: String, max: Int): Bitmap? {
        val opt = BitmapFactory.Options()
        opt.inJustDecodeBounds = true
        // The bounds-only pass allocates no pixels. For an unreadable file the sizes stay
        // non-positive, the sample size stays 1 and the second decode returns null.
        BitmapFactory.decodeFile(src, opt)
        opt.inJustDecodeBounds = false
        opt.inSampleSize = sampleSize(opt.outWidth, opt.outHeight, max)
        return BitmapFactory.decodeFile(src, opt)
    }

    /** 缩小并以 JPEG 重新编码到 dst */
    @JvmStatic
    fun compressAuto(src: String, dst: String) {
        // A null decode becomes a MsgException that names the path.
        val bmp = decode(src, maxSide) ?: throw MsgException("无法读取图片: $src")
        File(dst).parentFile?.mkdirs()
        // Always JPEG at quality 80, whatever the source format, and an existing dst is
        // overwritten.
        FileOutputStream(dst).use { bmp.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        bmp.recycle()
    }

    /** 按视图大小 (或屏幕大小) 采样后显示大图 */
    @JvmStatic
    fun showBigPic(file: File, iv: ImageView) {
        val dm = iv.resources.displayMetrics
        // Takes the largest side of view and screen, so the screen size still applies before
        // layout, while the view reports 0.
        val max = Math.max(Math.max(iv.width, iv.height), Math.max(dm.widthPixels, dm.heightPixels))
        iv.setImageBitmap(decode(file.path, if (max > 0) max else maxSide))
    }
}

object Bmp {
    /** 圆角副本 */
    @JvmStatic
    fun getRoundedCornerBitmap(b: Bitmap?, radius: Float): Bitmap? {
        if (b == null) return null
        val out = Bitmap.createBitmap(b.width, b.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val rect = Rect(0, 0, b.width, b.height)
        // The rounded rectangle is the mask; SRC_IN then keeps bitmap pixels only where the mask
        // was drawn.
        canvas.drawRoundRect(RectF(rect), radius, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(b, rect, rect, paint)
        return out
    }

    /** 缩放到 w×h 的椭圆 (w==h 时为圆) */
    @JvmStatic
    fun toOvalBitmap(b: Bitmap?, w: Int, h: Int): Bitmap? {
        if (b == null) return null
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val dst = RectF(0f, 0f, w.toFloat(), h.toFloat())
        canvas.drawOval(dst, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // The whole source is scaled to w x h, so a non-square source is stretched, not cropped.
        canvas.drawBitmap(b, Rect(0, 0, b.width, b.height), dst, paint)
        return out
    }
}

/**
 * 位图缓存: 最多 capacity 个, 最久未用的先淘汰
 */
class BmpBuffer(val capacity: Int, val loader: (String) -> Bitmap?) {
    /**
     * The true argument orders entries by access, and removeEldestEntry drops the least recently
     * used once size exceeds capacity; e.g. with capacity 2, add a and b, read a, then adding c
     * evicts b.
     */
    private val map = object : LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Bitmap>?): Boolean = size > capacity
    }

    /** buffer 为 true 时优先取缓存, 否则重新加载并更新缓存 */
    @Synchronized
    fun readBitmap(key: String, buffer: Boolean): Bitmap? {
        // With buffer false a fresh load replaces the cached entry; a null load returns null and
        // leaves any old entry in place.
        if (buffer) map[key]?.let { return it }
        val b = loader(key) ?: return null
        map[key] = b
        return b
    }
}

object Clip {
    @JvmStatic
    fun copy(text: String, ctx: Context) {
        // Replaces the current clip with plain text labelled "text".
        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}

object FileExt {
    /** 存储根目录 */
    @JvmStatic
    fun getDiskList(): ArrayList<File> {
        val list = ArrayList<File>()
        val seen = HashSet<String>()
        fun addDir(f: File?) {
            // seen.add is false for a path already listed, so each directory appears once;
            // children of /storage and /mnt are added only if readable.
            if (f != null && f.isDirectory && seen.add(f.absolutePath)) list.add(f)
        }
        @Suppress("DEPRECATION")
        addDir(Environment.getExternalStorageDirectory())
        for (root in arrayOf("/storage", "/mnt")) {
            File(root).listFiles()?.forEach { if (it.canRead()) addDir(it) }
        }
        return list
    }

    /** 打开或关闭免提 */
    @JvmStatic
    fun setSpeakerphoneOn(on: Boolean) {
        // Returns quietly when appContext or the manager is null.
        val am = df.appContext?.getAudioManager() ?: return
        am.isSpeakerphoneOn = on
    }
}
