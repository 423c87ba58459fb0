/*
 * Pairs one view with the animation that shows it and the animation that hides it.
 */
package cn.calbetor.app.camera;

import android.view.View;
import android.view.animation.Animation;

final class AnimViewHolder {
    View view;
    Animation inAnim, outAnim;

    AnimViewHolder(View _view, Animation _in, Animation _out) {
        view = _view;
        inAnim = _in;
        outAnim = _out;
    }
}
