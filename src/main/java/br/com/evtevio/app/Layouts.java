package br.com.evtevio.app;

import android.content.Context;
import android.widget.LinearLayout;

/** Builders for the rows and columns that every screen is made of. */
public final class Layouts {
    public static final class LayoutBuilder {
        public static LinearLayout column(Context context, int gravity) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(gravity);
            return column;
        }

        public static LinearLayout row(Context context, int gravity) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(gravity);
            return row;
        }
    }
}
