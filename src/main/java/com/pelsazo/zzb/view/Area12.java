/*
 * Builds a panel from an alert JSON object: type 0 inflates the area12 layout into this view and
 * type 1 inflates area12_1. The string under alert key "1" is then parsed and fills the container
 * with id one, and the string under "2" fills id two. Each section holds one entry or numbered
 * entries. Every entry becomes a single-line TextView with text "m", size "s" and color "c", and
 * falls back to a default size and color when these are missing or bad.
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

public class Area12 extends LinearLayout{
	Context context;
	public Area12(Context context,int type , JSONObject alert) {
		super(context);
		
		this.context = context; 
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		if (type == 0){
		
			v = inflater.inflate(R.layout.area12, this);
		
		} else if (type == 1){
		
			v = inflater.inflate(R.layout.area12_1, this);
		}
		LinearLayout one = (LinearLayout)v.findViewById(R.id.one);
		LinearLayout two = (LinearLayout)v.findViewById(R.id.two);
		TextView tv;
		JSONObject jone;
		try {
			jone = new JSONObject(alert.getString("1"));
			for (int i=0; i<jone.length();i++)
			{
				// Numbered keys must run "1" to n with no other keys. A missing key makes
				// getString throw, which skips the rest of this section, but section two still
				// runs.
				JSONObject json;

				// numbered entries "1", "2", ... or a single entry object
				if (jone.has("1"))json = new JSONObject(jone.getString(i + 1 + ""));
				else {
					json = jone;
					// Setting i to the length ends the loop after one pass: for {"m":"Hi","s":20},
					// i becomes 2, then 3 after the increment.
					i=jone.length();
				}
				tv = new TextView(context);
				tv.setText(json.getString("m"));
				
				try {
					tv.setTextSize(json.getInt("s"));
				}
				catch (Exception e)
				{
					tv.setTextSize(18);
				}
				try {
				tv.setTextColor(Color.parseColor(json.getString("c")));
				}
				catch (Exception e)
				{
					tv.setTextColor(Color.WHITE);
				}
				tv.setPadding(5,0,0,0);
				tv.setSingleLine();
				one.addView(tv);
			}
		
		} catch (JSONException e1) {
			e1.printStackTrace();
		
		}
		try {
			JSONObject jtwo;
			jtwo = new JSONObject(alert.getString("2"));
			for (int i=0; i<jtwo.length();i++)
			{
				JSONObject json;
				if (jtwo.has("1"))json = new JSONObject(jtwo.getString(i + 1 + ""));
				else {
					json = jtwo;
					i=jtwo.length();
				}
				tv = new TextView(context);
				tv.setText(json.getString("m"));
				try {
					tv.setTextSize(json.getInt("s"));
				}
				catch (Exception e)
				{
					tv.setTextSize(15);
				}
				try{
					tv.setTextColor(Color.parseColor(json.getString("c")));
				}
				catch (Exception e)
				{
					tv.setTextColor(Color.YELLOW);
				}
				tv.setPadding(5,0,0,0);
				tv.setSingleLine();
				two.addView(tv);
			}
		
		
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
