/*
 * Binds DataBean entries to zzb_item rows and opens an entry on tap. onBindViewHolder colours the
 * icon by ty, shows xm and lx instead of nr when ty is 1, and formats tm as a timestamp. It shows
 * an amount only for ty 2 and 3. Each ViewHolder keeps the bean last bound to it for its click
 * listener. The task route is taken only when TeaminHttp.getEnable() is true and cale is 4;
 * otherwise the entry's url opens in WebViewActivity.
 */
package com.pelsazo.zzb.firstpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.teamin.model.TeaminHttp;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.ArrayList;

/**
 * The home activity list: one row per DataBean with an icon by its type (ty), title, content,
 * time and, for orders (2) and payments (3), the amount. A tap opens the entry's task (cale 4)
 * or its web page.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    /**
     * The caller's list itself, not a copy, so the caller notifies the adapter after changing it.
     */
    public ArrayList<DataBean> datas;
    public Context context;

    /** Icon colour of each type: visit, new customer, order, payment, plan, day report, notice, task, approval. */
    private static final int[] COLORS = {0xff3f8fd2, 0xff4caf50, 0xff2eb3e8, 0xffee3f46, 0xffff9800, 0xff9c27b0,
            0xff607d8b, 0xff795548, 0xff009688};

    public MyAdapter(Context context, ArrayList<DataBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.zzb_item, viewGroup, false);
        return new ViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataBean dataBean = datas.get(position);
        holder.dataBean = dataBean;
        int ty = dataBean.getTy();
        // Example: ty 3 gives 0xffee3f46, while ty 9 or -1 falls outside the table and gives
        // Color.GRAY.
        holder.icon.setColorFilter(ty >= 0 && ty < COLORS.length ? COLORS[ty] : Color.GRAY);
        holder.bt.setText(dataBean.getBt());
        holder.nr.setText(ty == 1 ? dataBean.getXm() + " " + dataBean.getLx() : dataBean.getNr());
        try {
            // tm must be a decimal string. Null or non-numeric text makes parseLong throw, and the
            // row shows a blank time.
            holder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
        } catch (NumberFormatException e) {
            holder.tm.setText("");
        }
        if (ty == 2 || ty == 3) {
            String bz = dataBean.getBz();
            // Example: bz "$" with je 120 shows $120, and with no bz the same row shows ¥120.
            // Orders get blue text and payments red.
            holder.je.setText((bz != null && bz.length() > 0 ? bz : "¥") + dataBean.getJe());
            holder.je.setTextColor(Color.parseColor(ty == 2 ? "#2eb3e8" : "#ee3f46"));
        } else {
            // Rows are recycled, so this clears an amount left behind by an earlier order or
            // payment.
            holder.je.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView bt;
        public TextView nr;
        public TextView tm;
        public TextView je;
        /**
         * Set on every bind, so a click acts on the entry the row currently shows.
         */
        DataBean dataBean;

        public ViewHolder(final Context context, View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            bt = (TextView) itemView.findViewById(R.id.bt);
            nr = (TextView) itemView.findViewById(R.id.nr);
            tm = (TextView) itemView.findViewById(R.id.tm);
            je = (TextView) itemView.findViewById(R.id.je);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When TeaminHttp is not enabled, a cale 4 entry also opens as a web page.
                    if (TeaminHttp.getEnable() && dataBean.cale == 4) {
                        dataBean.gotoTask(context);
                    } else {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        // The address is the URL property, then /mx/run/#!, then the entry's url,
                        // so url serves as the route after the hash.
                        intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", context) + "/mx/run/#!" + dataBean.getUrl());
                        intent.putExtra("title", dataBean.getBt());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
