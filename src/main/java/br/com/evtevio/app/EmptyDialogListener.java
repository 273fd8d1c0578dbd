/*
 * Pressing a button wired to this callback only dismisses the dialog, as AlertDialog buttons do by
 * default.
 */
package br.com.evtevio.app;

import android.content.DialogInterface;

/** No-op dialog button callback. */
public final class EmptyDialogListener implements DialogInterface.OnClickListener {
    @Override public void onClick(DialogInterface d, int which) {
    }
}
