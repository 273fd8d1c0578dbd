/*
 * Handles the confirm button of the add-profile dialog. It reads the trimmed nickname and the
 * selected age, asks the activity's family data to create a child profile with a rotating color,
 * and then reloads the screen. The new child becomes the active one when no child existed before
 * or when no child is marked active. An empty nickname shows a toast and reopens the dialog
 * without saving, and any exception while saving shows a failure toast instead.
 */
package br.com.evtevio.app;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public final class AddProfileListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public final EditText nameInput;

    public final Spinner ageSpinner;

    public final ArrayList children;

    public AddProfileListener(MainActivity activity, EditText nameInput, Spinner ageSpinner, ArrayList children) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.ageSpinner = ageSpinner;
        this.children = children;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Spinner spinner = ageSpinner;
        ArrayList existingChildren = children;
        String nick = nameInput.getText().toString().trim();
        if (nick.isEmpty()) {
            Toast.makeText(activity, "Digite um apelido para continuar.", Toast.LENGTH_SHORT).show();
            activity.showAddProfileDialog();
            return;
        }
        try {
            // Profile colors are assigned in rotation
            int[] colors = new int[]{Color.rgb(46, 128, 84), Color.rgb(40, 104, 178), Color.rgb(184, 96, 28), Color.rgb(128, 84, 176), Color.rgb(24, 124, 146)};
            // getSelectedItemPosition returns -1 when nothing is selected, and Math.max turns that
            // into 0, so the first age label is used.
            String age = MainActivity.ageLabels[Math.max(0, spinner.getSelectedItemPosition())];
            // The color index is the current child count modulo 5, so with 5 existing children the
            // sixth profile gets index 0 and reuses the first color.
            String childId = activity.familyData.addChildProfile(nick, age, colors[existingChildren.size() % 5]);
            // The stored active id and age are replaced only for the first child or when the
            // stored id is empty; otherwise the current active child is kept.
            if (existingChildren.isEmpty() || activity.prefs.getString("active_family_child_id", "").isEmpty()) {
                activity.prefs.edit().putString("active_family_child_id", childId).putString("age", age).apply();
                activity.selectedAge = age;
            }
            Toast.makeText(activity, "Perfil protegido neste aparelho.", Toast.LENGTH_SHORT).show();
            activity.reloadCurrentScreen();
        } catch (Exception e) {
            Toast.makeText(activity, "Não foi possível salvar o perfil com proteção local.", Toast.LENGTH_LONG).show();
        }
    }
}
