package br.com.evtevio.app;

import android.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;

/** Small holders shared by listeners. */
public final class Holder {
    /** Holds the chosen value of a row of chips in a one-element array. */
    public static final class ChipView {
        public final int kind;
        public final String[] selected;

        public ChipView(int kind, String[] selected) {
            this.kind = kind;
            this.selected = selected;
        }

        public void selectValue(String value) {
            selected[0] = value;
        }
    }

    /**
     * Mode 8 sets the text of a TextView, 9 shows a guide again after its reflection, and 10 closes
     * the wait dialog of a failed backup.
     */
    public static final class ScrollRunnable implements Runnable {
        public final Object target;
        public final Object value;
        public final int mode;

        public ScrollRunnable(Object target, Object value, int mode) {
            this.target = target;
            this.value = value;
            this.mode = mode;
        }

        @Override
        public void run() {
            switch (mode) {
                case 8:
                    ((TextView) target).setText((String) value);
                    return;
                case 9:
                    ((MainActivity) target).showGuide((GuideSection) value);
                    return;
                default:
                    ((AlertDialog) value).dismiss();
                    Toast.makeText((MainActivity) target, "Não foi possível criar o backup.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
