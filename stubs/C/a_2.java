// Stand-in for the clear-credential-state request that SettingsActionListener builds under a
// shrunk name.
package C;

public final class a_2 {
    public a_2() {
    }
}
