/*
 * Drives the app rather than checking it. It starts BackendServer, installs a keystore provider,
 * sends HTTP and HTTPS through the server by proxy properties, launches StartActivity and applies
 * the steps given in app.steps one by one. After the launch and after each step, follow() settles
 * the main looper, follows activities started and finished through a back stack, and prints the
 * screen's class, any new toast and its visible texts. find() and follow() share the current
 * activity, the last toast printed and the back stack.
 */
package icl.com.yrqz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.device.AndroidKeyStoreProvider;

/**
 * Starts the backend stand-in and the app's launcher on Robolectric, then does the steps given in
 * -Dapp.steps ("click:id;type:id=text;wait" separated by ';', ids as in R.id), printing each screen
 * it lands on (and a new toast): mvn -B test -Dtest=AppRun -Dapp.steps=...
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private Activity screen;
    /**
     * The last toast printed, so the same toast is not reported twice.
     */
    private android.widget.Toast toast;
    /**
     * Activities beneath the current one, popped when it finishes.
     */
    private final java.util.ArrayDeque<Activity> back = new java.util.ArrayDeque<>();

    @Test
    public void run() throws Exception {
        // backend.port picks the port; the default 0 lets the server choose a free one.
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
        AndroidKeyStoreProvider.install(); // the device's keystore, which Robolectric lacks
        // The JVM's standard proxy properties, so the app's HTTP and HTTPS connections reach
        // BackendServer.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        screen = Robolectric.buildActivity(icl.com.yrqz.ui.StartActivity.class).setup().get();
        follow();
        for (String step : System.getProperty("app.steps", "").split(";")) {
            step = step.trim();
            // An empty app.steps splits into one empty step, which is skipped.
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            // Splits at the first colon only: "type:name=Ada" gives the view id "name" and the
            // text "Ada". Any other verb, such as "wait", only runs follow() again.
            String[] p = step.split(":", 2);
            if (p[0].equals("click")) find(p[1]).performClick();
            else if (p[0].equals("type")) ((EditText) find(p[1].split("=", 2)[0])).setText(p[1].split("=", 2)[1]);
            follow();
        }
        server.stop();
    }

    private View find(String id) throws Exception {
        // The id name is looked up by reflection on R.id, so an unknown name throws
        // NoSuchFieldException.
        View v = screen.getWindow().getDecorView().findViewById(R.id.class.getField(id).getInt(null));
        if (v == null) throw new IllegalArgumentException("no view " + id + " on " + screen.getClass().getSimpleName());
        return v;
    }

    /** Lets requests finish, moves to the screen the app started (or back when it closed), and prints it. */
    private void follow() throws Exception {
        // Each round sleeps 20 ms, then idles the looper. The counter resets whenever the screen
        // changes, so this ends only after 100 quiet rounds in a row.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // A finishing screen is not pushed, so it is never returned to.
                if (!screen.isFinishing()) back.push(screen);
                // Built with the started intent, so its extras reach the new activity.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                i = 0;
            } else if (screen.isFinishing() && !back.isEmpty()) {
                screen = back.pop();
                i = 0;
            }
        }
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        android.widget.Toast latest = ShadowToast.getLatestToast();
        // A toast is printed only when the latest differs from the one printed last time.
        System.out.println("screen " + screen.getClass().getName() + (latest == null || latest == toast
                ? "" : " toast: " + ShadowToast.getTextOfLatestToast()) + "\n  " + texts);
        toast = latest;
    }

    private static void collect(View v, StringBuilder out) {
        // Invisible and gone views are skipped along with their children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Covers any TextView subclass, such as buttons and edit fields, whose text is not empty.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
