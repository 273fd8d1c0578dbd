/*
 * Computes a status code once and caches it in the static field k, which all instances share. c()
 * runs the check only while k is 1 and afterwards returns the cached value.
 */
package c0;

import android.content.Context;

import f0.e_2;

import g0.h_2;
import g0.i_2;

public final class a_2 extends i_2 {
    // 1 means the availability has not been checked yet
    public static int k;

    static {
        k = 1;
    }

    public final synchronized int c() {
        if (k == 1) {
            Context context = a;
            e_2 availability = f0.d_2.c;
            // A status of 0 gives 4. Otherwise the result is 2 when a resolution object is
            // returned or q0.a_2.a returns 0, and 3 if neither holds.
            int status = availability.b(context, 12451000);
            if (status == 0) {
                k = 4;
            } else {
                Object resolution = availability.a(context, status, null);
                if (resolution != null || q0.a_2.a(context) == 0) {
                    k = 2;
                } else {
                    k = 3;
                }
            }
        }
        return k;
    }

    public a_2(Context context, E0.d_2 javaCallback, g0.b cb, h_2 fields) {
        super(context, javaCallback, cb, fields);
    }
}
