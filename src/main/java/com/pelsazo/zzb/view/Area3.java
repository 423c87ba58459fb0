/*
 * Inflates the area3 layout into this view and fills its container with id three from the JSON
 * string under alert key "3". Each entry becomes a single-line TextView with text "m", size "s"
 * (default 15) and color "c" (default white).
 */
package com.pelsazo.zzb.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.zzb.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Area3 extends LinearLayout {

	Context context;

	public Area3(Context context, int type, JSONObject alert) {
		super(context);


		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		v = inflater.inflate(R.layout.area3, this);


		LinearLayout three = (LinearLayout) v.findViewById(R.id.three);
		JSONObject jthree;
		try {
			// A missing "3" or an entry without "m" stops the loop here, but the views already
			// added stay.
			jthree = new JSONObject(alert.getString("3"));
			for (int i = 0; i < jthree.length(); i++) {
				JSONObject json;
				// numbered entries "1", "2", ... or a single entry object
				if (jthree.has("1")) json = new JSONObject(jthree.getString(i + 1 + ""));
				else {
					json = jthree;
					// Jumping i to the length stops the loop after this one entry, because the
					// section object is itself the entry.
					i = jthree.length();
				}
				TextView tv = new TextView(context);
				tv.setText(json.getString("m"));
				try {
					tv.setTextSize(json.getInt("s"));
				} catch (Exception e) {
					tv.setTextSize(15);
				}
				try {
					tv.setTextColor(Color.parseColor(json.getString("c")));
				} catch (Exception e) {
					tv.setTextColor(Color.WHITE);
				}
				tv.setPadding(5, 0, 0, 0);
				tv.setSingleLine();
				three.addView(tv);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		

	}
}
