package br.com.evtevio.app;

/** A child's profile, with its name decrypted. */
public final class FamilyProfile {
    public final String id;
    public final String name;
    public final String age;
    public final int color;

    public FamilyProfile(String id, String name, String age, int color) {
        this.id = id;
        this.name = name;
        this.age = age;
        this.color = color;
    }
}
