/*
 * Sends requests to one URL through HttpURLConnection: builder calls collect headers, TLS settings
 * and multipart parts, and get, post or download open a new connection with them. The connection
 * in use is kept in conn, so cancel from another thread can disconnect it. The canceled flag is
 * checked before opening and between copied blocks. Once it is set, every later request on the
 * instance throws MsgException with cancelHttp. Replies are read as UTF-8 text, unzipped when the
 * server reports gzip, and respCode keeps the last status.
 */
package rxaa.df

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.zip.GZIPInputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/**
 * HTTP 请求 (HttpURLConnection): GET, POST 文本, multipart 上传
 */
class HttpEx(val url: String) {

    companion object {
        @JvmStatic
        val hostnameVerifierDisable: HostnameVerifier = HostnameVerifier { _, _ -> true }

        /** 信任 assets 中 X.509 证书的 SSLContext; 读不到证书时返回 null */
        @JvmStatic
        fun loadX509(ctx: Context?, assetName: String): SSLContext? {
            // A null context gives null, the same result as an unreadable certificate, so callers
            // need only one check.
            if (ctx == null) return null
            return try {
                val cert = ctx.assets.open(assetName).use { CertificateFactory.getInstance("X.509").generateCertificate(it) }
                val ks = KeyStore.getInstance(KeyStore.getDefaultType())
                // Loading with nulls creates an empty keystore, so the trust manager built from it
                // trusts only the one certificate added next.
                ks.load(null, null)
                ks.setCertificateEntry("server", cert)
                val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                tmf.init(ks)
                val ssl = SSLContext.getInstance("TLS")
                ssl.init(null, tmf.trustManagers, null)
                ssl
            } catch (e: Exception) {
                logException(e, false)
                null
            }
        }

        /** k=v&k2=v2 (UTF-8 编码); 列表与对象以 JSON 文本发送 */
        @JvmStatic
        fun objToForm(paras: Map<String, Any?>): String {
            val sb = StringBuilder()
            for ((k, v) in paras) {
                if (sb.isNotEmpty()) sb.append('&')
                // Example: {a=1, b=null, c=[1,2]} becomes a=1&b=&c=%5B1%2C2%5D.
                val s = when (v) {
                    null -> ""
                    is String, is Number, is Boolean -> v.toString()
                    else -> Json.objToJson(v)
                }
                sb.append(URLEncoder.encode(k, "UTF-8")).append('=').append(URLEncoder.encode(s, "UTF-8"))
            }
            return sb.toString()
        }
    }

    private val headers = LinkedHashMap<String, String>()
    private var sslFactory: SSLSocketFactory? = null
    private var hostVerifier: HostnameVerifier? = null
    private val parts = ArrayList<Part>()
    /**
     * Fixed for the instance, so every multipart post from this object uses the same separator.
     */
    private var boundary = "----rxaa" + System.nanoTime()

    var connectTimeout = 15000
    var readTimeout = 30000

    /** 最近一次请求的响应码 */
    var respCode = 0
        private set

    /**
     * Volatile so that cancel on another thread sees the connection now in use.
     */
    @Volatile
    private var conn: HttpURLConnection? = null

    @Volatile
    var canceled = false
        private set

    private class Part(val name: String, val text: String?, val file: File?, val progress: ((Long, Long) -> Unit)?)

    fun setHeader(name: String, value: String): HttpEx {
        headers[name] = value
        return this
    }

    fun setAcceptGZIP(): HttpEx = setHeader("Accept-Encoding", "gzip")

    fun setKeepAlive(): HttpEx = setHeader("Connection", "keep-alive")

    fun setSSL(f: SSLSocketFactory, v: HostnameVerifier): HttpEx {
        sslFactory = f
        hostVerifier = v
        return this
    }

    fun setContentTypeForm(): HttpEx = setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")

    fun setContentTypeJson(): HttpEx = setHeader("Content-Type", "application/json; charset=UTF-8")

    /** multipart 文本字段 */
    fun addText(name: String, value: String): HttpEx {
        parts.add(Part(name, value, null, null))
        return this
    }

    /** multipart 文件字段, progress(已发送, 总数) */
    @JvmOverloads
    fun addFile(name: String, file: File, progress: ((Long, Long) -> Unit)? = null): HttpEx {
        parts.add(Part(name, null, file, progress))
        return this
    }

    /** 中断正在进行的请求 */
    fun cancel() {
        canceled = true
        conn?.disconnect()
    }

    private fun open(target: String, method: String): HttpURLConnection {
        // Checked before any network work, so a canceled instance refuses new requests.
        if (canceled) throw MsgException("canceled", ExceptionCode.cancelHttp)
        val c = URL(target).openConnection() as HttpURLConnection
        if (c is HttpsURLConnection) {
            sslFactory?.let { c.sslSocketFactory = it }
            hostVerifier?.let { c.hostnameVerifier = it }
        }
        c.requestMethod = method
        c.connectTimeout = connectTimeout
        c.readTimeout = readTimeout
        c.instanceFollowRedirects = true
        // Headers are applied in insertion order; post can still override Content-Type afterwards
        // for multipart.
        for ((k, v) in headers) c.setRequestProperty(k, v)
        conn = c
        return c
    }

