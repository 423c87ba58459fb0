/*
 * Registers the application object with df as soon as the process starts, and offers a static
 * check that asks an activity for storage permissions.
 */
package com.pelsazo.zzb

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import rxaa.df.df

/**
 * The app's Application (manifest android:name): makes the app context known to the framework.
 */
class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        // This is set before any activity's onCreate runs, because the Application's onCreate
        // comes first.
        df.appContext = this
    }

    companion object {
        private const val REQUEST_EXTERNAL_STORAGE = 1
        private val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        /** Asks for the storage permissions when writing to the SD card is not yet granted. */
        @JvmStatic
        fun verifyStoragePermissions(activity: Activity) {
            // Only write access is checked, but read and write access are both requested; the
            // answer comes back to the activity's onRequestPermissionsResult with request code 1.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
            }
        }
    }
}
