// Stand-in for the result callback that SettingsActionListener passes to the credential
// provider under a shrunk name. It ignores the outcome.
package E0;

import android.os.OutcomeReceiver;

public final class b implements OutcomeReceiver<Object, Throwable> {
    public final int kind;

    public b(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onError(Throwable error) {
    }
}
