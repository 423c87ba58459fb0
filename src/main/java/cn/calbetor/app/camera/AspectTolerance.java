/*
 * Pairs a target width-to-height ratio with the largest accepted absolute difference from it.
 */
package cn.calbetor.app.camera;

final class AspectTolerance {
    float aspectRatio;
    float tolerance;

    public AspectTolerance(float aspectRatio, float tolerance) {
        this.aspectRatio = aspectRatio;
        this.tolerance = tolerance;
    }
}
