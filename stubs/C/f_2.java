// Stand-in for the credential manager factory that SettingsActionListener calls under a shrunk
// name to find a provider.
package C;

import android.content.Context;

import androidx.credentials.CredentialProvider;

public final class f_2 {
    public final Context context;

    public f_2(Context context) {
        this.context = context;
    }

    /** Provider for the given request type, or null when there is none (always, on this device). */
    public static CredentialProvider a(f_2 manager, String type) {
        return null;
    }
}
