// Stand-in for the credential provider interface that SettingsActionListener calls under a
// shrunk name.
package C;

import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import java.util.concurrent.Executor;

public interface e_2 {
    void onClearCredential(a_2 request, CancellationSignal cancel, Executor executor, OutcomeReceiver<Object, Throwable> callback);
}
