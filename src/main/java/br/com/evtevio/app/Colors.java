package br.com.evtevio.app;

import android.graphics.Color;

/** The palette, set for the light or dark theme when the activity starts. */
public final class Colors {
    public static int BACKGROUND, SURFACE, BORDER, TEXT, TEXT_MUTED, HINT, ICON, ACCENT, ON_ACCENT, CHIP;

    public static void apply(boolean dark) {
        BACKGROUND = dark ? Color.rgb(18, 22, 20) : Color.rgb(247, 244, 238);
        SURFACE = dark ? Color.rgb(32, 38, 35) : Color.WHITE;
        BORDER = dark ? Color.rgb(64, 74, 68) : Color.rgb(221, 214, 200);
        TEXT = dark ? Color.rgb(236, 240, 236) : Color.rgb(28, 36, 32);
        TEXT_MUTED = dark ? Color.rgb(170, 182, 174) : Color.rgb(96, 106, 100);
        HINT = dark ? Color.rgb(120, 132, 124) : Color.rgb(150, 156, 150);
        ICON = dark ? Color.rgb(190, 200, 194) : Color.rgb(80, 92, 86);
        ACCENT = dark ? Color.rgb(104, 190, 140) : Color.rgb(46, 128, 84);
        ON_ACCENT = dark ? Color.rgb(12, 28, 18) : Color.WHITE;
        CHIP = dark ? Color.rgb(44, 66, 54) : Color.rgb(226, 240, 230);
    }

    static {
        apply(false);
    }
}
