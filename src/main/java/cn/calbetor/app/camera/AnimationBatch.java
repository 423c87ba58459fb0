/*
 * Collects view and animation pairs and starts them together, picking each pair's in or out
 * animation by the showing flag. start attaches a FadeOutListener bound to this batch and that
 * view to every animation, and counts them in startedCount. startedCount, showing and listener are
 * package-visible so code that receives the batch can read them.
 */
package cn.calbetor.app.camera;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.Iterator;

public final class AnimationBatch {
    private ArrayList entries = new ArrayList();
    boolean showing;
    /**
     * -1 keeps each animation's own duration; start applies it only when it is zero or more.
     */
    private long duration = -1;
    private long startOffset = -1;
    AnimationEndCallback listener = null;
    int startedCount;

    public AnimationBatch(boolean showing) {
        this.showing = showing;
    }

    public final AnimationBatch addEntry(View view, Animation animation) {
        // The same animation is stored in both slots, so the showing flag does not change which
        // one runs for entries added here.
        this.entries.add(new AnimViewHolder(view, animation, animation));
        return this;
    }

    public final AnimationBatch setListener(AnimationEndCallback listener) {
        this.listener = listener;
        return this;
    }

    public final void start() {
        this.startedCount = 0;
        Iterator iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            AnimViewHolder animViewHolder = (AnimViewHolder) iterator.next();
            Animation animation;
            if (this.showing) {
                animation = animViewHolder.inAnim;
            } else {
                animation = animViewHolder.outAnim;
            }
            animation.setAnimationListener(new FadeOutListener(this, animViewHolder.view));
            if (this.duration >= 0) {
                animation.setDuration(this.duration);
            }
            animation.setStartOffset(this.startOffset);
            this.startedCount++;
            animViewHolder.view.setVisibility(View.VISIBLE);
            animViewHolder.view.startAnimation(animation);
        }
    }
}
