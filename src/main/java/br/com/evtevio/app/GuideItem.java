package br.com.evtevio.app;

/** One labelled step of a guide, or one day of a trail. */
public final class GuideItem {
    public final String label;
    public final String text;

    public GuideItem(String label, String text) {
        this.label = label;
        this.text = text;
    }
}
