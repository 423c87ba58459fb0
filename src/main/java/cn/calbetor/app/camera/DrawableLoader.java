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
    /**
     * Returns null when the asset cannot be opened. The given value is used as the image's source
     * density.
     */
    private static Bitmap decodeAsset(AssetManager assetManager, String string, int i) {
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(string);
        } catch (IOException e) {
        }
        if (inputStream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = i;
            try {
                return BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                IoUtils.close(inputStream);
            }
        }
        return null;
    }

    // Builds a pressed/normal selector from two asset images; the bitmaps are collected for later recycling
    public static Drawable createSelectorDrawable(Activity activity, ArrayList arrayList, String string, String string2, int i) {
        AssetManager assets = activity.getAssets();
        Bitmap decodeAsset = decodeAsset(assets, string, i);
        Bitmap decodeAsset2 = decodeAsset(assets, string2, i);
        // Both bitmaps, nulls included, are added before the null check, so the caller's list
        // holds them even when no drawable is returned.
        arrayList.add(decodeAsset);
        arrayList.add(decodeAsset2);
        if (!(decodeAsset == null || decodeAsset2 == null)) {
            // StateListDrawable uses the first state set that matches. The two-state set therefore
            // goes first with the second image, and the one-state set falls back to the first
            // image.
            int[] iArr = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
            int[] iArr2 = new int[]{android.R.attr.state_enabled};
            Resources resources = activity.getResources();
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(iArr, new BitmapDrawable(resources, decodeAsset2));
            stateListDrawable.addState(iArr2, new BitmapDrawable(resources, decodeAsset));
            return stateListDrawable;
        }
        // Returned when either image failed to load.
        return null;
    }
}
