/*
 * Handles the chat overflow menu. Item id 1 rebuilds the guide for the current topic and age,
 * marks it as opened from the chat and shows it. Any other item resets the session and shows the
 * conversation screen.
 */
package br.com.evtevio.app;

import android.view.MenuItem;
import android.widget.PopupMenu;

public final class OverflowMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;
    public OverflowMenuListener(MainActivity a) { activity = a; }

    @Override public boolean onMenuItemClick(MenuItem item) {
        MainActivity activity = this.activity;
        int itemId = item.getItemId();
        if (itemId == 1) {
            GuideSection fresh = activity.buildTopicGuide(activity.currentTopic, activity.selectedAge);
            activity.guide = fresh;
            activity.guideFromChat = true;
            activity.showGuide(fresh);
        } else {
            activity.resetSession();
            activity.showScreen("conversar");
        }
        return true;
    }
}
