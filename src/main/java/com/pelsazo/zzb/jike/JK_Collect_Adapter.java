/*
 * Shows a JSONArray of collect records as RecyclerView cards, one per array element, each with
 * title, owner name, content, creation date and a colored status. The same array goes to every
 * holder, so the click handler can read the record's id and open JiKe_CollectDetailActivity with
 * it. Binding uses the adapter position as the index, while the click subtracts 2 from the holder
 * position.
 */
package com.pelsazo.zzb.jike;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.doWelcome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JK_Collect_Adapter extends RecyclerView.Adapter<JK_Collect_Adapter.MyViewHolder> {

    public Context context;
    public JSONArray datas;

    public JK_Collect_Adapter(Context context, JSONArray datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The card is inflated without a parent.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.jk_collect_card_view, null);
        JK_Collect_Adapter.MyViewHolder myViewHolder = new JK_Collect_Adapter.MyViewHolder(context, view, datas);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // A missing key throws partway through, and the views not yet set keep their text from
            // an earlier row.
            JSONObject collect = datas.getJSONObject(position);
            holder.jk_collect_title.setText(collect.getString("title"));
            // The display name comes from doWelcome's getPeopleInfo for the owner value, followed
            // by a colon.
            holder.jk_collect_name.setText(doWelcome.doWelcome(context).getPeopleInfo(collect.getString("owner")).getName() + ":");
            holder.jk_collect_content.setText(collect.getString("content"));
            holder.jk_collect_creatdate.setText(collect.getString("creatdate"));
            String status = collect.getString("status");
            // "已处理" is shown in green and "未处理" in gray; any other value leaves the status view
            // unchanged, which on a recycled holder means the previous row's text and color.
            if (status.equals("已处理")) {
                holder.jk_collect_status.setText(status);
                holder.jk_collect_status.setTextColor(Color.parseColor("#339c89"));
            } else {
                if (status.equals("未处理")) {
                    holder.jk_collect_status.setText(status);
                    holder.jk_collect_status.setTextColor(Color.parseColor("#646464"));
                }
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
     * Keeps its own references to the context and array so the click listener can look up the
     * tapped record.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView jk_collect_title, jk_collect_name, jk_collect_content, jk_collect_creatdate, jk_collect_status;
        public JSONArray datas;
        public Context context;

        public MyViewHolder(Context context, View view, JSONArray datas) {
            super(view);
            this.context = context;
            this.datas = datas;
            jk_collect_title = (TextView) view.findViewById(R.id.jk_collect_title);
            jk_collect_name = (TextView) view.findViewById(R.id.jk_collect_name);
            jk_collect_content = (TextView) view.findViewById(R.id.jk_collect_content);
            jk_collect_creatdate = (TextView) view.findViewById(R.id.jk_collect_creatdate);
            jk_collect_status = (TextView) view.findViewById(R.id.jk_collect_status);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, JiKe_CollectDetailActivity.class);
                    try {
                        // The index is the holder position minus 2, so position 5 opens datas[3].
                        // Below 2 the lookup throws, the exception is caught, and the activity
                        // still starts without an id.
                        intent.putExtra("id", datas.getJSONObject(getPosition() - 2).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(intent);
                }
            });
        }
    }

}
