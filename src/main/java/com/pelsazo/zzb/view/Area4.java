/*
 * Inflates the area4 layout into this view and lists the entries from the JSON string under alert
 * key "4" in its container with id four. Each entry becomes a single-line TextView with text "m",
 * size "s" (default 15) and color "c" (default white).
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

public class Area4 extends LinearLayout {

	Context context;

	public Area4(Context context, int type, JSONObject alert) {
		super(context);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		v = inflater.inflate(R.layout.area4, this);


		LinearLayout four = (LinearLayout) v.findViewById(R.id.four);
		JSONObject jfour;
		try {
			jfour = new JSONObject(alert.getString("4"));
			for (int i = 0; i < jfour.length(); i++) {
				// Entries are read by key i + 1, so {"1":…,"2":…} gives two views in the order
				// "1", "2".
				JSONObject json;
				// numbered entries "1", "2", ... or a single entry object
				if (jfour.has("1")) json = new JSONObject(jfour.getString(i + 1 + ""));
				else {
					json = jfour;
					i = jfour.length();
				}
				TextView tv = new TextView(context);
				tv.setText(json.getString("m"));
				try {
					tv.setTextSize(json.getInt("s"));
				} catch (Exception e) {
					tv.setTextSize(15);
				}
				try {
					// parseColor throws IllegalArgumentException on an unknown color string, which
					// this catch also turns into white.
					tv.setTextColor(Color.parseColor(json.getString("c")));
				} catch (Exception e) {
					tv.setTextColor(Color.WHITE);
				}
				tv.setPadding(5, 0, 0, 0);
				tv.setSingleLine();
				four.addView(tv);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		

	}
}
