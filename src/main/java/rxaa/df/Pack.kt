/*
 * Provides app-level helpers on top of the shared df.appContext: restarting the process, reading a
 * cached device id, starting the installer for an apk, and asking the package manager whether a
 * package is installed and what this app's version is. Most members dereference df.appContext, so
 * it must be set before they are called. The package-manager lookups catch any Throwable, log it
 * through df.logException and return a fallback value instead of throwing.
 */
package rxaa.df

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.telephony.TelephonyManager
import java.io.File

object Pack {

    /**
     * Sets a one-shot alarm that relaunches this app's launch activity 50 ms later, then kills the
     * current process; the alarm has to be set first because nothing runs after killProcess.
     */
    fun restartAPP() {
        val intent = df.appContext!!.packageManager.getLaunchIntentForPackage(df.appContext!!.packageName)
        val restartIntent = PendingIntent.getActivity(df.appContext!!.applicationContext, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val mgr = df.appContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50, restartIntent) // 50毫秒后重启应用
        android.os.Process.killProcess(android.os.Process.myPid());
    }

     /**
      * Null means the id has not been found yet; once set, later getDeviceID calls return it
      * without further lookups.
      */
     private var deviceId: String? = null

    /**
     * android设备id
     */
    @JvmStatic
    fun getDeviceID(): String {
        if(deviceId==null) {
            //通过android系统获取
            try {
                // Any Throwable raised in this block skips the remaining sources and goes straight
                // to Build.SERIAL.
                deviceId = Settings.Secure.getString(df.appContext!!.contentResolver, Settings.Secure.ANDROID_ID)
                // Fallback order is ANDROID_ID, then the telephony device id when isNull() holds
                // or ANDROID_ID equals the fixed value compared here, then Build.SERIAL.
                if (deviceId.isNull() || "9774d56d682e549c" == deviceId) {
                    //电话设备id
                    val tm = df.appContext!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    deviceId = tm.deviceId
                    if (deviceId.isNull()) {
                        //sn
                        deviceId = Build.SERIAL
                    }
                }
            } catch (e: Throwable) {
                //sn
                deviceId = Build.SERIAL
            }
        }
        // Throws if every source produced null; nothing is cached then, so the next call repeats
        // the lookups.
        return deviceId!!
    }

    /**
     * 安装指定apk文件
     */
    @JvmStatic
    fun installApp(cont: Context?, app: String) {
        // Passes the path string unchanged to the File overload.
        installApp(cont, File(app))
    }

    /**
     * 安装指定apk文件
     */
    @JvmStatic
    fun installApp(cont: Context?, app: File) {
        // From Android 7 a file: uri may not leave the app: the installer reads the apk through the
        // manifest's FileProvider, with a read grant
        val uri = if (cont != null && Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(cont, cont.packageName + ".fileprovider", app) else Uri.fromFile(app)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // 执行动作
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // With a null context the uri falls back to a file: uri and no activity starts, so the
        // call does nothing.
        cont?.startActivity(intent)
    }


    /**
     * 判断指定包名的应用程序是否已安装
     * @param packagename 包名
     * @return boolean
     */
    @JvmStatic
    fun isAppInstalled(packagename: String): Boolean {
        try {
            var packageInfo: PackageInfo? = null
            //获取指定包名的包信息
            if (df.appContext?.packageManager != null)
                // getPackageInfo throws for an absent package, so a missing app is logged in the
                // catch and returns false; the null check only covers a missing context or package
                // manager.
                packageInfo = df.appContext?.packageManager!!.getPackageInfo(packagename, 0)
            return packageInfo != null
        } catch (e: Throwable) {
            df.logException(e)
        }
        return false
    }


    /**
     * 获取版本号
     */
    @JvmStatic
    val versionCode: Int
        get() {
            try {
                var packageInfo: PackageInfo? = null
                //获取本应用的包信息
                if (df.appContext?.packageManager != null)
                    packageInfo = df.appContext?.packageManager!!.getPackageInfo(df.appContext?.packageName, 0)
                if (packageInfo != null)
                    // Returns 0 when the context is missing or the lookup fails, so 0 means
                    // unknown.
                    return packageInfo.versionCode
            } catch (e: Throwable) {
                df.logException(e)
            }
            return 0
        }


    /**
     * 获取版本名
     */
    @JvmStatic
    val versionName: String
        get() {
            try {
                var packageInfo: PackageInfo? = null
                //获取本应用的包信息
                if (df.appContext?.packageManager != null)
                    packageInfo = df.appContext?.packageManager!!.getPackageInfo(df.appContext?.packageName, 0)
                if (packageInfo != null && packageInfo.versionName != null)
                    // Returns an empty string when versionName is null, the context is missing or
                    // the lookup fails.
                    return packageInfo.versionName
            } catch (e: Throwable) {
                df.logException(e)
            }
            return ""
        }

}
