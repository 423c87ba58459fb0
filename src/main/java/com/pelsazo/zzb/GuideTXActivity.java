/*
 * Guide screen that clears its flag as soon as it is created. Its button and Back both just finish
 * it.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * First-run guide page: once it is shown, pref "guide_tx" is cleared so it is not shown again.
 * A tap closes it without RESULT_OK, which its request code (shared with the photo picker) would
 * take for a picked photo.
 */
public class GuideTXActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_tx);
        // The flag is written before the user does anything, so even leaving through Home keeps
        // this guide from appearing again. commit saves it synchronously.
        getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("guide_tx", false).commit();
        findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        // No result is set, so the caller gets the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onBackPressed() {
        done();
    }
}
