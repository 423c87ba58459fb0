/*
 * Shows a grid of the template titles passed in the "title" string-array extra. Each title is
 * matched against a fixed list of known titles to pick its icon, and unknown titles get the first
 * icon. On a tap, it reads the "buildcustomer_mb" JSON from "UserInfo" preferences and takes the
 * entry whose key is the tapped position. It adds the category, the row's data string and the did
 * to the launch intent, returns it with result code 2 and finishes.
 */
package com.pelsazo.zzb.buildcustomer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.pelsazo.zzb.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BuildCustomer_TemplateActivity extends AppCompatActivity {

	/**
	 * Index-aligned with title: image_array[i] is the icon for title[i], and both arrays hold 10
	 * entries.
	 */
	private int[] image_array = new int[] { R.drawable.moban,
			R.drawable.moban01, R.drawable.moban02, R.drawable.yd_mb_nt_icon,
			R.drawable.yd_mb_ylqx_icon, R.drawable.yd_mb_xtjc_icon,
			R.drawable.yd_mb_yqsj_icon, R.drawable.yd_mb_jxsb_icon,
			R.drawable.yd_mb_kxp_icon, R.drawable.yd_mb_hq_icon };
	private String[] title_array;
	// 定义一个GridView引用
	private GridView gView;
	private Intent intent;
	/**
	 * createAdapter compares against these strings with exact equals, so any difference in a
	 * passed title falls back to the first icon.
	 */
	private String[] title = { "首次沟通要点", "4S店首次沟通要点", "房产行业首次沟通要点", "暖通行业", "医疗器械行业",
			"系统集成行业", "仪器试剂行业", "机械设备销售行业", "快消品行业", "婚庆行业" };

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so its configured fonts apply to the views this
		// activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_customer__template);

		// Toolbar 初始化
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The launch intent is kept and reused as the result intent, so the caller gets back the
		// original extras plus the ones added on a tap.
		intent = getIntent();
		// Must be set before createAdapter runs, because the adapter loop iterates this array.
		title_array = intent.getStringArrayExtra("title");

		gView = (GridView) findViewById(R.id.buildcustomer_template_gview);
		gView.setAdapter(createAdapter());

		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					SharedPreferences sp = getSharedPreferences("UserInfo",
							Context.MODE_PRIVATE);
					// With nothing stored, "{}" is parsed, the lookup below throws JSONException,
					// and the activity stays open with no result set.
					JSONObject buildcustomer_mb = new JSONObject(sp.getString(
							"buildcustomer_mb", "{}"));
					// position indexes both title_array and the stored JSON keys, so the grid
					// order must match the stored key order; for example, tapping the third cell
					// gives position 2 and reads key "2".
					intent.putExtra("category", title_array[position]);
					// jsonStr is the string under "data" inside the entry's "row" object.
					intent.putExtra("jsonStr", buildcustomer_mb.getJSONObject(
							"" + position).getJSONObject("row")
							.getString("data"));
					intent.putExtra("did",
							buildcustomer_mb.getJSONObject("" + position)
									.getString("did"));
					// The caller receives result code 2 in onActivityResult, along with the extras
					// added above.
					setResult(2, intent);
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private SimpleAdapter createAdapter() {
		// 准备GridView要显示的List
		String[] from = new String[] { "img", "title" };
		int[] to = new int[] { R.id.buildcustomer_gview_img,
				R.id.buildcustomer_gview_title };
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		// Each map's "img" and "title" keys match the from array, so they bind in order to the
		// image and title view ids in to.
		for (int i = 0; i < title_array.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (title_array[i].equals(title[0])) {
				map.put("img", image_array[0]);
			} else if (title_array[i].equals(title[1])) {
				map.put("img", image_array[1]);
			} else if (title_array[i].equals(title[2])) {
				map.put("img", image_array[2]);
			} else if (title_array[i].equals(title[3])) {
				map.put("img", image_array[3]);
			} else if (title_array[i].equals(title[4])) {
				map.put("img", image_array[4]);
			} else if (title_array[i].equals(title[5])) {
				map.put("img", image_array[5]);
			} else if (title_array[i].equals(title[6])) {
				map.put("img", image_array[6]);
			} else if (title_array[i].equals(title[7])) {
				map.put("img", image_array[7]);
			} else if (title_array[i].equals(title[8])) {
				map.put("img", image_array[8]);
			} else if (title_array[i].equals(title[9])) {
				map.put("img", image_array[9]);
			} else {
				// Titles outside the known list get the default first icon.
				map.put("img", image_array[0]);
			}

			map.put("title", title_array[i]);
			data.add(map);

		}
		// 新建一个适配器
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.buildcustomer_gviewitem, from, to);
		return adapter;
	}
}
