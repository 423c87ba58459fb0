/*
 * Binds a list of DataBean records to RecyclerView rows, choosing the icon and which text fields
 * to fill from each record's ty value (0 to 8). onCreateViewHolder inflates one row layout and
 * builds a ViewHolder that looks up every child view once and keeps a reference to the same list
 * the adapter uses. onBindViewHolder then writes one record into those views. Because holders are
 * recycled, each ty branch sets or clears every text and image view it handles, so no values from
 * an earlier record stay visible. Tapping a row reads its record from the shared list and either
 * hands it to gotoTask or opens WebViewActivity on an address built from the stored base URL.
 */
package com.pelsazo.zzb.dynamicuser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.teamin.model.TeaminHttp;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    /**
     * Shared by reference with every ViewHolder, so the adapter and the click listeners index into
     * one and the same list and see the same changes. It must be non-null, because getItemCount
     * and onBindViewHolder dereference it directly.
     */
    public ArrayList<DataBean> datas = null;
    /**
     * Passed on to each ViewHolder, whose click listener uses it to start activities.
     */
    public Context context;
    public MyAdapter(Context context, ArrayList<DataBean> datas)
    {
        this.context = context;
        this.datas = datas;
    }

    //创建新View，被LayoutManager所调用,产生的并不是完整的RecyclerView元素的高度，而是产生了个子View
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row view itself; passing the parent
        // still gives the inflated root layout params that suit the list.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_user_item, viewGroup, false);
        // The holder gets the adapter's own context and list, not copies, so its click listener
        // reads whatever the list holds at tap time.
        ViewHolder vh = new ViewHolder(context, view, datas);
        return vh;
    }

    //填充Item中各个组件的内容
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // position comes from the RecyclerView and indexes datas directly, so the list and the
        // count reported by getItemCount have to agree.
        DataBean dataBean = datas.get(position);

        //日期处理
        String date = dataBean.getDay();
        //备注（即货币类型）
        String bz = dataBean.getBz();
        // A recycled holder may have hidden the date block for an empty date, so it is shown again
        // here.
        viewHolder.linearLayout.setVisibility(View.VISIBLE);

        // ty selects one of nine layouts. Types 0 and 4 to 8 show a title plus content. Type 1
        // shows xm, lx and the user and phone icons. Types 2 and 3 show a currency sign and an
        // amount split into whole and decimal parts, each type in its own colour. Every branch
        // repeats the same date split and time formatting.
        switch (dataBean.getTy())
        {
            case 0:
                //日期分割显示
                if(date.length()>0) {
                    // parseResult builds day strings as dd/MM plus a week label. For a value
                    // beginning 05/03, this view gets 05, the text before the first slash, and the
                    // day view gets /03 and the week label, slash included. A non-empty date must
                    // contain a slash: with none, indexOf returns -1 and substring(0, -1) throws.
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                } else {
                    // GONE takes the whole date block out of the layout rather than leaving an
                    // empty gap.
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                //图标
                viewHolder.icon.setImageResource(R.mipmap.ic_xd);
                //标题
                viewHolder.bt.setText(dataBean.getBt());
                //内容
                viewHolder.nr.setText(dataBean.getNr());
                viewHolder.nr.setSingleLine(true);
                //时间
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                //其他信息
                viewHolder.bz.setText("");
                // Fields that only other types use are cleared, so a recycled holder shows no
                // stale name, amount or currency.
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                // A white colour resource is set as the image instead of changing visibility. This
                // blanks the avatar and phone icons while their views keep their space in the row.
                viewHolder.lx.setText("");
                //用户头像隐藏
                viewHolder.ic_user.setImageResource(R.color.white);
                //电话
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            // This is the only type that shows real user and phone icons, and it shows xm and lx
            // in place of content.
            case 1://新增客户
                //日期分割显示
                if(date.length()>0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                } else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                //图标
                viewHolder.icon.setImageResource(R.mipmap.ic_xzkh);
                //标题
                viewHolder.bt.setText(dataBean.getBt());
                //姓名等信息
                viewHolder.xm.setText(dataBean.getXm());
                viewHolder.lx.setText(dataBean.getLx());
                //时间
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                //其他信息
                viewHolder.nr.setText("");
                viewHolder.nr.setSingleLine(true);
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                //用户头像
                viewHolder.ic_user.setImageResource(R.mipmap.ic_user);
                //电话标志
                viewHolder.ic_tel.setImageResource(R.mipmap.ic_tel);
                break;
            case 2://签单
                //日期分割显示
                if(date.length()>0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                } else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                //图标
                viewHolder.icon.setImageResource(R.mipmap.ic_dd01);
                //标题
                viewHolder.bt.setText(dataBean.getBt());
                //显示订单货币
                String je_dd = dataBean.getJe();
                // A null or empty bz falls back to the ¥ sign, so amount rows in this branch show
                // a currency symbol.
                if(bz!=null && bz.length()>0) {
                    viewHolder.bz.setText(bz);
                } else {
                    viewHolder.bz.setText("¥");
                }
                // The lines below split je at its first dot. For 1234.50, je gets 1234 and je_xs
                // gets .50, with the dot kept. je must contain a dot: otherwise indexOf returns -1
                // and substring(0, -1) throws. The currency, whole and decimal views share one
                // colour that marks the type.
                viewHolder.bz.setTextColor(Color.parseColor("#2eb3e8"));
                //显示订单金额
                viewHolder.je.setText(je_dd.substring(0, je_dd.indexOf(".")));
                viewHolder.je.setTextColor(Color.parseColor("#2eb3e8"));
                //显示订单小数位
                viewHolder.je_xs.setText(je_dd.substring(je_dd.indexOf("."), je_dd.length()));
                viewHolder.je_xs.setTextColor(Color.parseColor("#2eb3e8"));
                //时间
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                //其他信息
                viewHolder.nr.setText("");
                viewHolder.nr.setSingleLine(true);
                //不显示姓名
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                //用户头像隐藏
                viewHolder.ic_user.setImageResource(R.color.white);
                //电话标志
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            // Same steps as type 2, with a different icon and colour; both types read the amount
            // from je and the currency from bz.
            case 3://回款
                //日期分割显示
                if(date.length()>0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                } else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                //图标
                viewHolder.icon.setImageResource(R.mipmap.ic_hk01);
                //标题
                viewHolder.bt.setText(dataBean.getBt());
                //显示回款货币
                String je_hk = dataBean.getJe();
                if(bz!=null && bz.length()>0) {
                    viewHolder.bz.setText(bz);
                } else {
                    viewHolder.bz.setText("¥");
                }
                viewHolder.bz.setTextColor(Color.parseColor("#ee3f46"));
                //显示回款金额
                viewHolder.je.setText(je_hk.substring(0, je_hk.indexOf(".")));
                viewHolder.je.setTextColor(Color.parseColor("#ee3f46"));
                //显示回款小数位
                viewHolder.je_xs.setText(je_hk.substring(je_hk.indexOf("."), je_hk.length()));
                viewHolder.je_xs.setTextColor(Color.parseColor("#ee3f46"));
                //时间
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                //其他信息
                viewHolder.nr.setText("");
                viewHolder.nr.setSingleLine(true);
                //不显示姓名
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                //用户头像隐藏
                viewHolder.ic_user.setImageResource(R.color.white);
                //电话标志
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            // Types 0, 4, 6, 7 and 8 run identical steps apart from the icon resource.
            case 4:
                //日期分割显示
                if(date.length()>0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                } else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                //图标
                viewHolder.icon.setImageResource(R.mipmap.ic_jh);
                //标题
                viewHolder.bt.setText(dataBean.getBt());
                //内容
                viewHolder.nr.setText(dataBean.getNr());
                viewHolder.nr.setSingleLine(true);
                //时间
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                //其他信息
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                //用户头像隐藏
                viewHolder.ic_user.setImageResource(R.color.white);
                //电话
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            // Unlike the other types that show content, this branch leaves nr's line mode as it
            // is.
            case 5://日报
                //日期分割显示
                if(date.length()>0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                } else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                //图标
                viewHolder.icon.setImageResource(R.mipmap.ic_rb01);
                //标题
                viewHolder.bt.setText(dataBean.getBt());
                //内容
                viewHolder.nr.setText(dataBean.getNr());
                //时间
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                //其他信息
                viewHolder.bz.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                //用户头像隐藏
                viewHolder.ic_user.setImageResource(R.color.white);
                //电话
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            case 6://通知
                //日期分割显示
                if(date.length()>0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                } else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                //图标
                viewHolder.icon.setImageResource(R.mipmap.ic_tz01);
                //标题
                viewHolder.bt.setText(dataBean.getBt());
                //内容
                viewHolder.nr.setText(dataBean.getNr());
                viewHolder.nr.setSingleLine(true);
                //时间
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                //其他信息
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                //用户头像隐藏
                viewHolder.ic_user.setImageResource(R.color.white);
                //电话
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            case 7://任务
                //日期分割显示
                if(date.length()>0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                } else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                //图标
                viewHolder.icon.setImageResource(R.mipmap.ic_rw01);
                //标题
                viewHolder.bt.setText(dataBean.getBt());
                //内容
                viewHolder.nr.setText(dataBean.getNr());
                viewHolder.nr.setSingleLine(true);
                //时间
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                //其他信息
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                //用户头像隐藏
                viewHolder.ic_user.setImageResource(R.color.white);
                //电话
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            case 8://审批
                //日期分割显示
                if(date.length()>0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                } else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                //图标
                viewHolder.icon.setImageResource(R.mipmap.ic_sp01);
                //标题
                viewHolder.bt.setText(dataBean.getBt());
                //内容
                viewHolder.nr.setText(dataBean.getNr());
                viewHolder.nr.setSingleLine(true);
                //时间
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                //其他信息
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                //用户头像隐藏
                viewHolder.ic_user.setImageResource(R.color.white);
                //电话
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
        }
    }

    //获取数据的数量
    @Override
    public int getItemCount()
    {
        // Counts every record in the shared list, which the click listener also reads from.
        return datas.size();
    }

    //自定义的ViewHolder，持有每个Item中的组件
    public static class ViewHolder extends RecyclerView.ViewHolder {
        //Item中的组件
        public ImageView icon;
        public ImageView ic_user;
        public ImageView ic_tel;
        public TextView month;
        public TextView day;
        public TextView bt;
        public TextView nr;
        public TextView tm;
        public TextView bz;
        public TextView je;
        public TextView je_xs;
        public TextView xm;
        public TextView lx;
        /**
         * onBindViewHolder shows or hides this block as a whole, depending on whether the record
         * has a date.
         */
        public LinearLayout linearLayout;

        //Item中的数据，点击会跳转的信息都在这里
        public ArrayList<DataBean> datas;

        //上下文，用于跳转
        public Context context;

        /**
         * The listener set up below captures the final context and datas parameters. These are the
         * same objects stored in the fields, and they stay in use after the constructor returns.
         */
        public ViewHolder(final Context context, View itemView, final ArrayList<DataBean> datas)
        {
            super(itemView);

            this.context = context;
            this.datas = datas;

            // Every child view is found once here, so binding a row never searches the view tree.
            icon = (ImageView) itemView.findViewById(R.id.icon);
            ic_user = (ImageView) itemView.findViewById(R.id.ic_user);
            ic_tel = (ImageView) itemView.findViewById(R.id.ic_tel);
            month = (TextView) itemView.findViewById(R.id.month);
            day = (TextView) itemView.findViewById(R.id.day);
            bt = (TextView) itemView.findViewById(R.id.bt);
            nr = (TextView) itemView.findViewById(R.id.nr);
            tm = (TextView) itemView.findViewById(R.id.tm);
            bz = (TextView) itemView.findViewById(R.id.bz);
            je = (TextView) itemView.findViewById(R.id.je);
            je_xs = (TextView) itemView.findViewById(R.id.je_xs);
            xm = (TextView) itemView.findViewById(R.id.xm);
            lx = (TextView) itemView.findViewById(R.id.lx);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.linearlayout);

            // One listener is set per holder when it is created. It looks up the record at tap
            // time from the holder's current position rather than from a value saved during
            // binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataBean dataBean = datas.get(getPosition() - 1);
                        // A record with cale 4 goes to gotoTask only while TeaminHttp.getEnable()
                        // returns true; every other record, and every record when it returns
                        // false, opens in the web view. cale is 0 when the server omitted it.
                        if(TeaminHttp.getEnable() && dataBean.cale == 4){
                            dataBean.gotoTask(context);
                        } else {
                            Log.i("##debug", dataBean.getUrl());
                            Intent intent = new Intent(context, WebViewActivity.class);
                            // The address is the stored URL property, then /mx/run/#!, then the
                            // record's url, so the record's url ends up after the #! marker. It is
                            // passed as the imgurl extra.
                            intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", context) + "/mx/run/#!" + dataBean.getUrl());
                            context.startActivity(intent);
                        }
                }
            });
        }
    }
}
