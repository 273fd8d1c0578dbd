/*
 * Handles taps for two uses that share fields. Mode 0 checks an e-mail and starts a plan checkout
 * in the background. Other modes select a chip and refresh a tab row. The fields are typed Object
 * or KeyEvent.Callback so that each constructor can store different objects in them. onClick casts
 * them back by mode, so every field must hold the type its mode expects.
 */
package br.com.evtevio.app;

import android.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CheckoutClickListener implements View.OnClickListener {
    public final int mode;
    public final Object output;
    public final String value;
    public final Object input;
    /**
     * Holds an AlertDialog in mode 0 and the LinearLayout host of the tab row in the other modes;
     * both types implement KeyEvent.Callback.
     */
    public final KeyEvent.Callback dialog;

    /**
     * Used for tab chips. arranger must be a Holder.ChipView, because it is cast when tapped.
     * argMode 1 selects updateSelectedTextTab, and any other nonzero value selects
     * updateSelectedTab.
     */
    public CheckoutClickListener ( MainActivity activity,
                            Object arranger,
                            String anchorId,
                            LinearLayout host,
                            String[] layout,
                            int argMode ) {
        mode = argMode;
        this.activity = activity;
        input = arranger;
        value = anchorId;
        dialog = host;
        output = layout;
    }
    public final MainActivity activity;

    /**
     * Always mode 0: the checkout for planId, using the e-mail typed into field.
     */
    public CheckoutClickListener ( MainActivity activity,
                            EditText field,
                            AlertDialog dialog,
                            String planId,
                            TextView status ) {
        mode = 0;
        this.activity = activity;
        input = field;
        this.dialog = dialog;
        value = planId;
        output = status;
    }

    @Override
    public final void onClick( View view ) {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                EditText field = (EditText)input;
                String email = field.getText().toString().trim();
                // An empty or all-blank e-mail leaves the dialog open and shows an error on the
                // field.
                if (email.isEmpty()) {
                    field.setError("Informe seu e-mail para continuar.");
                    return;
                }
                ((AlertDialog)dialog).dismiss();
                // checkoutRunning is set before the checkout task starts. A second tap while it is set
                // dismisses the dialog but starts no second task.
                if (activity.checkoutRunning)
                    return;
                activity.checkoutRunning = true;
                // The status text is set on the UI thread first. PlanStatusUpdater then runs on
                // backgroundExecutor with the plan id, the trimmed e-mail and the same TextView.
                TextView status = (TextView)output;
                status.setText("Preparando o checkout seguro do Mercado Pago…");
                activity.backgroundExecutor.execute(
                    new PlanStatusUpdater(
                        activity,
                        value,
                        email,
                        status
                    )
                );
                return;
            case 1:
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                ((Holder.ChipView)input).selectValue(value);
                activity.updateSelectedTextTab(
                    (LinearLayout)dialog,
                    (String[])output,
                    value
                );
                return;
            default:
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                ((Holder.ChipView)input).selectValue(value);
                activity.updateSelectedTab(
                    (LinearLayout)dialog,
                    (String[])output,
                    value
                );
                return;
        }
    }
}
