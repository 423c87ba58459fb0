/*
 * Draws a viewfinder mask: a 5:3 frame centred in the view, the area around it filled with one
 * color, and a one-pixel border just outside the frame in another color. The frame is as large as
 * will fit, using the full height when the view is wider than 5:3 and the full width otherwise.
 */
package cn.calbetor.app.camera;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.shapes.Shape;
import android.view.View;

public final class ViewfinderMaskShape extends Shape {
    private View view;
    int rightPadding;
    int padding;

    public ViewfinderMaskShape(View view) {
        this.view = view;
        float density = view.getResources().getDisplayMetrics().density;
        this.rightPadding = (int) ((0.0f * density) + 0.5f);
        this.padding = (int) ((0.0f * density) + 0.5f);
    }

    // Fills the area of outerRect that lies outside innerRect
    private static void drawDimmedArea(Canvas canvas, Rect outerRect, Rect innerRect, int color) {
        // Top and bottom bands span the full outer width, while the side bands only fill between
        // the inner rectangle's top and bottom, so no pixel is painted twice; this assumes
        // innerRect lies inside outerRect.
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(new Rect(outerRect.left, outerRect.top, outerRect.right, innerRect.top), paint);
        canvas.drawRect(new Rect(outerRect.left, innerRect.bottom, outerRect.right, outerRect.bottom), paint);
        canvas.drawRect(new Rect(outerRect.left, innerRect.top, innerRect.left, innerRect.bottom), paint);
        canvas.drawRect(new Rect(innerRect.right, innerRect.top, outerRect.right, innerRect.bottom), paint);
    }

    @Override
    public final void draw(Canvas canvas, Paint paint) {
        double ratio;
        double side;
        Rect frame;
        // rightPadding is taken off once and padding off both sides.
        int width = (this.view.getWidth() - this.rightPadding) - (this.padding * 2);
        int height = this.view.getHeight() - (this.padding * 2);
        // Wide case: a 1920x1080 view gives frameWidth (int)(1080 * 5/3 + 0.5) = 1800 and left 60,
        // so the frame spans x 60 to 1860.
        if (((double) width) / height > 1.6666666666666667d) {
            ratio = 1.6666666666666667d;
            side = height;
            int frameWidth = (int) ((side * ratio) + 0.5d);
            int left = (width - frameWidth) / 2;
            frame = new Rect(0, 0, frameWidth, height);
            frame.offset(left + this.padding, this.padding);
        } else {
            ratio = 1.6666666666666667d;
            side = width;
            // Tall case: a 1080x1920 view gives frameHeight 648 and top 636, so the frame spans y
            // 636 to 1284.
            int frameHeight = (int) ((side / ratio) + 0.5d);
            int top = (height - frameHeight) / 2;
            frame = new Rect(0, 0, width, frameHeight);
            frame.offset(this.padding, this.padding + top);
        }
        int viewWidth = this.view.getWidth();
        int viewHeight = this.view.getHeight();
        // The outer area leaves out a rightPadding-wide strip on the right.
        Rect outer = new Rect(0, 0, viewWidth - this.rightPadding, viewHeight);
        Rect ring = new Rect(frame);
        // Growing the frame by 1 px on each side makes the second call paint only a one-pixel ring
        // just outside the frame.
        ring.inset(-1, -1);
        drawDimmedArea(canvas, outer, frame, 2004318071);
        drawDimmedArea(canvas, ring, frame, -13421773);
    }
}
