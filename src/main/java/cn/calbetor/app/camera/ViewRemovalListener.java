/*
 * AnimationEndCallback that hides a given view and removes it from the animator's preview
 * container, discarding the shutter flash overlay.
 */
package cn.calbetor.app.camera;

import android.view.View;

final class ViewRemovalListener implements AnimationEndCallback {
    final View view;
    final CameraPanelAnimator animator;

    ViewRemovalListener(CameraPanelAnimator cameraPanelAnimator, View view) {
        this.animator = cameraPanelAnimator;
        this.view = view;
    }

    @Override
    public final void onAnimEnd(boolean showing) {
        this.view.setVisibility(View.GONE);
        this.animator.previewContainer.removeView(this.view);
    }
}
