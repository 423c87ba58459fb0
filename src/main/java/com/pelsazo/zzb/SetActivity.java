/*
 * Settings screen that shows the stored user name and company, the version string and a logout
 * button. Logout clears the stored session data, keeping only the guide and first-run flags, and
 * then restarts the welcome screen as the only task.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belnetia.teamin.model.cfg;

/**
 * Settings: the signed-in account, the app version and logging out.
 */
public class SetActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("设置");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept in a field because onClick edits the same preferences. Missing user or company keys
        // show as empty text.
        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.set_account)).setText(sp.getString("username", "") + "  " + sp.getString("comname", ""));
        ((TextView) findViewById(R.id.set_version)).setText("版本 " + getString(R.string.versionName));
        findViewById(R.id.set_logout).setOnClickListener(this);
    }

    /**
     * Logs out: clears the account (cfg.loginOut) and the session prefs as LoginActivity clears a
     * previous session (only the guide flags stay), so no auto-login follows, and starts the app
     * again from the welcome screen, which opens the login screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.set_logout) {
            cfg.loginOut();
            // SharedPreferences applies clear before the puts, whatever their order in the chain.
            // The kept values are read before commit, so the three flags survive, defaulting to
            // true when absent, while everything else is removed.
            sp.edit().clear().putBoolean("isfirstcome", sp.getBoolean("isfirstcome", true))
                    .putBoolean("guide_notification", sp.getBoolean("guide_notification", true))
                    .putBoolean("guide_tx", sp.getBoolean("guide_tx", true))
                    .putBoolean("isnewlogin", false).putBoolean("islogin", true).commit();
            Intent intent = new Intent(this, WelComeActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every existing activity, so Back cannot
            // return to a signed-in screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
