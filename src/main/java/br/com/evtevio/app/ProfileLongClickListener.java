/*
 * On a long press of a family profile, asks for confirmation. On "Remover", it hands the profile
 * to DialogActionListener action 3, which deletes the profile and its diary events.
 */
package br.com.evtevio.app;

import android.app.AlertDialog;
import android.view.View;

public final class ProfileLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final FamilyProfile profile;

    public ProfileLongClickListener ( MainActivity activity, FamilyProfile profile ) {
        this.activity = activity;
        this.profile = profile;
    }

    @Override
    public final boolean onLongClick( View view ) {
        MainActivity activity = this.activity;
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, MainActivity.alertThemeId());
        FamilyProfile profile = this.profile;
        dialog.setTitle("Remover perfil de " + profile.name + "?")
            .setMessage("O perfil e os registros do diário ligados a ele serão apagados deste aparelho.")
            .setNegativeButton("Manter", null)
            .setPositiveButton("Remover", new DialogActionListener(activity, profile, 3))
            .show();
        // Returning true consumes the long press, so no ordinary click is delivered for it.
        return true;
    }
}
