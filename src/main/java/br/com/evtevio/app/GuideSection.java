package br.com.evtevio.app;

import java.util.ArrayList;

/** A conversation guide: its title, the situation it helps with, and its steps. */
public final class GuideSection {
    public final String title;
    public final String hint;
    public final ArrayList<GuideItem> steps;

    public GuideSection(String title, String hint, ArrayList<GuideItem> steps) {
        this.title = title;
        this.hint = hint;
        this.steps = steps;
    }
}
