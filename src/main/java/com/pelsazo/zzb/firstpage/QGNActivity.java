/*
 * Shows the app's all-features menu and turns a tap on a tile into a web page shown in
 * WebViewActivity. onCreate inflates the layout, installs the toolbar with an up arrow, hides the
 * notepad tile and its companion view, and registers this activity as the click listener for each
 * remaining tile. onClick maps the tapped view's id to a route and appends it to the base address
 * read from the URL local property. It passes that address and a title to WebViewActivity as
 * intent extras. The workbench tile and the toolbar's up arrow both close this screen instead of
 * opening a page.
 */
package com.pelsazo.zzb.firstpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.util.BaseUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

//全功能页面
public class QGNActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Calligraphy wraps the base context here, before the activity holds it. Views inflated later
     * by setContentView are then created through the wrapper. Doing the wrap in onCreate would
     * come too late, because the activity already holds its base context by then.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds the menu once per activity instance. Every id looked up below must exist in
     * activity_qgn: findViewById returns null for a missing id, and the chained setOnClickListener
     * or setVisibility call would then throw a NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call in this method. Without it, every
        // lookup returns null.
        setContentView(R.layout.activity_qgn);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar on the next statement depends on this call having made the toolbar
        // the action bar. Reordering the two calls would leave nothing to enable the up arrow on.
        setSupportActionBar(toolbar);

        //显示返回Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //工作台
        findViewById(R.id.gzt).setOnClickListener(this);

        //快速录电记录
        findViewById(R.id.ksldjl).setOnClickListener(this);

        // 记事本
        findViewById(R.id.jsb).setVisibility(View.GONE);
        // The notepad tile and viewJsb are both set to GONE. Unlike INVISIBLE, GONE also removes
        // their space from the layout. No click listener is attached to jsb in this method.
        findViewById(R.id.viewJsb).setVisibility(View.GONE);

        // 内部公告
        findViewById(R.id.nbgg).setOnClickListener(this);

        // 日程/任务/行动
        findViewById(R.id.rcrw).setOnClickListener(this);

        // 客户-客户列表
        findViewById(R.id.khlb).setOnClickListener(this);
        // 客户-销售费用
        findViewById(R.id.xsfy).setOnClickListener(this);
        // 客户-客户关怀
        findViewById(R.id.khgh).setOnClickListener(this);
        // 客户-联系人列表
        findViewById(R.id.lxrlb).setOnClickListener(this);
        // 客户-纪念日
        findViewById(R.id.jnr).setOnClickListener(this);

        // 销售机会-销售机会列表
        findViewById(R.id.xsjh).setOnClickListener(this);
        // 销售机会-报价单/历史报价
        findViewById(R.id.bjd).setOnClickListener(this);
        // 销售机会-详细需求
        findViewById(R.id.xxxq).setOnClickListener(this);
        // 销售机会-解决方案
        findViewById(R.id.jjfa).setOnClickListener(this);
        // 销售机会-竞争对手
        findViewById(R.id.jzds).setOnClickListener(this);
        // 销售机会-销售漏斗
        findViewById(R.id.xsld).setOnClickListener(this);

        // 合同订单-合同/订单
        findViewById(R.id.htdd).setOnClickListener(this);
        // 合同订单-交付计划/订单明细
        findViewById(R.id.jfjh).setOnClickListener(this);
        // 合同订单-交付记录/发货明细
        findViewById(R.id.jfjl).setOnClickListener(this);
        // 合同订单-发货单
        findViewById(R.id.fhd).setOnClickListener(this);
        // 合同订单-回款计划
        findViewById(R.id.hkjh).setOnClickListener(this);
        // 合同订单-回款记录
        findViewById(R.id.hkjl).setOnClickListener(this);
        // 合同订单-开票记录
        findViewById(R.id.kpjl).setOnClickListener(this);
        // 合同订单-退货单
        findViewById(R.id.thd).setOnClickListener(this);
        // 合同订单-退货明细
        findViewById(R.id.thmx).setOnClickListener(this);
        // 合同订单-退款记录
        findViewById(R.id.tkjl).setOnClickListener(this);

        // 项目-项目列表
        findViewById(R.id.xmlb).setOnClickListener(this);
        // 项目-审批表
        findViewById(R.id.spb).setOnClickListener(this);

        // 产品单
        // 产品单-产品管理
        findViewById(R.id.cpgl).setOnClickListener(this);

        // 客服单
        // 客服单-客服记录
        findViewById(R.id.kfjl).setOnClickListener(this);
        // 客服单-投诉处理
        findViewById(R.id.tscl).setOnClickListener(this);

        // 市场单
        // 市场单-市场活动
        findViewById(R.id.schd).setOnClickListener(this);
        // 市场单-广告发布
        findViewById(R.id.ggfb).setOnClickListener(this);

        // 印刷品
        // 印刷单-印刷品管理
        findViewById(R.id.yspgl).setOnClickListener(this);
        // 印刷单-印刷品领用
        findViewById(R.id.ysply).setOnClickListener(this);

        // 礼品
        // 礼品单-礼品管理
        findViewById(R.id.lpgl).setOnClickListener(this);
        // 礼品单-礼品领用
        findViewById(R.id.lply).setOnClickListener(this);

        // 采购单
        // 采购单-采购单
        findViewById(R.id.cgd).setOnClickListener(this);
        // 采购单-采购明细
        findViewById(R.id.cgmx).setOnClickListener(this);

        // 付款
        // 采购单-付款计划
        findViewById(R.id.fkjh).setOnClickListener(this);
        // 采购单-付款记录
        findViewById(R.id.fkjl).setOnClickListener(this);
        // 采购单-付款发票
        findViewById(R.id.fkfp).setOnClickListener(this);

        // 下属
        //下属-销售目标
        findViewById(R.id.xsmb).setOnClickListener(this);


        // 统计
        // 统计-统计图表
        findViewById(R.id.tjtb).setOnClickListener(this);

        // 知识库
        // 知识库-知识库
        findViewById(R.id.zsk).setOnClickListener(this);

        // 更多-个人设置
        findViewById(R.id.grsz).setOnClickListener(this);
        // 更多-关于
        findViewById(R.id.gy).setOnClickListener(this);
    }

    //菜单项点击事件监听
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The return value tells the framework whether the item was consumed. The home case claims
        // it, and every other id is handed to the superclass unchanged.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate arrives as android.R.id.home. Finishing pops
                // this screen off the back stack rather than starting a parent activity.
                finish();        //返回键点击事件
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Dispatches tile taps by view id, and only views given this listener in onCreate reach it.
     * Adding a tile takes two steps: a setOnClickListener call in onCreate and a case here. A
     * registered id without a case falls through to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        // The intent is built once, before the switch, so each case only adds its two extras and
        // starts it. In the gzt case it is created but never started.
        Intent intent = new Intent(this, WebViewActivity.class);
        switch (v.getId()) {
            case R.id.gzt://工作台
                // The workbench tile opens no page. Finishing removes this screen, so the user
                // returns to the activity beneath it in the task.
                this.finish();
                break;
            case R.id.ksldjl: // 快速录电记录
                // Every page address has three parts: the URL local property (read through the
                // application context when the tile is tapped), then /mx/run/#!/, then a route.
                // For this tile the result is <URL>/mx/run/#!/c=list&a=telnote. The address
                // travels under the extra key imgurl, not a url key, and the toolbar text under
                // title. Every case below uses the same two keys.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=telnote");
                intent.putExtra("title", "快速来电记录");
                startActivity(intent);
                break;
            case R.id.jsb: // 记事本
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=postit");
                intent.putExtra("title", "记事本");
                startActivity(intent);
                break;
            case R.id.nbgg: // 内部公告
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=bulletin");
                intent.putExtra("title", "内部公告");
                startActivity(intent);
                break;
            case R.id.rcrw: // 日程/任务/行动（日程/工作/行动）
                // Most tiles use the route form c=list&a=<module>, and only the module name
                // changes from case to case. Here the module is action, so the result is
                // <URL>/mx/run/#!/c=list&a=action.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=action");
                intent.putExtra("title", "日程/任务/行动");
                startActivity(intent);
                break;
            case R.id.khlb: // 客户列表
                // The customer group, from here through jnr, maps to the modules customer,
                // costdetail, cu_care, contact and memday. The module value must be copied
                // exactly, including underscores.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=customer");
                intent.putExtra("title", "客户列表");
                startActivity(intent);
                break;
            case R.id.xsfy: // 销售费用
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=costdetail");
                intent.putExtra("title", "销售费用");
                startActivity(intent);
                break;
            case R.id.khgh: // 客户关怀
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=cu_care");
                intent.putExtra("title", "客户关怀");
                startActivity(intent);
                break;
            case R.id.lxrlb: // 联系人列表
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=contact");
                intent.putExtra("title", "联系人列表");
                startActivity(intent);
                break;
            case R.id.jnr: // 纪念日
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=memday");
                intent.putExtra("title", "纪念日");
                startActivity(intent);
                break;
            case R.id.xsjh: // 销售机会列表
                // The sales opportunity group, from here through xsld, covers opport, price,
                // demand, solution and opponent in the list form. Only the funnel tile leaves that
                // form.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=opport");
                intent.putExtra("title", "销售机会列表");
                startActivity(intent);
                break;
            case R.id.bjd: // 报价单/历史报价
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=price");
                intent.putExtra("title", "报价单/历史报价");
                startActivity(intent);
                break;
            case R.id.xxxq: // 详细需求
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=demand");
                intent.putExtra("title", "详细需求");
                startActivity(intent);
                break;
            case R.id.jjfa: // 解决方案
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=solution");
                intent.putExtra("title", "解决方案");
                startActivity(intent);
                break;
            case R.id.jzds: // 竞争对手
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=opponent");
                intent.putExtra("title", "竞争对手");
                startActivity(intent);
                break;
            case R.id.xsld: // 销售漏斗
                // The sales funnel uses c=view with a=filler instead of the c=list form. Its full
                // address is <URL>/mx/run/#!/c=view&a=filler.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=view&a=filler");
                intent.putExtra("title", "销售漏斗");
                startActivity(intent);
                break;
            case R.id.htdd: // 合同订单（合同/订单）
                // The contract and order group, from here through tkjl, all uses the list form.
                // Three of its modules share the gathering prefix (gathering, gathering_note and
                // gathering_noten) and differ only in their suffix. A slip in the suffix would
                // silently open a different list.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=contract");
                intent.putExtra("title", "合同/订单");
                startActivity(intent);
                break;
            case R.id.jfjh: // 交付计划/订单明细
                // Delivery plans map to goods, and delivery records to deli_note. The tile names
                // and module names do not line up one-to-one, so the mapping comes from these
                // cases, not from the labels.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=goods");
                intent.putExtra("title", "交付计划/订单明细");
                startActivity(intent);
                break;
            case R.id.jfjl: // 交付记录/发货明细
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=deli_note");
                intent.putExtra("title", "交付记录/发货明细");
                startActivity(intent);
                break;
            case R.id.fhd: // 发货单
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=sendgoods");
                intent.putExtra("title", "发货单");
                startActivity(intent);
                break;
            case R.id.hkjh: // 回款计划
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=gathering");
                intent.putExtra("title", "回款计划");
                startActivity(intent);
                break;
            case R.id.hkjl: // 回款记录
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=gathering_note");
                intent.putExtra("title", "回款记录");
                startActivity(intent);
                break;
            case R.id.kpjl: // 开票记录
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=bill");
                intent.putExtra("title", "开票记录");
                startActivity(intent);
                break;
            case R.id.thd: // 退货单
                // Return documents (libreturn) and their items (rtnitem) are separate lists.
                // Purchase orders (purchase) and purchase items (puritem) further down follow the
                // same split.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=libreturn");
                intent.putExtra("title", "退货单");
                startActivity(intent);
                break;
            case R.id.thmx: // 退货明细
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=rtnitem");
                intent.putExtra("title", "退货明细");
                startActivity(intent);
                break;
            case R.id.tkjl: // 退款记录
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=gathering_noten");
                intent.putExtra("title", "退款记录");
                startActivity(intent);
                break;
            case R.id.xmlb: // 项目列表
                // The project list and the approval table map to project and approval. Both are
                // plain list routes.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=project");
                intent.putExtra("title", "项目列表");
                startActivity(intent);
                break;
            case R.id.spb: // 审批表
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=approval");
                intent.putExtra("title", "审批表");
                startActivity(intent);
                break;
            case R.id.cpgl: // 产品管理
                // Product management, customer service records (cu_service) and complaint handling
                // (lodge) all use the list form with their own module name.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=product");
                intent.putExtra("title", "产品管理");
                startActivity(intent);
                break;
            case R.id.kfjl: // 客服记录
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=cu_service");
                intent.putExtra("title", "客服记录");
                startActivity(intent);
                break;
            case R.id.tscl: // 投诉处理
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=lodge");
                intent.putExtra("title", "投诉处理");
                startActivity(intent);
                break;
            case R.id.schd: // 市场活动
                // Market activities map to market and advertising to ad. These are the shortest
                // module values in the switch.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=market");
                intent.putExtra("title", "市场活动");
                startActivity(intent);
                break;
            case R.id.ggfb: // 广告发布
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=ad");
                intent.putExtra("title", "广告发布");
                startActivity(intent);
                break;
            case R.id.yspgl: // 印刷品管理
                // Printed material and its issue records map to sheet and sheet_draw. Gifts below
                // follow the same pattern with gift and gift_draw: a _draw suffix marks the issue
                // records.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=sheet");
                intent.putExtra("title", "印刷品管理");
                startActivity(intent);
                break;
            case R.id.ysply: // 印刷品领用
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=sheet_draw");
                intent.putExtra("title", "印刷品领用");
                startActivity(intent);
                break;
            case R.id.lpgl: // 礼品管理
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=gift");
                intent.putExtra("title", "礼品管理");
                startActivity(intent);
                break;
            case R.id.lply: // 礼品领用
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=gift_draw");
                intent.putExtra("title", "礼品领用");
                startActivity(intent);
                break;
            case R.id.cgd: // 采购单
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=purchase");
                intent.putExtra("title", "采购单");
                startActivity(intent);
                break;
            case R.id.cgmx: // 采购明细
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=puritem");
                intent.putExtra("title", "采购明细");
                startActivity(intent);
                break;
            case R.id.fkjh: // 付款计划
                // The payment tiles use pay_plan, pay_note and paybill. The invoice module paybill
                // has no underscore, unlike its two neighbours.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=pay_plan");
                intent.putExtra("title", "付款计划");
                startActivity(intent);
                break;
            case R.id.fkjl: // 付款记录
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=pay_note");
                intent.putExtra("title", "付款记录");
                startActivity(intent);
                break;
            case R.id.fkfp: // 付款发票
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=paybill");
                intent.putExtra("title", "付款发票");
                startActivity(intent);
                break;
            case R.id.xsmb: // 销售目标
                // Sales target is the only route carrying an extra parameter. Its controller is
                // cause, its action is index, and type=1 is added, giving
                // <URL>/mx/run/#!/c=cause&a=index&type=1.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=cause&a=index&type=1");
                intent.putExtra("title", "销售目标");
                startActivity(intent);
                break;
            case R.id.tjtb: // 统计图表
                // Statistics charts swap the usual roles of the two values: the controller is stat
                // and the action is list, instead of controller list with a module as the action.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=stat&a=list");
                intent.putExtra("title", "统计图表");
                startActivity(intent);
                break;
            case R.id.zsk: // 知识库
                // The knowledge base returns to the plain list form, with the module km.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=list&a=km");
                intent.putExtra("title", "知识库");
                startActivity(intent);
                break;
            case R.id.grsz: // 个人设置
                // Personal settings and About both use an index action on their own controller
                // (setting and about) rather than the list form.
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=setting&a=index");
                intent.putExtra("title", "个人设置");
                startActivity(intent);
                break;
            case R.id.gy: // 关于
                intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", this.getApplicationContext()) + "/mx/run/#!/c=about&a=index");
                intent.putExtra("title", "关于");
                startActivity(intent);
                break;
            // Reached only for an id that has this listener but no case above. The intent built
            // before the switch is then dropped without being started.
            default:
                break;
        }
    }
}
