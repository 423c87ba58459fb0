/*
 * Reads saved call records through RecordService.select and posts the list to the given Handler as
 * the message object, with what left at 0. This runs on the caller's thread.
 */
package com.pelsazo.zzb.cti;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class doFloatRecord {
	private SharedPreferences sp;
	private Context context;

	public static synchronized doFloatRecord doFloatRecord(Context context) {
		return new doFloatRecord(context);
	}

	public doFloatRecord(Context context) {
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		this.context = context;
	}

	public void actionRun(Handler handler){
		ArrayList<HashMap<String, Object>> list = RecordService.select(context, sp);
		Message msg = handler.obtainMessage();
		msg.obj=list;
		msg.sendToTarget();
	}
}
