/*
 * Opens the reflection dialog for one day of a trail. The dialog is titled with the trail name,
 * 1-based day number and day label, keyed by MainActivity.trailDayKey, and given UiActionRunnable
 * action 6.
 */
package br.com.evtevio.app;

import android.view.View;

public final class TrailDayClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Trail trail;
    public final int dayIndex;

    public TrailDayClickListener(MainActivity mainActivity, Trail trail, int i) {
        this.activity = mainActivity;
        this.trail = trail;
        this.dayIndex = i;
    }

    @Override
    public final void onClick(View view) {
        Trail trail = this.trail;
        int i = this.dayIndex;
        // dayIndex is 0-based, so index 0 shows as "dia 1", and it must lie inside trail.days.
        activity.showReflectionDialog("Trilha " + trail.name + " · dia " + (i + 1) + " · " + (String) trail.days[i].label, MainActivity.trailDayKey(trail, i), new UiActionRunnable(activity, 6));
    }
}
