// Stand-in for the sign-in options extension parcelable that c0.d_2 reads (field 9 of
// GoogleSignInOptions) under a shrunk name.
package d0;

import android.os.Parcel;
import android.os.Parcelable;

public final class a_2 implements Parcelable {
    public final int type;

    public a_2(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel source) {
            return new a_2(source.readInt());
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
}
