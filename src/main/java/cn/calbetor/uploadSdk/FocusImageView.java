/*
 * Green outline frame that OcrActivityCamera places at the touch point while focusing and hides
 * again from the autofocus callback.
 */
package cn.calbetor.uploadSdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.calbetor.app.camera.FocusCallback;

/** 对焦框: 在触摸点显示一个方框, 对焦成功后隐藏 */
public class FocusImageView extends ImageView implements FocusCallback {

	public FocusImageView(Context context) {
		super(context);
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.TRANSPARENT);
		// The stroke is 2 dp converted to pixels: at density 3 it is 6 px. The transparent fill
		// leaves only the outline visible.
		frame.setStroke((int) (2 * context.getResources().getDisplayMetrics().density), Color.GREEN);
		setImageDrawable(frame);
		// Starts hidden until the first startFocus.
		setVisibility(View.INVISIBLE);
	}

	// 以 (x, y) 为中心显示对焦框
	public void startFocus(float x, float y) {
		// Needs RelativeLayout parameters with a fixed width and height. The frame is centred by
		// margins: width 120 at x 300 gives leftMargin 240.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.leftMargin = (int) x - lp.width / 2;
		lp.topMargin = (int) y - lp.height / 2;
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}

	@Override
	public void focuseSuccess() {
		setVisibility(View.INVISIBLE);
	}
}
