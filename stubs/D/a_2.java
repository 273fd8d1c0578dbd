// Stand-in for the "no credential provider" error that SettingsActionListener creates under a
// shrunk name.
package D;

public final class a_2 extends Exception {
    public a_2() {
        super("No credential provider available");
    }
}
