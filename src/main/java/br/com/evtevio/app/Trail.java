/*
 * Holds one trail's id, name, title, description and per-day GuideItem array, all set once by the
 * constructor, which stores the array as passed and does not check its length.
 */
package br.com.evtevio.app;

/** A seven-day family trail. */
public final class Trail {
    public final String id;
    public final String name;
    public final String title;
    public final String description;
    public final GuideItem[] days;

    public Trail(String id, String name, String title, String description, GuideItem[] days) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.description = description;
        this.days = days;
    }
}
