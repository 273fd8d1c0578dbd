// Stand-in for the callback object that c0.a_2 passes to its base class under a shrunk name.
package E0;

public class d_2 {
}
