/*
 * Redraws a field's rounded background when its focus changes: a border of width 2 in focusColor
 * while focused, and width 1 in the normal border colour otherwise. On gaining focus it also posts
 * UiActionRunnable code 4 on the scroll view 300 ms later.
 */
package br.com.evtevio.app;

import android.view.View;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    public final MainActivity activity;
    public final int focusColor;

    public FocusBackgroundListener(MainActivity activity, int focusColor) {
        this.activity = activity;
        this.focusColor = focusColor;
    }

    @Override
    public void onFocusChange(View fv, boolean focused) {
        fv.setBackground(activity.makeRoundedBox(Colors.SURFACE, 24, focused ? focusColor : Colors.BORDER, focused ? 2 : 1));
        if (focused) activity.scrollView.postDelayed(new UiActionRunnable(activity, 4), 300);
    }
}
