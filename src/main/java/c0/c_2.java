package c0;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * Both kinds order Scope objects by compareTo on their scope URI. c is the shared kind-0 instance.
 */
public final class c_2 implements Comparator {
    public static final c_2 c = new c_2(0);

    public final int b;

    public c_2(int kind) {
        b = kind;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (b) {
            case 0:
                Scope scope1 = (Scope) o1;
                Scope scope2 = (Scope) o2;
                return scope1.getScopeUri().compareTo(scope2.getScopeUri());
            default:
                Scope scope3 = (Scope) o1;
                Scope scope4 = (Scope) o2;
                return scope3.getScopeUri().compareTo(scope4.getScopeUri());
        }
    }
}
