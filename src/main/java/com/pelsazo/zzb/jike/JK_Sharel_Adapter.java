/*
 * Shows shared pages from a JSONArray as RecyclerView cards, each with title, view count, collect
 * count, creation date and the owner's icon. The icon is a string from doWelcome's queryData
 * record for the owner, decoded by BaseUtils.convertStringToIcon, with a default image when none
 * is found. Tapping a card opens WebViewActivity with the url, title and page_id of the entry one
 * before the holder's position.
 */
package com.pelsazo.zzb.jike;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.doWelcome;
import com.pelsazo.zzb.util.BaseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JK_Sharel_Adapter extends RecyclerView.Adapter<JK_Sharel_Adapter.MyViewHolder> {

    public Context context;
    public JSONArray datas;
    /**
     * Created on the first bind and reused for later rows.
     */
    doWelcome doWel;

    public JK_Sharel_Adapter(Context context, JSONArray datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.jk_sharel_card_view, null);
        MyViewHolder myViewHolder = new MyViewHolder(context, view, datas);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (doWel == null) {
            doWel = doWelcome.doWelcome(context);
        }
        try {
            JSONObject collect = datas.getJSONObject(position);
            holder.jk_sharel_title.setText(collect.getString("title"));
            // The counts are shown with the fixed labels "浏览:" and "集客:" before the numbers.
            holder.jk_sharel_read.setText("浏览:" + collect.getString("read_num"));
            holder.jk_sharel_ret.setText("集客:" + collect.getString("ret_num"));
            holder.jk_sharel_creatdate.setText(collect.getString("creatdate"));
            String icon = "";
            // Any failure in the owner lookup is caught here, so icon stays "" and the default
            // picture is used instead of stopping the binding.
            try {
                icon = doWel.queryData(collect.getString("owner")).getSpic();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty icon string falls back to the bundled default image.
            if (icon != null && icon.length() > 0) {
                holder.icon.setImageBitmap(BaseUtils.convertStringToIcon(icon));
            } else {
                holder.icon.setImageResource(R.mipmap.ic_tx_mr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return datas.length();
    }

    /**
     * Keeps the adapter's array and context so the click listener can read the tapped page.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView jk_sharel_title, jk_sharel_creatdate, jk_sharel_read, jk_sharel_ret;
        public JSONArray datas;
        public Context context;
        public ImageView icon;

        public MyViewHolder(Context context, View view, JSONArray datas) {
            super(view);
            this.context = context;
            this.datas = datas;
            icon = (ImageView) view.findViewById(R.id.jk_sharel_icon);
            jk_sharel_title = (TextView) view.findViewById(R.id.jk_sharel_title);
            jk_sharel_read = (TextView) view.findViewById(R.id.jk_sharel_read);
            jk_sharel_creatdate = (TextView) view.findViewById(R.id.jk_sharel_creatdate);
            jk_sharel_ret = (TextView) view.findViewById(R.id.jk_sharel_ret);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // All three extras come from the entry at holder position minus 1, so
                        // position 4 opens datas[3]. Because the whole block is inside the try, an
                        // out-of-range index or a missing key means no activity starts.
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("imgurl", datas.getJSONObject(getPosition() - 1).getString("url"));
                        intent.putExtra("title", datas.getJSONObject(getPosition() - 1).getString("title"));
                        intent.putExtra("page_id", datas.getJSONObject(getPosition() - 1).getString("page_id"));
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
