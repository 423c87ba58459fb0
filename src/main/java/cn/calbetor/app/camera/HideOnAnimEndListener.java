/*
 * Animation listener that sets its animator's preview image to GONE when the animation ends,
 * completing CameraPanelAnimator's slide-out; start and repeat events are ignored.
 */
package cn.calbetor.app.camera;

import android.view.View;
import android.view.animation.Animation;

final class HideOnAnimEndListener implements Animation.AnimationListener {
    final CameraPanelAnimator animator;

    HideOnAnimEndListener(CameraPanelAnimator cameraPanelAnimator) {
        this.animator = cameraPanelAnimator;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.animator.previewImage.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
