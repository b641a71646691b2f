/*
 * Each test launches StartActivity through the AppTestBase helpers and checks three results: the
 * class name of the activity it started, the shared Constant.currentTab value, and whether it is
 * finishing. The tests with a saved account poll with waitFor before checking. The first test
 * checks right after start.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.utils.Utils;

/** The launcher opens home without a saved account, logs a saved one in, and forgets a refused one. */
public class StartTest extends AppTestBase {

    @Test
    public void noSavedAccountLandsOnHome() {
        StartActivity a = start(StartActivity.class);
        assertEquals(MainActivity.class.getName(), nextName(a));
        assertEquals(1, Constant.currentTab);
        assertTrue(a.isFinishing());
    }

    @Test
    public void savedAccountLogsInToMyTab() throws Exception {
        login();
        StartActivity a = start(StartActivity.class);
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), nextName(a));
        assertEquals(4, Constant.currentTab);
    }

    @Test
    public void keyRequestFailingLandsOnHome() throws Exception {
        login();
        StartActivity[] a = new StartActivity[1];
        // A one-element array lets the lambda assign the activity, because a captured local must
        // be effectively final.
        offline(() -> a[0] = start(StartActivity.class));
        // This is checked without waitFor, so the failed key request must already have finished
        // the activity when offline returns.
        assertTrue(a[0].isFinishing());
        assertEquals(MainActivity.class.getName(), nextName(a[0]));
        assertEquals(1, Constant.currentTab);
    }

    @Test
    public void refusedLoginForgetsTheAccount() throws Exception {
        // This first launch only supplies a Context for writing the saved account before the
        // launch under test.
        StartActivity first = start(StartActivity.class);
        Utils.saveSP(first, "zidong", "userName", MOBILE);
        Utils.saveSecretSP(first, "zidong", "userpsd", "wrong999");
        StartActivity a = start(StartActivity.class);
        waitFor(a::isFinishing);
        assertEquals(1, Constant.currentTab);
        assertEquals("", Utils.getSP(a, "zidong", "userName", ""));
    }
}
