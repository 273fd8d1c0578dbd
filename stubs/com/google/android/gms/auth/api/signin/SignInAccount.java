// Stand-in for the Play services sign-in account wrapper that c0.d_2 builds. Parcelled in the
// safe-parcel format with the field ids c0.d_2 reads.
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class SignInAccount implements Parcelable {
    public static final Parcelable.Creator<SignInAccount> CREATOR = new c0.d_2(2);

    final String email;                           // field 4
    final GoogleSignInAccount account;            // field 7
    final String userId;                          // field 8

    public SignInAccount(String email, GoogleSignInAccount account, String userId) {
        this.email = email;
        this.account = account;
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 4, email, false);
        SafeParcelWriter.writeParcelable(dest, 7, account, flags, false);
        SafeParcelWriter.writeString(dest, 8, userId, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
