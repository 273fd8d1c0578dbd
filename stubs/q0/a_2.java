// Stand-in for the helper that c0.a_2 calls under a shrunk name to ask for the installed
// version of a Play services module.
package q0;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    /** Installed module version, 0 when it is not installed (always the case on this device). */
    public static int a(Context context) {
        return 0;
    }
}
