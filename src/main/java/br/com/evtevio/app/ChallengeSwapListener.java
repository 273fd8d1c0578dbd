/*
 * Lets the user swap the week's family challenge once per week. A click stores the current week
 * and a new challenge index in preferences, then redraws the challenge screen.
 */
package br.com.evtevio.app;

import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;

public final class ChallengeSwapListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int week;
    public final int offset;
    public final JSONArray challenges;

    public ChallengeSwapListener(MainActivity activity, int week, int offset, JSONArray challenges) {
        this.activity = activity;
        this.week = week;
        this.offset = offset;
        this.challenges = challenges;
    }

    @Override
    public final void onClick(View v) {
                // A stored week equal to this one means the swap has already been used.
                if (activity.prefs.getInt("family_challenge_swapped_week", -1) == week) {
                    Toast.makeText(activity, "Você já trocou o desafio desta semana.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The step runs from 1 to max(1, n-2) for n challenges, and a negative nanoTime
                // remainder also gives 1. With 5 challenges and offset 3, a step of 2 gives index
                // 0. challenges must not be empty, because floorMod throws on a zero divisor.
                int max = Math.max(1, (int) (System.nanoTime() % Math.max(1, challenges.length() - 1)));
                int next = Math.floorMod(offset + max, challenges.length());
                // With a single challenge, both this and the line above give 0.
                if (next == offset) next = (offset + 1) % challenges.length();
                activity.prefs.edit().putInt("family_challenge_swapped_week", week).putInt("family_challenge_index", next).apply();
                activity.showScreen("desafio");
            }
}
