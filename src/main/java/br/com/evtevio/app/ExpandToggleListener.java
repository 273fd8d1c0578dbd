/*
 * Shows or hides a content layout on each click and animates an arrow icon to match. The action
 * field picks one of two rotation schemes and animation lengths.
 */
package br.com.evtevio.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class ExpandToggleListener implements View.OnClickListener {
    public final int action;
    public final LinearLayout content;
    public final ImageView arrow;

    public ExpandToggleListener(LinearLayout linearLayout, ImageView imageView, int i) {
        this.action = i;
        this.content = linearLayout;
        this.arrow = imageView;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0:
                // INVISIBLE counts as hidden here, so a click on an INVISIBLE layout makes it
                // VISIBLE.
                boolean isVisible = content.getVisibility() == View.VISIBLE;
                content.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                // Mode 0: the arrow turns to 90° when the layout expands and back to 0° when it
                // collapses, over 180 ms.
                float rotation = isVisible ? 0.0f : 90.0f;
                arrow.animate().rotation(rotation).setDuration(180L).start();
                return;
            default:
                boolean isVisible2 = content.getVisibility() == View.VISIBLE;
                content.setVisibility(isVisible2 ? View.GONE : View.VISIBLE);
                // Other modes: -90° when expanding and 90° when collapsing, over 200 ms. The
                // target depends on visibility before the toggle.
                float rotation2 = isVisible2 ? 90.0f : -90.0f;
                arrow.animate().rotation(rotation2).setDuration(200L).start();
                return;
        }
    }
}
