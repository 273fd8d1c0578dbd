/*
 * Loops a small bob on a view while it is on screen. Each attach builds a new animator that moves
 * translationY from 0 to −5 dp and back over 720 ms, starting after the given delay and repeating
 * forever. Detach cancels it, so the loop stops with the view.
 */
package br.com.evtevio.app;

import android.animation.ObjectAnimator;
import android.view.View;

public final class BounceAttachListener implements View.OnAttachStateChangeListener {
    public final long delay;
    public final MainActivity activity;
    public ObjectAnimator animator;

    public BounceAttachListener(MainActivity activity, long delay) {
        this.activity = activity;
        this.delay = delay;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        animator = ObjectAnimator.ofFloat(v, "translationY", 0, -activity.dp(5), 0);
        animator.setDuration(720);
        animator.setStartDelay(delay);
        animator.setRepeatCount(-1);
        animator.start();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (animator != null) animator.cancel();
    }
}
