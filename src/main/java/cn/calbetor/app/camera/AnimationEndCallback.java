/*
 * Callback held by an AnimationBatch, receiving the batch's showing flag.
 */
package cn.calbetor.app.camera;

public interface AnimationEndCallback {
    void onAnimEnd(boolean showing);
}
