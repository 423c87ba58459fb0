// Stands in for the zbar scanner screen (com.zbar.lib.CaptureActivity), which no registry serves. No
// camera decoder is rebuilt: the code read is typed into the screen, and "确定" returns it as the
// result extra "qrCode" (RESULT_OK); back returns RESULT_CANCELED.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("扫一扫");
        final EditText code = new EditText(this);
        code.setHint("二维码内容");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            String text = code.getText().toString().trim();
            if (text.isEmpty()) return;
            setResult(RESULT_OK, new Intent().putExtra("qrCode", text));
            finish();
        });
        root.addView(title);
        root.addView(code, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(ok);
        setContentView(root);
    }
}
