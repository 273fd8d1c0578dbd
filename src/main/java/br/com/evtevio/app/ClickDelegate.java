/*
 * Routes a click by kind. Kind 0 treats target as a MainActivity and opens the chat screen; any
 * other kind treats it as an AlertDialog and dismisses it. The target must match the kind, or the
 * cast throws.
 */
package br.com.evtevio.app;

import android.app.AlertDialog;
import android.view.View;

public final class ClickDelegate implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                ((MainActivity) target).showChatScreen();
                return;
            default:
                ((AlertDialog) target).dismiss();
                return;
        }
    }
}
