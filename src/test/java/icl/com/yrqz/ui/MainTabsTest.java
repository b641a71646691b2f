/*
 * Checks which fragment MainActivity shows: the one picked by Constant.currentTab at start, the
 * one picked by a tab tap, and the same one after recreation. The my tab sends a logged-out user
 * to LoginActivity. A logged-in start opens that tab directly and records the push alias result
 * under the current user's key in the yrqzsettag preferences.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.fragment.FragmentHome;
import icl.com.yrqz.fragment.FragmentLoan;
import icl.com.yrqz.fragment.FragmentMsg;
import icl.com.yrqz.fragment.FragmentMy;
import icl.com.yrqz.utils.Utils;

/** The tab shown by Constant.currentTab and by tapping; "my" asks for login first; the push alias set for the user logged in. */
public class MainTabsTest extends AppTestBase {

    /**
     * Settles first so tab changes are committed, then returns the class of the first visible
     * fragment, or null if all are hidden.
     */
    private static Class<?> shown(MainActivity a) throws InterruptedException {
        settle();
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) if (!f.isHidden()) return f.getClass();
        return null;
    }

    @Test
    public void tabsByCurrentTabAndByTapping() throws Exception {
        Constant.currentTab = 3;
        MainActivity a = start(MainActivity.class);
        assertEquals(FragmentLoan.class, shown(a));
        click(a, R.id.tv_tab_msg);
        assertEquals(FragmentMsg.class, shown(a));
        assertEquals(2, Constant.currentTab);
        click(a, R.id.tv_tab_home);
        assertEquals(FragmentHome.class, shown(a));
        // Logged out, the my tab opens login and leaves home showing.
        click(a, R.id.tv_tab_my);
        assertEquals(LoginActivity.class.getName(), nextName(a));
        assertEquals(FragmentHome.class, shown(a));
    }

    @Test
    public void recreatedScreenKeepsOneFragmentPerTab() throws Exception {
        Constant.currentTab = 3;
        // Built directly instead of through start, so closeScreens does not destroy it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(c.get(), R.id.tv_tab_msg);
        shown(c.get());
        c.recreate(); // e.g. on rotation: the system restores the two tab pages
        assertEquals(FragmentMsg.class, shown(c.get()));
        int visible = 0;
        for (android.app.Fragment f : c.get().getFragmentManager().getFragments()) if (!f.isHidden()) visible++;
        // Only the loan and message tabs were shown, so two fragments exist and only the message
        // one is visible; none was added twice.
        assertEquals(2, c.get().getFragmentManager().getFragments().size());
        assertEquals(1, visible);
    }

    @Test
    public void loggedInShowsMyTabAndSetsPushAliasPerUser() throws Exception {
        login();
        MainActivity a = start(MainActivity.class);
        assertEquals(FragmentMy.class, shown(a));
        // tag1 matches customer id 1 of the first account.
        assertEquals("success", Utils.getSP(a, "yrqzsettag", "tag1", ""));
        Constant.isLogin = false;
        login("13912345678", "test1234");
        waitFor(() -> Constant.isLogin);
        a = start(MainActivity.class);
        shown(a);
        assertEquals("success", Utils.getSP(a, "yrqzsettag", "tag2", ""));
        // Logging in as customer 2 sets tag2 and clears tag1.
        assertEquals("", Utils.getSP(a, "yrqzsettag", "tag1", ""));
    }
}
