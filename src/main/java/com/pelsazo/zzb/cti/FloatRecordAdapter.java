package com.pelsazo.zzb.cti;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.CTI;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.bean.Record;
import com.pelsazo.zzb.util.FloatUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 最新来电适配器
 */
public class FloatRecordAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor's list. Each row map holds the keys "record", "cti", "customer"
	 * and "contact".
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Activity context;

	/**
	 * Keeps a reference to the caller's list rather than a copy, so changes the caller makes show
	 * up after notifyDataSetChanged.
	 */
	public FloatRecordAdapter(Activity context,ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list=list;
	}

	/** Return the size */
	public int getCount() {
		return list.size();
	}

	/**
	 * Get the data item associated with the specified position in the data set
	 */
	public Object getItem(int position) {
		return null;
	}

	/** Get the row id associated with the specified position in the list. */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file. When the View is inflated, the parent View (GridView,
	 * ListView...) will apply layout parameters using the layout parameters
	 * defined at the root of the inflated XML file.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	@SuppressLint("InflateParams") 
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.floatreocrdadapter, null);
		// Each row map must hold a Record and a Contact, because their fields are read directly
		// below. cti and customer are only passed on to the click handler.
		final Record record=(Record) list.get(position).get("record");
		final CTI cti=(CTI) list.get(position).get("cti");
		final Customer customer=(Customer) list.get(position).get("customer");
		final Contact contact=(Contact) list.get(position).get("contact");
		//电话号码
		TextView number=(TextView) view.findViewById(R.id.float_record_number);
		number.setText(record.number);
		//联系人
		TextView name=(TextView) view.findViewById(R.id.float_record_name);
		name.setText(contact.name);
		//最新来电
		TextView time=(TextView) view.findViewById(R.id.float_record_time);
		time.setText("最新来电："+record.time);
		//来电次数
		TextView count=(TextView) view.findViewById(R.id.float_record_count);
		count.setText(record.count+"次");
		// Every tap builds a new FloatUtil and hands it this row's number together with its cti,
		// contact and customer.
		view.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FloatUtil floatUtil = new FloatUtil(context,false);
				floatUtil.show(record.number, false, cti, contact, customer);
			}});
		return view;
	}

	

}
