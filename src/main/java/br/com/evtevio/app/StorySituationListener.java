/*
 * Drives the story screen from a JSONArray of story objects. It either lists their situation
 * labels in a dialog or moves MainActivity.storyIndex one step with wrap-around, then redraws
 * "historia".
 */
package br.com.evtevio.app;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action 0 lists situations, 1 steps back, and any other value steps forward. storyIndex
 * holds the story position.
 */
public final class StorySituationListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final JSONArray stories;

    public StorySituationListener(MainActivity mainActivity, JSONArray jSONArray, int i) {
        this.action = i;
        this.activity = mainActivity;
        this.stories = jSONArray;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0:
                MainActivity mainActivity = this.activity;
                JSONArray jSONArray = this.stories;
                String[] labels = new String[jSONArray.length()];
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject obj = jSONArray.optJSONObject(i);
                    // Entries that are not objects, or lack "situation", get the label "Outra
                    // situação", so labels[i] always lines up with stories index i for
                    // SettingsActionListener action 5.
                    labels[i] = obj != null ? jSONArray.optJSONObject(i).optString("situation", "Outra situação") : "Outra situação";
                }
                new AlertDialog.Builder(mainActivity, MainActivity.alertThemeId()).setTitle("Escolha uma situação").setItems(labels, new SettingsActionListener(5, mainActivity)).show();
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                JSONArray jSONArray2 = this.stories;
                // floorMod keeps the index non-negative: with 5 stories, 0 - 1 = -1 wraps to 4,
                // where % would give -1.
                mainActivity2.storyIndex = Math.floorMod(mainActivity2.storyIndex - 1, jSONArray2.length());
                mainActivity2.showScreen("historia");
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                // Forward wraps with %, so index 4 of 5 becomes 0. Both directions need a
                // non-empty array, because a length of 0 makes floorMod and % throw
                // ArithmeticException.
                mainActivity3.storyIndex = (mainActivity3.storyIndex + 1) % this.stories.length();
                mainActivity3.showScreen("historia");
                return;
        }
    }
}
