// Stand-in for the Play services sign-in options that c0.d_2 builds. Parcelled in the safe-parcel
// format with the field ids c0.d_2 reads.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignInOptions implements Parcelable {
    public static final Parcelable.Creator<GoogleSignInOptions> CREATOR = new c0.d_2(1);

    final int version;                            // field 1
    final ArrayList<Scope> scopes;                // field 2
    final Account account;                        // field 3
    final boolean idTokenRequested;               // field 4
    final boolean serverAuthCodeRequested;        // field 5
    final boolean forceCodeForRefreshToken;       // field 6
    final String serverClientId;                  // field 7
    final String hostedDomain;                    // field 8
    final ArrayList<d0.a_2> extensions;           // field 9
    final String logSessionId;                    // field 10

    /**
     * Built only through this public constructor; the Play services class is built through
     * GoogleSignInOptions.Builder or its DEFAULT_SIGN_IN constant, which this stub lacks.
     */
    public GoogleSignInOptions(int version, List<Scope> scopes, Account account, boolean idTokenRequested,
            boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId,
            String hostedDomain, ArrayList<d0.a_2> extensions, String logSessionId) {
        this.version = version;
        this.scopes = scopes == null ? new ArrayList<>() : new ArrayList<>(scopes);
        this.account = account;
        this.idTokenRequested = idTokenRequested;
        this.serverAuthCodeRequested = serverAuthCodeRequested;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.serverClientId = serverClientId;
        this.hostedDomain = hostedDomain;
        this.extensions = extensions;
        this.logSessionId = logSessionId;
    }

    /** Copies the extension list read from a parcel; a missing list becomes an empty one. */
    public static ArrayList<d0.a_2> c(List<d0.a_2> extensions) {
        return extensions == null ? new ArrayList<>() : new ArrayList<>(extensions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, version);
        SafeParcelWriter.writeTypedList(dest, 2, scopes, false);
        SafeParcelWriter.writeParcelable(dest, 3, account, flags, false);
        SafeParcelWriter.writeBoolean(dest, 4, idTokenRequested);
        SafeParcelWriter.writeBoolean(dest, 5, serverAuthCodeRequested);
        SafeParcelWriter.writeBoolean(dest, 6, forceCodeForRefreshToken);
        SafeParcelWriter.writeString(dest, 7, serverClientId, false);
        SafeParcelWriter.writeString(dest, 8, hostedDomain, false);
        SafeParcelWriter.writeTypedList(dest, 9, extensions, false);
        SafeParcelWriter.writeString(dest, 10, logSessionId, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
