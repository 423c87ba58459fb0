/*
 * Turns image assets into pressed/normal StateListDrawables for the camera buttons. decodeAsset
 * opens and decodes one asset, and gives null if it cannot be opened or decoded.
 * createSelectorDrawable decodes two assets, records both bitmaps in the caller's list, and builds
 * the selector only when both exist.
 */
package cn.calbetor.app.camera;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import cn.calbetor.module.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class DrawableLoader {
    private static Bitmap decodeAsset(AssetManager assetManager, String path, int density) {
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(path);
        } catch (IOException e) {
        }
        if (inputStream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inDensity tells BitmapFactory which screen density the asset was made for; a value
            // of 0 leaves it unset.
            options.inDensity = density;
            try {
                return BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                IoUtils.close(inputStream);
            }
        }
        return null;
    }

    // Builds a pressed/normal selector from two asset images; the bitmaps are collected for later recycling
    public static Drawable createSelectorDrawable(Activity activity, ArrayList bitmaps, String normalPath, String pressedPath, int density) {
        AssetManager assets = activity.getAssets();
        Bitmap normalBitmap = decodeAsset(assets, normalPath, density);
        Bitmap pressedBitmap = decodeAsset(assets, pressedPath, density);
        // Both bitmaps are recorded, null or not, so the caller can recycle whatever was decoded
        // even when no drawable is built.
        bitmaps.add(normalBitmap);
        bitmaps.add(pressedBitmap);
        if (!(normalBitmap == null || pressedBitmap == null)) {
            int[] pressedState = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
            int[] normalState = new int[]{android.R.attr.state_enabled};
            Resources resources = activity.getResources();
            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first state set that matches, so the pressed entry must
            // come before the enabled-only one, which a pressed button also matches.
            stateListDrawable.addState(pressedState, new BitmapDrawable(resources, pressedBitmap));
            stateListDrawable.addState(normalState, new BitmapDrawable(resources, normalBitmap));
            return stateListDrawable;
        }
        return null;
    }
}
