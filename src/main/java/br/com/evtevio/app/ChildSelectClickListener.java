/*
 * Handles a tap that either makes a family profile the active child or opens a verse as a new
 * topic. Action 0 expects a FamilyProfile payload, and any other action expects a String array.
 */
package br.com.evtevio.app;

import android.view.View;
import android.widget.Toast;

public final class ChildSelectClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final Object payload;

    public ChildSelectClickListener ( MainActivity activity, Object payload, int action ) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick( View view ) {
        Object payload = this.payload;
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                FamilyProfile profile = (FamilyProfile)payload;
                // The child id and the child's age are stored together, and selectedAge is set to
                // match, so memory and preferences agree before the reload.
                activity.prefs.edit()
                    .putString("active_family_child_id", profile.id)
                    .putString("age", profile.age)
                    .apply();
                activity.selectedAge = profile.age;
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(
                    activity,
                    "Próximos registros para " + profile.name + ".",
                    0
                ).show();
                activity.reloadCurrentScreen();
                return;
            default:
                // The array needs at least two elements; element 1 is the text that starts a new
                // topic.
                String[] values = (String[])payload;
                String verse = values[1];
                activity.runWithPrivacyCheck(new TextTaskRunnable(activity, verse, 0));
                return;
        }
    }
}
