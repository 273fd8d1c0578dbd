package c0;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class d_2 implements Parcelable.Creator {
    public final int a;

    public d_2(int kind) {
        a = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (a) {
            case 0: {
                int version = 0;
                String field2 = null;
                String field3 = null;
                String field4 = null;
                String field5 = null;
                Uri uri = null;
                String field7 = null;
                long field8 = 0L;
                String field9 = null;
                ArrayList scopes = null;
                String field11 = null;
                String field12 = null;
                int end = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            version = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0002':
                            field2 = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0003':
                            field3 = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0004':
                            field4 = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0005':
                            field5 = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0006':
                            uri = (Uri) SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                            break;
                        case '\u0007':
                            field7 = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\b':
                            field8 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case '\t':
                            field9 = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\n':
                            scopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
                            break;
                        case '\u000b':
                            field11 = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\f':
                            field12 = SafeParcelReader.createString(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new GoogleSignInAccount(version, field2, field3, field4, field5, uri, field7, field8, field9, scopes, field11, field12);
            }
            case 1: {
                int version = 0;
                ArrayList scopes = null;
                Account account = null;
                boolean flag4 = false;
                boolean flag5 = false;
                boolean flag6 = false;
                String field7 = null;
                String field8 = null;
                ArrayList field9 = null;
                String field10 = null;
                int end = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            version = SafeParcelReader.readInt(parcel, header);
                            break;
                        case '\u0002':
                            scopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
                            break;
                        case '\u0003':
                            account = (Account) SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
                            break;
                        case '\u0004':
                            flag4 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0005':
                            flag5 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0006':
                            flag6 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0007':
                            field7 = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\b':
                            field8 = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\t':
                            field9 = SafeParcelReader.createTypedList(parcel, header, d0.a_2.CREATOR);
                            break;
                        case '\n':
                            field10 = SafeParcelReader.createString(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new GoogleSignInOptions(version, scopes, account, flag4, flag5, flag6, field7, field8, GoogleSignInOptions.c(field9), field10);
            }
            default: {
                String field4 = "";
                GoogleSignInAccount account = null;
                String field8 = "";
                int end = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0004':
                            field4 = SafeParcelReader.createString(parcel, header);
                            break;
                        case '\u0007':
                            account = (GoogleSignInAccount) SafeParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                            break;
                        case '\b':
                            field8 = SafeParcelReader.createString(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new SignInAccount(field4, account, field8);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (a) {
            case 0:
                return new GoogleSignInAccount[size];
            case 1:
                return new GoogleSignInOptions[size];
            default:
                return new SignInAccount[size];
        }
    }
}
