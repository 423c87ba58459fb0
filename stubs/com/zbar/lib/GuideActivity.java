// Stands in for the zbar scanner's guide screen (com.zbar.lib.GuideActivity), which no registry
// serves: shown before the first scan; "开始扫描" marks the guide seen ("isqrCode" in the app's
// "UserInfo" prefs, which the caller reads) and returns RESULT_OK so the caller opens the scanner.
package com.zbar.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("将二维码放入框内，即可自动扫描");
        Button start = new Button(this);
        start.setText("开始扫描");
        start.setOnClickListener(v -> {
            getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("isqrCode", true).apply();
            setResult(RESULT_OK);
            finish();
        });
        root.addView(text);
        root.addView(start);
        setContentView(root);
    }
}
