// Stand-in for the executor that SettingsActionListener passes to the credential provider under
// a shrunk name. It runs each command right away on the calling thread.
package U;

import java.util.concurrent.Executor;

public final class e_2 implements Executor {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
