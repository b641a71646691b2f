package icl.com.yrqz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import icl.com.yrqz.base.Constant;
import icl.com.yrqz.ui.LoginActivity;
import icl.com.yrqz.utils.Utils;
import stubs.backend.BackendServer;
import stubs.device.AndroidKeyStoreProvider;

/** The app's screens on Robolectric against the backend stand-in, reached through the JVM's proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String MOBILE = "13800138000", PASSWORD = "abc12345";
    protected static BackendServer server;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(0);
        AndroidKeyStoreProvider.install();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetConstants() throws Exception {
        // Glide outlives a test; its unfinished loads then wait on main-looper messages that are gone
        java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        java.lang.reflect.Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        // Clears the retriever's cached manager so the next test does not get one tied to the
        // torn-down Glide.
        manager.set(RequestManagerRetriever.get(), null);
        // Static app state lives for the whole JVM; each test starts from these defaults.
        Constant.isLogin = false;
        Constant.isOut = false;
        Constant.isClick = false;
        Constant.currentTab = 1;
        Constant.id = 0L;
    }

    protected interface Cond {
        boolean ok();
    }

    /** Lets the main looper run the HTTP callbacks until the condition holds (bounded). */
    protected static void waitFor(Cond c) throws InterruptedException {
        // Bounded at 1000 rounds of 10 ms, about 10 s; the final check turns a timeout into a
        // failure.
        for (int i = 0; i < 1000 && !c.ok(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", c.ok());
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** Takes the step with the network down (the proxy at a closed port), then waits for its requests to fail. */
    protected static void offline(Step step) throws Exception {
        // Requests already running finish online first.
        settle();
        // Only the HTTPS proxy is moved to port 1, so only HTTPS requests fail.
        System.setProperty("https.proxyPort", "1");
        OkGo.client.connectionPool().evictAll();
        try {
            step.run();
            settle();
        } finally {
            // Restored even if the step throws, so later tests are online.
            System.setProperty("https.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Waits until no request is running and the main looper has run its callbacks. */
    protected static void settle() throws InterruptedException {
        waitFor(() -> {
            // Idles inside the condition: a callback may start a new request, so the state is
            // checked again after every idle.
            shadowOf(Looper.getMainLooper()).idle();
            // Both must hold at once: no running call and nothing left on the main looper.
            return OkGo.client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(c, intent).setup();
        // Recorded so closeScreens can close it; screens the app opens by itself are not in this
        // list.
        screens.add(screen);
        return screen.get();
    }

    /** Closes the screens the test opened: a countdown's timer thread would else post into the next test. */
    @After
    public void closeScreens() {
        // Runs the lifecycle in order: pause, stop, destroy.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Each case: the texts typed into fields (in order), then the toast the button must show at once. */
    protected static void refuses(Activity a, int button, int[] fields, String[]... cases) {
        for (String[] c : cases) {
            // Each case holds fields.length texts followed by the expected toast.
            for (int i = 0; i < fields.length; i++) type(a, fields[i], c[i]);
            // Without the reset, a toast from an earlier case could match.
            ShadowToast.reset();
            click(a, button);
            // If no toast was shown, the comparison is with null and fails; the message lists the
            // case.
            assertTrue(String.join("|", c) + " -> " + toast(), c[fields.length].equals(toast()));
        }
    }

    /** Waits for the toast the last action shows. */
    protected static void waitToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(toast()));
    }

    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static String nextName(Activity a) {
        Intent i = next(a);
        // Null when nothing was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    protected static int rows(RecyclerView r) {
        // 0 when nothing is laid out; otherwise the children of the first child.
        return r.getChildCount() == 0 ? 0 : ((ViewGroup) r.getChildAt(0)).getChildCount();
    }

    /** The auto-login password saved: not in the preferences as it is typed, read back through the app's key. */
    protected static String savedPassword(Context c, String typed) {
        String raw = Utils.getSP(c, "zidong", "userpsd", "");
        // The stored value must not contain the typed password.
        assertFalse(raw, raw.contains(typed));
        return Utils.getSecretSP(c, "zidong", "userpsd", "");
    }

    /** A real password login through LoginActivity. */
    protected static LoginActivity login(String mobile, String password) throws InterruptedException {
        // Does not wait for the result, so callers can check a refusal toast.
        LoginActivity a = start(LoginActivity.class);
        click(a, R.id.tv_login_psd);
        type(a, R.id.et_mobile, mobile);
        type(a, R.id.et_pwd, password);
        // Requests started while the form opened finish before the login request.
        settle();
        click(a, R.id.btn_ok);
        return a;
    }

    protected static LoginActivity login() throws InterruptedException {
        LoginActivity a = login(MOBILE, PASSWORD);
        waitFor(() -> Constant.isLogin);
        return a;
    }
}
