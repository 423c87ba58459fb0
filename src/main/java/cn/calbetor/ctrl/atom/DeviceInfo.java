/*
 * Collects facts about the device once, at construction, into public fields that request code
 * reads when it fills the sys block of every API call. The device id comes from the first source
 * that yields a value with at least one character other than '0', tried in this order: telephony
 * device id, subscriber id, Wi-Fi MAC address, Android id. Each reader catches its own exceptions,
 * so a missing permission or service just moves on to the next source. Upload limits are copied
 * from the cache's config when one exists.
 */
package cn.calbetor.ctrl.atom;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.calbetor.app.AppCore;
import cn.calbetor.ctrl.remember.CacheConfig;
import cn.calbetor.ctrl.remember.FileBackedCache;

import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfo {

	public String deviceId = ""; // 设备号
	public String brand = ""; // 手机品牌
	public String model = ""; // 手机型号
	public String osName = ""; // 操作系统
	public String osVersion = ""; // 操作系统版本
	public String language = ""; // 语言环境
	public int timeZoneHours = 0;
	private FileBackedCache cache;

	public int limitCount = 0;
	public int limitBytes = 0;

	public DeviceInfo(AppCore app) {
		this.cache = new FileBackedCache(app.application);

		Application application = app.application;

		// 获取设备id

		String deviceId = readDeviceId(application);
		// An all-zero value such as "000000000000000" counts as absent, just like null or empty,
		// so the chain moves on to the next source.
		if (!isNonZero(deviceId)) {
			deviceId = readSubscriberId(application);
			if (!isNonZero(deviceId)) {
				deviceId = readMacAddress(application);
				if (!isNonZero(deviceId)) {
					deviceId = readAndroidId(application);
					if (!isNonZero(deviceId)) {
						// When every source fails, the field is set to the empty string rather
						// than null or a string of zeros.
						deviceId = "";
					}
				}
			}
		}

		this.deviceId = deviceId;
		this.brand = Build.BRAND; // 手机品牌
		this.model = Build.MODEL; // 手机型号
		this.osName = "android"; // 操作系统
		this.osVersion = Build.VERSION.RELEASE; // 操作系统版本
		this.language = Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry();
		// Raw offset in milliseconds divided by 3,600,000 and truncated toward zero, so +5:30
		// gives 5 and -3:30 gives -3; daylight saving is not included.
		this.timeZoneHours = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);

		CacheConfig config = this.cache.getConfig();
		// Without a stored config both limits stay 0.
		if (config != null) {
			this.limitCount = config.limitCount;
			this.limitBytes = config.limitBytes;
		}

	}

	/**
	 * Returns whatever the platform call gives, which may be null; any exception leaves the empty
	 * string.
	 */
	private static String readDeviceId(Context context) {
		String deviceId = "";
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = manager.getDeviceId();
		} catch (Exception e) {
			// do nothing
		}
		return deviceId;
	}

	/**
	 * True only when s is non-null, non-empty and holds a character other than '0': "000" gives
	 * false and "0a0" gives true.
	 */
	private static boolean isNonZero(String s) {
		boolean result = false;
		if (s != null && s.length() > 0) {
			int len = s.length();
			for (int i = 0; i < len; i++) {
				char c = s.charAt(i);
				if (c != '0') {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private static String readSubscriberId(Context context) {
		String id = "";
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = manager.getSubscriberId();
		} catch (Exception e) {
			// do nothing
		}
		return id;
	}

	private static String readMacAddress(Context context) {
		String result = "";
		try {
			WifiManager manager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			result = info.getMacAddress();
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}

	private static String readAndroidId(Context context) {
		String result = "";
		try {
			ContentResolver cr = context.getContentResolver();
			result = Settings.System.getString(cr,
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}

}
