/*
 * Handles push broadcasts that carry message data. It appends the payload text to a JSON object
 * stored in preferences, then shows the whole stored set in a floating window.
 */
package com.pelsazo.zzb.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.PushConsts;
import com.pelsazo.zzb.util.NotificationFloatUtil;

import org.json.JSONObject;

/**
 * Receives the CRM's pushes from Getui: keeps each message under the next index of pref "message"
 * and shows the stored messages in its one push-message window, which each new push replaces.
 */
public class GetuiMessageReceiver extends BroadcastReceiver {
	private static NotificationFloatUtil window;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other push actions reach this receiver too and are ignored.
		if (intent.getIntExtra(PushConsts.CMD_ACTION, 0) != PushConsts.GET_MSG_DATA) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		try {
			JSONObject message = new JSONObject(sp.getString("message", "{}"));
			// The key is the current count, so keys run "0", "1", …; with two stored, the new one
			// gets "2". The payload bytes are read as UTF-8.
			message.put("" + message.length(), new String(intent.getByteArrayExtra("payload"), "UTF-8"));
			sp.edit().putString("message", message.toString()).commit();
			if (window == null) {
				// Static, so one window is reused across receiver objects; it holds the
				// application context.
				window = new NotificationFloatUtil(context.getApplicationContext());
			}
			window.show(message);
		} catch (Exception e) {
			// A missing payload or bad stored JSON is logged, and that message is dropped.
			e.printStackTrace();
		}
	}
}
