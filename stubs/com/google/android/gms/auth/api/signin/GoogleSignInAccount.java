// Stand-in for the Play services signed-in Google account that c0.d_2 builds and the app's
// sign-in result reads. Parcelled in the j.d_2 format with the field ids c0.d_2 reads.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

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
        int start = j.d_2.beginObject(dest);
        j.d_2.writeInt(dest, 1, version);
        j.d_2.writeString(dest, 2, id);
        j.d_2.writeString(dest, 3, idToken);
        j.d_2.writeString(dest, 4, email);
        j.d_2.writeString(dest, 5, displayName);
        j.d_2.writeParcelable(dest, 6, photoUrl, flags);
        j.d_2.writeString(dest, 7, serverAuthCode);
        j.d_2.writeLong(dest, 8, expirationTimeSecs);
        j.d_2.writeString(dest, 9, obfuscatedId);
        j.d_2.writeTypedList(dest, 10, grantedScopes);
        j.d_2.writeString(dest, 11, givenName);
        j.d_2.writeString(dest, 12, familyName);
        j.d_2.endObject(dest, start);
    }
}
