/*
 * Handles the end of one view's animation in an AnimationBatch. Each end decrements the batch's
 * started count and hides the view when the batch is in its hiding direction. The end that reaches
 * zero reports the batch's showing state to its listener.
 */
package cn.calbetor.app.camera;

import android.view.View;
import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {
    final AnimationBatch owner;
    private View view = null;

    FadeOutListener(AnimationBatch batch, View _view) {
        owner = batch;
        view = _view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.startedCount --;
        if(owner.showing == false) {
            view.setVisibility(View.INVISIBLE);
        }

        // Only the end that brings the count to zero fires the callback; for example, three views
        // started give count 3, and the third end fires it.
        if(owner.startedCount == 0) {
            if(owner.listener != null) {
                owner.listener.onAnimEnd(owner.showing);
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }
}
