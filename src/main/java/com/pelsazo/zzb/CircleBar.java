/*
 * Draws a ring: a full background track and, over it, a round-capped arc that starts at twelve
 * o'clock and runs clockwise over sweep degrees, plus two centred lines of text. setProgress
 * stores the clamped degrees, both texts and the text colour, and shows the full arc at once.
 * startCustomAnimation then replays the arc from 0 up to those degrees, so it must come after
 * setProgress. All sizes are taken from the smaller side of the view at draw time.
 */
package com.pelsazo.zzb;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose coloured arc shows a share (in degrees, 0-360) with a text in its middle and a
 * percentage below it. startCustomAnimation sweeps the arc from 0 up to the set degrees.
 */
public class CircleBar extends View {
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int degrees;
    private float sweep;
    private String centerText = "";
    private String percentText = "";
    private int textColor = Color.DKGRAY;

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheelPaint.setStyle(Paint.Style.STROKE);
        wheelPaint.setStrokeCap(Paint.Cap.ROUND);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setColor(0xffe6e6e6);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWheelPaintColor(int color) {
        wheelPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int degrees, String centerText, String percentText, int color) {
        // The value is clamped to 0..360, e.g. 400 draws a full ring and -5 draws none.
        this.degrees = Math.max(0, Math.min(360, degrees));
        this.sweep = this.degrees;
        this.centerText = centerText;
        this.percentText = percentText;
        this.textColor = color;
        invalidate();
    }

    public void startCustomAnimation() {
        // This uses the degrees of the last setProgress; before any call it animates from 0 to 0.
        ValueAnimator a = ValueAnimator.ofFloat(0, degrees);
        a.setDuration(800);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        a.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // For a 240 x 300 view: size 240, stroke 20, left 20, top 30 + 20 = 50, and the oval is
        // 200 across. Half the stroke lies outside the oval, so the outer edge of the ring sits 10
        // px inside the square.
        float stroke = size / 12f;
        wheelPaint.setStrokeWidth(stroke);
        backPaint.setStrokeWidth(stroke);
        float l = (getWidth() - size) / 2f + stroke;
        float t = (getHeight() - size) / 2f + stroke;
        oval.set(l, t, l + size - 2 * stroke, t + size - 2 * stroke);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        canvas.drawArc(oval, -90, sweep, false, wheelPaint);
        textPaint.setColor(textColor);
        textPaint.setTextSize(size / 6f);
        // The baseline sits on the vertical centre, so the main text is drawn just above the
        // middle, and the percent line's baseline is size/6 lower.
        canvas.drawText(centerText, getWidth() / 2f, getHeight() / 2f, textPaint);
        textPaint.setTextSize(size / 9f);
        textPaint.setColor(Color.GRAY);
        canvas.drawText(percentText, getWidth() / 2f, getHeight() / 2f + size / 6f, textPaint);
    }
}
