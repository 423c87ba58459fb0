/*
 * Runs on the UI thread to size the preview SurfaceView so it keeps the picture's aspect ratio
 * while filling the screen area left of the right inset, cropping the overflow evenly on both
 * sides with negative margins.
 */
package cn.calbetor.app.camera;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class PreviewLayoutRunnable implements Runnable {
    final int pictureWidth;
    final int pictureHeight;
    final CameraSizeSelector selector;

    PreviewLayoutRunnable(CameraSizeSelector cameraSizeSelector, int pictureWidth, int pictureHeight) {
        this.selector = cameraSizeSelector;
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
    }

    // Uses negative margins so the preview surface covers the screen with the picture's aspect ratio
    @Override
    public final void run() {
        int top;
        int left;
        int bottom;
        int right = this.selector.activity.cameraLayout.getRightInset();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.selector.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int areaWidth = displayMetrics.widthPixels - right;
        int areaHeight = displayMetrics.heightPixels;
        double ratio = ((double) this.pictureWidth) / this.pictureHeight;
        if (ratio > ((double) areaWidth) / areaHeight) {
            // Picture wider than the area: on a 1600x1200 screen with a 16:9 picture, overflow is
            // (2133 - 1600) / 2 = 266, so left and right extend 266 px past the edges.
            int overflow = (((int) (areaHeight * ratio + 0.5)) - areaWidth) / 2;
            top = 0;
            left = 0 - overflow;
            right -= overflow;
            bottom = 0;
        } else {
            // Picture taller than the area: on a 1920x1080 screen with a 4:3 picture, overflow is
            // (1440 - 1080) / 2 = 180, so top and bottom become -180.
            int overflow = (((int) (areaWidth / ratio + 0.5)) - areaHeight) / 2;
            left = 0;
            top = 0 - overflow;
            bottom = 0 - overflow;
        }
        View view = this.selector.previewSurface;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(left, top, right, bottom);
            view.setLayoutParams(layoutParams);
        }
    }
}
