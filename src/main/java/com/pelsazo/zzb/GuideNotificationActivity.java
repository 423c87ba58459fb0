/*
 * Guide screen closed by its button or by Back. Either way, done stores the guide flag as false,
 * reports RESULT_OK and finishes.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * First-run guide page: once the user taps it, pref "guide_notification" is cleared so it is not shown
 * again, and the page returns RESULT_OK.
 */
public class GuideNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_notification);
        findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        // commit writes synchronously, so the flag is saved before finish.
        getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("guide_notification", false).commit();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Back is routed to done, so leaving this way also clears the flag and returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        done();
    }
}
