/*
 * Binds a list of DataBean notifications to RecyclerView rows inflated from notification_item.
 * Each row shows an icon chosen by the item's ty, its title, its content, a date block and the
 * formatted time. The adapter and every ViewHolder hold the same datas list, so the activity can
 * append to it and call notifyDataSetChanged without building a new adapter. Tapping a row opens
 * WebViewActivity on the configured server address joined with the item's url.
 */
package com.pelsazo.zzb.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.ArrayList;

public class MyAdapter  extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    // 定义数据
    public ArrayList<DataBean> datas = null;

    public Context context;

    public MyAdapter(Context context,ArrayList<DataBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType) {
        // 给ViewHolder设置布局文件
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_item, viewGroup, false);
        // The holder receives the list itself, not a copy, so its click handler sees items
        // appended after it was created.
        ViewHolder vh = new ViewHolder(context,v,datas);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyAdapter.ViewHolder viewHolder, final int position) {
        // 绑定数据
        // 设置子view的显示内容
        DataBean dataBean = datas.get(position);
        // day holds the dd/MM text followed by a space and the weekday, as built in parseResult;
        // an empty day hides the date block.
        String date = dataBean.getDay();
        // a recycled row may have hidden the date block
        viewHolder.linearLayout.setVisibility(View.VISIBLE);

        // Only ty 6, 7 and 8 fill the row, and these cases differ only in their icon. Any other ty
        // leaves the recycled view's texts and icon as they were.
        switch (dataBean.getTy()){
            case 6:
                if (date.length() > 0){
                    // The text before the first slash goes to month and the rest, slash included,
                    // goes to day: for 05/03 followed by the weekday, month shows 05 and day shows
                    // /03 plus the weekday. A non-empty day with no slash makes indexOf return -1,
                    // and substring then throws.
                    viewHolder.month.setText(date.substring(0,date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"),date.length()));
                }else{
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }

                viewHolder.icon.setImageResource(R.mipmap.ic_tz01);
                viewHolder.bt.setText(dataBean.getBt());
                viewHolder.nr.setText(dataBean.getNr());
                // tm is a millisecond timestamp string, because parseResult pads 10-digit second
                // values; a non-numeric tm makes parseLong throw.
                viewHolder.time.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                break;
            case 7:
                if (date.length() > 0){
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                }else{
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }

                viewHolder.icon.setImageResource(R.mipmap.ic_rw01);
                viewHolder.bt.setText(dataBean.getBt());
                viewHolder.nr.setText(dataBean.getNr());
                viewHolder.time.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                break;
            case 8:

                if (date.length() > 0){
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                }else{
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }

                viewHolder.icon.setImageResource(R.mipmap.ic_sp01);
                viewHolder.bt.setText(dataBean.getBt());
                viewHolder.nr.setText(dataBean.getNr());
                viewHolder.time.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                break;
            default:
                break;
        }

    }

    //这里返回0是 会导致一片空白
    @Override
    public int getItemCount() {
        // 返回数据总数
        return datas.size();
    }

    // 重写的自定义ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public Context context;

        public ImageView icon;

        public TextView bt;

        public TextView time;

        public TextView month;

        public TextView day;

        public TextView nr;

        public LinearLayout linearLayout;

        public ViewHolder(final Context context , View v,final ArrayList<DataBean> datas) {
            super(v);

            this.context = context;

            icon = (ImageView) v.findViewById(R.id.icon);
            bt = (TextView) v.findViewById(R.id.bt);
            time = (TextView) v.findViewById(R.id.time);
            month = (TextView) v.findViewById(R.id.month);
            day = (TextView) v.findViewById(R.id.day);
            nr = (TextView) v.findViewById(R.id.nr);
            linearLayout = (LinearLayout)v.findViewById(R.id.linearlayout);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click position is shifted down by one before indexing datas, so position
                    // 1 opens datas[0]. The list is read at click time, so items appended after
                    // binding are reachable.
                    DataBean dataBean = datas.get(getPosition()-1);

                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The item url is placed after the /mx/run/#! route of the configured server
                    // and passed under the imgurl extra.
                    String url = BaseUtils.getLocalProperty("URL", context) + "/mx/run/#!" + dataBean.getUrl();
                    intent.putExtra("imgurl",url);
                    context.startActivity(intent);

                }
            });


        }
    }

}
