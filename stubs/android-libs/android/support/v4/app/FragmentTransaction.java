// Stand-in for the Android support library v4 FragmentTransaction: wraps the platform android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) {
        this.t = t;
    }

    public FragmentTransaction add(int containerId, Fragment f) {
        t.add(containerId, f);
        return this;
    }

    public FragmentTransaction add(int containerId, Fragment f, String tag) {
        t.add(containerId, f, tag);
        return this;
    }

    public FragmentTransaction show(Fragment f) {
        t.show(f);
        return this;
    }

    public FragmentTransaction hide(Fragment f) {
        t.hide(f);
        return this;
    }

    public int commit() {
        return t.commit();
    }
}
