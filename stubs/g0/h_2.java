// Stand-in for the client settings object that c0.a_2 passes to its base class under a shrunk
// name.
package g0;

public class h_2 {
}
