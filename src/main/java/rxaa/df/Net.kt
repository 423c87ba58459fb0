/*
 * Defines an exception that carries an integer code and the codes it uses. It also provides a
 * connectivity check and an MD5 helper.
 */
package rxaa.df

import android.content.Context
import android.net.ConnectivityManager
import java.security.MessageDigest

/** 带错误码的异常 */
class MsgException @JvmOverloads constructor(message: String, val code: Int = 0) : Exception(message)

/** MsgException 的错误码 */
object ExceptionCode {
    /** 发起请求的 Activity 已关闭 */
    const val activityClosed = 1

    /** 请求被取消 */
    const val cancelHttp = 2
}

object Net {
    /** 当前网络是否已连接 */
    @JvmStatic
    fun isConnected(): Boolean {
        // With no stored context or service this returns false instead of throwing.
        val cm = df.appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        @Suppress("DEPRECATION")
        val info = cm.activeNetworkInfo
        @Suppress("DEPRECATION")
        return info != null && info.isConnected
    }
}

object Crypt {
    /** UTF-8 字节的 MD5, 小写十六进制 */
    @JvmStatic
    fun getMD5(s: String): String {
        val d = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(32)
        // Masking to 0..255 makes negative bytes print as two hex digits, e.g. -1 gives ff, so the
        // result is always 32 characters.
        for (b in d) sb.append(String.format("%02x", b.toInt() and 0xff))
        return sb.toString()
    }
}
