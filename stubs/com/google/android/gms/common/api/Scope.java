// Stand-in for the Play services OAuth scope value that c0.c_2 and c0.d_2 use.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class Scope implements Parcelable {
    /** The scope string. */
    public final String c;

    public Scope(String scope) {
        this.c = scope;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Scope && java.util.Objects.equals(c, ((Scope) other).c);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(c);
    }

    @Override
    public String toString() {
        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(c);
    }

    public static final Parcelable.Creator<Scope> CREATOR = new Parcelable.Creator<Scope>() {
        @Override
        public Scope createFromParcel(Parcel source) {
            return new Scope(source.readString());
        }

        @Override
        public Scope[] newArray(int size) {
            return new Scope[size];
        }
    };
}
