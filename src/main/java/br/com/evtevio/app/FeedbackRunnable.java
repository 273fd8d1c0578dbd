/*
 * Runnable for two UI follow-ups chosen by action. Action 0 shows a long toast whose text depends
 * on flag: sent, or try again later. Any other value scrolls the activity's scroll view to the
 * bottom, smoothly when flag is true and instantly otherwise.
 */
package br.com.evtevio.app;

import android.view.View;
import android.widget.Toast;

public final class FeedbackRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final boolean flag;

    public FeedbackRunnable(MainActivity mainActivity, boolean z, int i) {
        this.action = i;
        this.activity = mainActivity;
        this.flag = z;
    }

    @Override public void run() {
        switch (action) {
            case 0:
                Toast.makeText(activity, flag ? "Obrigado. Sua denúncia foi enviada ao suporte." : "Não foi possível enviar agora. Tente de novo em instantes.", Toast.LENGTH_LONG).show();
                return;
            default:
                View child = this.activity.scrollView.getChildAt(0);
                // With no child there is nothing to measure, so nothing scrolls.
                if (child != null) {
                    // The bottom offset is content height minus viewport height, clamped at 0. For
                    // example, 2400 - 1800 = 600, while content shorter than the viewport gives 0.
                    int extra = Math.max(0, child.getHeight() - this.activity.scrollView.getHeight());
                    if (this.flag) {
                        this.activity.scrollView.smoothScrollTo(0, extra);
                        return;
                    } else {
                        this.activity.scrollView.scrollTo(0, extra);
                        return;
                    }
                }
                return;
        }
    }
}
