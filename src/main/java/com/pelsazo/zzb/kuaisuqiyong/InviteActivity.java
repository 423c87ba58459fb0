/*
 * Shows an invite screen whose text includes the company name from the "UserInfo" preferences, and
 * shares a WeChat authorize link to WeChat through the Umeng share library. In onCreate, doKSQY
 * starts a background request for an invite key. The response comes back on the activity's handler
 * under GETWX_KEY, and an ok value of 1 stores the key in kid. The share button needs kid to be
 * set first, so a tap before the response arrives only shows a toast.
 */
package com.pelsazo.zzb.kuaisuqiyong;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pelsazo.zzb.R;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Itself the click listener for the share button; onClick checks the view id, so other views that
 * register it are ignored.
 */
public class InviteActivity extends AppCompatActivity implements View.OnClickListener {

    private Button wx;
    private TextView content;

    /**
     * URL-encoded into the link's redirect_uri parameter at click time.
     */
    private String redirect_url="http://www.crm-vendor.example/weixin/cu/add.xt";
    /**
     * Stays null until a response with ok == 1 arrives, and stays null for good if the request
     * fails or returns malformed JSON.
     */
    private String kid;

    private Handler handler;
    /**
     * doKSQY switches on this same constant to choose which request to send, so both sides must
     * agree on the value.
     */
    public final static int GETWX_KEY = 0x0000;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy font settings reach the views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created on the main thread with no explicit Looper, so handleMessage runs on the UI
        // thread even though doKSQY posts from a worker thread.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                    case GETWX_KEY:
                        try {
                            // msg.obj is the raw response string from doKSQY; a body that is not
                            // valid JSON raises JSONException, which is only logged.
                            JSONObject res = new JSONObject((String )msg.obj);
                            // A missing "ok" or "kid" key also throws JSONException, so kid is
                            // assigned only when both are present.
                            if(res.getInt("ok")==1){
                                kid=res.getString("kid");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        wx=(Button)findViewById(R.id.invite_wx);
        wx.setOnClickListener(this);
        content=(TextView)findViewById(R.id.invite_content);
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Written by LoginActivity after a successful login; if it is absent the text ends with
        // empty brackets "[]".
        String comname=sp.getString("comname","");
        content.setText("Hi,我邀请您共同使用CRM:6项全能的Nimbus.加入团队["+comname+"]");

        // The request starts on every onCreate, so a recreated activity fetches a fresh key.
        doKSQY doKsqy=new doKSQY(this);
        doKsqy.getGETWX_KEY(handler,GETWX_KEY);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Stays null if building the link throws, and the share then goes out with a null target
        // URL.
        String url=null;
        switch (view.getId()){
            case R.id.invite_wx:
                // without the server's key the link would carry "null" as its state
                if (kid == null) {
                    Toast.makeText(this, "邀请码还未取到，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                }
                try {
                    // WeChat OAuth link; the invite key travels in the state parameter
                    url="https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri="+ URLEncoder.encode(redirect_url)+"&response_type=code&scope=snsapi_userinfo&state="+kid+"#wechat_redirect";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ShareAction share=new ShareAction(this);
                share.withMedia(new UMImage(this, R.drawable.ic_fx300w));
                // The text is read from the view at tap time, so it matches what the user
                // currently sees.
                share.withText(content.getText().toString());
                share.withTitle("");
                share.withTargetUrl(url);
                share.setPlatform(SHARE_MEDIA.WEIXIN);
                // Umeng reports the share outcome to umShareListener.
                share.setCallback(umShareListener);
                share.share();
                break;
        }
    }



    private UMShareListener umShareListener=new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (share_media.name().equals("WEIXIN_FAVORITE")) {

            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
}
