// Stand-in for the Play services client base class that c0.a_2 extends under a shrunk name.
package g0;

import android.content.Context;

public abstract class i_2 {
    public final Context a;
    public final E0.d_2 callback;
    public final b connectionCallback;
    public final h_2 settings;

    protected i_2(Context context, E0.d_2 callback, b connectionCallback, h_2 settings) {
        this.a = context;
        this.callback = callback;
        this.connectionCallback = connectionCallback;
        this.settings = settings;
    }
}
