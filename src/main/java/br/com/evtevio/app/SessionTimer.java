/*
 * Runs a ten-minute countdown, 600000 ms ticking once a second. Each tick stores the projected
 * wall-clock end in timerEnd and updates timerText only while that view is attached. On finish it
 * clears countdownTimer and timerEnd and resets the label to "10:00". Unless the activity is
 * finishing, it also shows a toast and rebuilds the "culto" screen if that screen is current.
 */
package br.com.evtevio.app;

import android.os.CountDownTimer;
import android.widget.Toast;

public final class SessionTimer extends CountDownTimer {
    public final MainActivity activity;

    public SessionTimer(MainActivity activity) {
        super(600000L, 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // timerEnd holds the projected end time. onFinish sets it to 0 once the timer is done.
        this.activity.timerEnd = System.currentTimeMillis() + millisUntilFinished;
        if (this.activity.timerText != null && this.activity.timerText.isAttachedToWindow()) {
            this.activity.timerText.setText(MainActivity.formatTime(millisUntilFinished));
        }
    }

    @Override
    public void onFinish() {
        this.activity.countdownTimer = null;
        this.activity.timerEnd = 0;
        if (this.activity.timerText != null && this.activity.timerText.isAttachedToWindow()) {
            this.activity.timerText.setText("10:00");
        }
        if (!this.activity.isFinishing()) {
            Toast.makeText(this.activity, "Os dez minutos terminaram. Sigam no ritmo da família.", Toast.LENGTH_LONG).show();
            if ("culto".equals(this.activity.currentScreen)) {
                if (this.activity.contentLayout != null) this.activity.showScreen("culto");
            }
        }
    }
}
