/*
 * Picks the camera's picture and preview sizes and sizes the preview surface to match. configure
 * first drops preview sizes beyond the given bounds. It then picks the largest picture size near
 * 16:9, or else near 4:3, and then the largest preview size with the same ratio, either exact or
 * within 0.1. Only when both are found are they written into the Camera.Parameters and a
 * PreviewLayoutRunnable posted to set the surface's margins.
 */
package cn.calbetor.app.camera;

import android.hardware.Camera;
import android.view.SurfaceView;

import cn.calbetor.uploadSdk.OcrActivityCamera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CameraSizeSelector {
    OcrActivityCamera activity;
    SurfaceView previewSurface;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;

    public CameraSizeSelector(OcrActivityCamera ocrActivityCamera) {
        this.activity = ocrActivityCamera;
        this.previewSurface = this.activity.cameraLayout.getPreviewSurface();
    }

    // Tries each tolerance in order and picks the largest size whose aspect ratio fits it;
    // falls back to the first size when none fits
    private static Camera.Size chooseBestSize(List sizes, ArrayList tolerances) {
        // Each tolerance restarts the search, and the first tolerance with any match wins even if
        // a later one would allow a bigger size; the result is null only for an empty list.
        Camera.Size size = null;
        int bestIndex = -1;
        Iterator it = tolerances.iterator();
        while (it.hasNext()) {
            AspectTolerance aspectTolerance = (AspectTolerance) it.next();
            bestIndex = -1;
            int bestSum = 0;
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size candidate = (Camera.Size) sizes.get(i);
                // Size is ranked by width plus height, so 1920x1080 (3000) beats 1280x720 (2000);
                // on a tie the earlier size stays, because the test is strictly greater.
                int sum = candidate.height + candidate.width;
                float diff = ((float) candidate.width) / candidate.height - aspectTolerance.aspectRatio;
                if (diff < 0.0f) {
                    diff = -diff;
                }
                // For example, 800x480 has ratio 1.667, which is 0.111 off 16:9, so it fails the 0
                // tolerance but passes 0.13.
                if (diff <= aspectTolerance.tolerance && sum > bestSum) {
                    bestIndex = i;
                    bestSum = sum;
                }
            }
            if (bestIndex >= 0) {
                break;
            }
        }
        if (bestIndex >= 0) {
            size = (Camera.Size) sizes.get(bestIndex);
        } else if (sizes.size() > 0) {
            size = (Camera.Size) sizes.get(0);
        }
        return size;
    }

    public final void configure(Camera.Parameters parameters, int maxWidth, int maxHeight) {
        List supportedPictureSizes = parameters.getSupportedPictureSizes();
        List supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // Removes every preview size wider than maxWidth or taller than maxHeight.
        Iterator it = supportedPreviewSizes.iterator();
        // drop preview sizes that exceed the given bounds
        while (it.hasNext()) {
            Camera.Size size = (Camera.Size) it.next();
            if (!(size.width > maxWidth || size.height > maxHeight)) {
                continue;
            }
            it.remove();
        }
        ArrayList toleranceList = new ArrayList();
        // The order is 16:9 exact, 16:9 within 0.13, then 4:3, so any size within 0.13 of 16:9 is
        // chosen over an exact 4:3 size.
        toleranceList.add(new AspectTolerance(1.7777778f, 0.0f));
        toleranceList.add(new AspectTolerance(1.7777778f, 0.13f));
        toleranceList.add(new AspectTolerance(1.3333334f, 0.0f));
        toleranceList.add(new AspectTolerance(1.3333334f, 0.13f));
        this.pictureSize = chooseBestSize(supportedPictureSizes, toleranceList);
        float pictureRatio = ((float) this.pictureSize.width) / this.pictureSize.height;
        toleranceList.clear();
        // The preview shape follows the chosen picture's shape; if no preview size fits, the first
        // remaining preview size is used.
        toleranceList.add(new AspectTolerance(pictureRatio, 0.0f));
        toleranceList.add(new AspectTolerance(pictureRatio, 0.1f));
        this.previewSize = chooseBestSize(supportedPreviewSizes, toleranceList);
        if (!(this.pictureSize == null || this.previewSize == null)) {
            parameters.setPictureSize(this.pictureSize.width, this.pictureSize.height);
            parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
            // View layout must be changed on the UI thread, so the margin work is posted there
            // with the picture size, not the preview size.
            this.activity.runOnUiThread(new PreviewLayoutRunnable(this, this.pictureSize.width, this.pictureSize.height));
        }
    }
}
