/*
 * Handles incoming-call broadcasts. When the state is ringing, it pads the caller's number to 11
 * digits with leading zeros and looks the number up through CTIService using the "UserInfo"
 * preferences. If a CTI record is found, it also fetches the linked customer and contact and shows
 * them in a floating view. The receiver's sp field is set in onReceive before showInfoIfNeeded
 * reads it. doReceivePhone is a listener-based path that does the same padding and display.
 */
package com.pelsazo.zzb.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelsazo.zzb.bean.CTI;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.cti.CTIService;
import com.pelsazo.zzb.util.FloatUtil;

public class PhoneBootReceiver extends BroadcastReceiver {
	/**
	 * Assigned only for ringing broadcasts; showInfoIfNeeded passes this field on, so onReceive
	 * must set it before that call.
	 */
	private SharedPreferences sp;
	private static final String TAG = "PhoneBootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive action : " + intent.getAction());
		// Intents with no EXTRA_STATE give null here, so the equals check fails and nothing
		// happens.
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			String incomingNumber = intent
					.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			showInfoIfNeeded(context, incomingNumber);
		}

	}

	// Left-pads numbers shorter than 11 digits with zeros before showing the float view
	private void showInfoIfNeeded(final Context context,
			String incomingNumber) {
		// A null number skips padding and is passed on as null; numbers of 11 or more characters
		// are unchanged. For example, "12345" has length 5, so 6 zeros are added, giving
		// "00000012345".
		if (incomingNumber != null && incomingNumber.length() < 11) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 11 - incomingNumber.length(); i++) {
				sb.append("0");
			}
			incomingNumber = sb.toString() + incomingNumber;

		}
		showFlotView(context, sp, incomingNumber);
	}

	private void doReceivePhone(final Context context,
			final SharedPreferences sp, Intent intent) {
		// Registers a call-state listener and pads the number the same way on ringing, but unlike
		// showInfoIfNeeded it does not null-check the number.
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE); // TelephonyManager
																// 对象
		PhoneStateListener listener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				new Handler();
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (incomingNumber.length() < 11) {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < 11 - incomingNumber.length(); i++) {
							sb.append("0");
						}
						incomingNumber = sb.toString() + incomingNumber;

					}
					showFlotView(context, sp, incomingNumber);

					break;
				}
			}
		};
		// Each call to doReceivePhone registers a further listener with the TelephonyManager.
		telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE); // 开始监听
	}

	private void showFlotView(final Context context,
			final SharedPreferences sp, String incomingNumber) {
		// The lookup uses the padded number; a null result means no match, and no view is shown.
		CTI cti = CTIService.getCtiInfoByTel(incomingNumber, sp, context);
		FloatUtil floatUtil = new FloatUtil(context, true);

		if (cti != null) {
			Customer customer = CTIService.getCustomerInfoBycuID(context, sp, cti.cu_id);
			Contact contact = CTIService.getContactInfoByconID(context, sp, cti.con_id);
			Log.i("##debug", "Customer "+customer);
			Log.i("##debug", "Contact "+contact);
			Log.i("##debug", "cti: "+cti.toString());
			floatUtil = new FloatUtil(context, true);
			// The flag false is passed as given, along with the CTI record and the customer and
			// contact found through its cu_id and con_id.
			floatUtil.show(incomingNumber, false, cti, contact, customer);
		}

	}

}
