// Stand-in for the result callback that SettingsActionListener passes to the credential
// provider under a shrunk name. It ignores the outcome.
package E0;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;

public final class b implements CredentialManagerCallback<Void, ClearCredentialException> {
    public final int kind;

    public b(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(Void result) {
    }

    @Override
    public void onError(ClearCredentialException error) {
    }
}
