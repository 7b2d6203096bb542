// Stand-in for the vendor status bar service (not in AOSP). The host registers no such service, so
// Context.getSystemService returns null for it, and this host has no status bar to change.
package android.app;

public class SemStatusBarManager {
    public void disable(int what) {
    }
}
