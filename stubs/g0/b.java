// Stand-in for the connection callback type that c0.a_2 passes to its base class under a shrunk
// name.
package g0;

public interface b {
}
