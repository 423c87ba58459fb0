package com.pelsazo.zzb;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * First-run guide page: once the user taps it, pref "guide_tx" is cleared so it is not shown
 * again, and the page returns RESULT_OK.
 */
public class GuideTXActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_tx);
        findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("guide_tx", false).commit();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        done();
    }
}