    private fun readResp(c: HttpURLConnection): String {
        try {
            respCode = c.responseCode
            // Statuses of 400 and up are read from errorStream, so the server's error body is
            // still returned; a missing stream gives an empty string.
            val input: InputStream? = if (respCode >= 400) c.errorStream else c.inputStream
            if (input == null) return ""
            val stream = if ("gzip".equals(c.contentEncoding, true)) GZIPInputStream(input) else input
            // The whole body is buffered in memory before it is decoded.
            return stream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            // Runs even when reading throws, so the connection is released and cancel no longer
            // points at it.
            c.disconnect()
            conn = null
        }
    }

    /** GET, paras 拼在地址后 */
    @JvmOverloads
    fun get(paras: String = ""): String {
        // Example: url x?a=1 with paras b=2 becomes x?a=1&b=2, and x with b=2 becomes x?b=2; paras
        // are appended as given, so they must already be encoded, e.g. by objToForm.
        val target = if (paras.isEmpty()) url else url + (if (url.contains('?')) "&" else "?") + paras
        return readResp(open(target, "GET"))
    }

    /** POST: 有 addText/addFile 时发送 multipart, 否则发送 body */
    @JvmOverloads
    fun post(body: String = ""): String {
        val c = open(url, "POST")
        c.doOutput = true
        if (parts.isNotEmpty()) {
            // Replaces any Content-Type set earlier, because the boundary here must match the one
            // writeParts writes.
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            // Chunked mode streams the parts without knowing the total length and without holding
            // files in memory.
            c.setChunkedStreamingMode(8192)
            c.outputStream.use { writeParts(it) }
        } else {
            val bytes = body.toByteArray(Charsets.UTF_8)
            // Content length is the UTF-8 byte count, not the character count, e.g. a 2-character
            // Chinese body is 6 bytes.
            c.setFixedLengthStreamingMode(bytes.size)
            c.outputStream.use { it.write(bytes) }
        }
        return readResp(c)
    }

    private fun writeParts(out: OutputStream) {
        for (p in parts) {
            // Each part is --boundary, CRLF, headers, a blank line, the content and CRLF; the body
            // ends with --boundary--.
            val head = StringBuilder("--").append(boundary).append("\r\n")
            if (p.file == null) {
                head.append("Content-Disposition: form-data; name=\"").append(p.name).append("\"\r\n\r\n")
                out.write(head.toString().toByteArray())
                out.write((p.text ?: "").toByteArray(Charsets.UTF_8))
            } else {
                head.append("Content-Disposition: form-data; name=\"").append(p.name)
                        .append("\"; filename=\"").append(p.file.name).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n")
                out.write(head.toString().toByteArray(Charsets.UTF_8))
                // The total comes from file.length(), so progress ends at (n, n) for an n-byte
                // file.
                p.file.inputStream().use { copy(it, out, p.file.length(), p.progress) }
            }
            out.write("\r\n".toByteArray())
        }
        out.write("--$boundary--\r\n".toByteArray())
    }

    /** 复制流, 每块之后报告进度; 取消时抛出 MsgException */
    private fun copy(input: InputStream, out: OutputStream, total: Long, progress: ((Long, Long) -> Unit)?) {
        val buf = ByteArray(8192)
        var done = 0L
        while (true) {
            // Checked before each 8192-byte block, so a cancel stops an upload or download within
            // one block and leaves what was already written.
            if (canceled) throw MsgException("canceled", ExceptionCode.cancelHttp)
            val n = input.read(buf)
            if (n < 0) break
            out.write(buf, 0, n)
            done += n
            // Example: a 20000-byte file reports 8192, 16384 and then 20000, each against total
            // 20000.
            progress?.invoke(done, total)
        }
    }

    /** 下载到文件, progress(已下载, 总数) */
    @JvmOverloads
    fun download(file: File, progress: ((Long, Long) -> Unit)? = null): Int {
        val c = open(url, "GET")
        try {
            respCode = c.responseCode
            // Any status other than 200, such as 204 or 404, returns that code and leaves the file
            // untouched.
            if (respCode != 200) return respCode
            // This is -1 when the server sends no length, and progress then receives -1 as the
            // total.
            val total = c.contentLengthLong
            file.parentFile?.mkdirs()
            // file.outputStream() truncates an existing file before the copy.
            c.inputStream.use { input -> file.outputStream().use { copy(input, it, total, progress) } }
            return respCode
        } finally {
            c.disconnect()
            conn = null
        }
    }
}
