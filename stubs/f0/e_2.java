// Stand-in for the Play services availability checker that c0.a_2 calls under a shrunk name.
package f0;

import android.content.Context;

public class e_2 {
    /** Status returned when Play services is not installed. */
    public static final int SERVICE_MISSING = 1;

    /** Availability status for the given minimum version: 0 means available. */
    public int b(Context context, int minVersion) {
        // This device has no Play services.
        return SERVICE_MISSING;
    }

    /** A way to resolve the given status, or null when there is none. */
    public Object a(Context context, int status, Object unused) {
        return null;
    }
}
