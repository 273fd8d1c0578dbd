/*
 * Handles taps on a trail, chosen by kind. Kind 1 shares a text built from the trail's title and
 * description. Every other kind, including 0, stores the trail id as current and opens the
 * "trilha" screen.
 */
package br.com.evtevio.app;

import android.view.View;

public final class TrailClickListener implements View.OnClickListener {
    public final int kind;

    public final MainActivity activity;

    public final Trail trail;

    public TrailClickListener(MainActivity activity, Trail trailParam, int kind) {
        this.kind = kind;
        this.activity = activity;
        trail = trailParam;
    }

    @Override
    public final void onClick(View v) {
        Trail t = trail;
        MainActivity act = activity;
        switch (kind) {
            case 0:
                act.currentTrailId = t.id;
                act.showScreen("trilha");
                break;
            case 1:
                act.shareSuggestion("🌱 Raízes — " + t.title + "\n\n" + t.description + "\n\nUma trilha gratuita de 7 dias para fazer no ritmo da família.");
                break;
            // The default repeats case 0, so any unknown kind also opens the trail.
            default:
                act.currentTrailId = t.id;
                act.showScreen("trilha");
                break;
        }
    }
}
