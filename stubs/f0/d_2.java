// Stand-in for the holder of the shared Play services availability checker that c0.a_2 reads
// under a shrunk name.
package f0;

public final class d_2 {
    public static final e_2 c = new e_2();

    private d_2() {
    }
}
