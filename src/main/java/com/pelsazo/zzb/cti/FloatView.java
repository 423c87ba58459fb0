/*
 * Drag and close helpers for views shown as floating windows through the WindowManager. All such
 * windows share the one static params object, and the last touch point is static too. So only one
 * drag can be tracked at a time, and moving one window changes the params the others are laid out
 * with.
 */
package com.pelsazo.zzb.cti;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The floating windows (the caller card and the push-message window) share these layout params.
 * A window is dragged with its finger and removed by close().
 */
public class FloatView extends View {
    public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private static float lastX;
    private static float lastY;

    public FloatView(Context context) {
        super(context);
    }

    /**
     * Moves view's window by the finger's travel since the last event.
     */
    public static void onTouchEvent(MotionEvent event, View view) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the travel since the previous event is applied: lastX 100 and a raw X of
                // 130 add 30 to params.x. The cast to int drops any fraction of a pixel.
                params.x += (int) (event.getRawX() - lastX);
                params.y += (int) (event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                try {
                    // updateViewLayout throws IllegalArgumentException for a view not attached to
                    // a window; it is only logged, so the drag goes on without a crash.
                    windowManager(view.getContext()).updateViewLayout(view, params);
                } catch (IllegalArgumentException e) {
                    Log.i("##debug", "drag of a view not in a window: " + e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes view's window. A view that was never added (or is null) is left alone.
     */
    public static void close(Context context, View view) {
        if (view == null) {
            return;
        }
        try {
            windowManager(context).removeView(view);
        } catch (IllegalArgumentException e) {
            // the window manager does not hold it
            Log.i("##debug", "close of a view not in a window: " + e);
        }
    }

    private static WindowManager windowManager(Context context) {
        // The application context's window manager serves both update and remove, so a view can be
        // closed with any context.
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
