// Stand-in for the Play services signed-in Google account that c0.d_2 builds and the app's
// sign-in result reads. Parcelled in the safe-parcel format with the field ids c0.d_2 reads.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignInAccount implements Parcelable {
    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = new c0.d_2(0);

    final int version;               // field 1
    final String id;                 // field 2
    final String idToken;            // field 3
    final String email;              // field 4
    final String displayName;        // field 5
    final Uri photoUrl;              // field 6
    final String serverAuthCode;     // field 7
    final long expirationTimeSecs;   // field 8
    final String obfuscatedId;       // field 9
    final List<Scope> grantedScopes; // field 10
    final String givenName;          // field 11
    final String familyName;         // field 12

    public GoogleSignInAccount(int version, String id, String idToken, String email, String displayName,
            Uri photoUrl, String serverAuthCode, long expirationTimeSecs, String obfuscatedId,
            List<Scope> grantedScopes, String givenName, String familyName) {
        this.version = version;
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.serverAuthCode = serverAuthCode;
        this.expirationTimeSecs = expirationTimeSecs;
        this.obfuscatedId = obfuscatedId;
        this.grantedScopes = grantedScopes == null ? new ArrayList<>() : new ArrayList<>(grantedScopes);
        this.givenName = givenName;
        this.familyName = familyName;
    }

    /**
     * This stub exposes only the email and server auth code getters, while the Play services class
     * also offers getters such as getId, getIdToken and getDisplayName.
     */
    public String getEmail() {
        return email;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, version);
        SafeParcelWriter.writeString(dest, 2, id, false);
        SafeParcelWriter.writeString(dest, 3, idToken, false);
        SafeParcelWriter.writeString(dest, 4, email, false);
        SafeParcelWriter.writeString(dest, 5, displayName, false);
        SafeParcelWriter.writeParcelable(dest, 6, photoUrl, flags, false);
        SafeParcelWriter.writeString(dest, 7, serverAuthCode, false);
        SafeParcelWriter.writeLong(dest, 8, expirationTimeSecs);
        SafeParcelWriter.writeString(dest, 9, obfuscatedId, false);
        SafeParcelWriter.writeTypedList(dest, 10, grantedScopes, false);
        SafeParcelWriter.writeString(dest, 11, givenName, false);
        SafeParcelWriter.writeString(dest, 12, familyName, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
