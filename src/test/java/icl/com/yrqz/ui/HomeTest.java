/*
 * Checks the home tab of MainActivity as loaded from the backend: the banner gallery with its page
 * dots, the product list, the shortcut rows and the update check. Logged out, every tap leads to
 * LoginActivity; logged in, rows and shortcuts carry a product id or query type to their screens.
 * The version the backend reports decides whether the update dialog appears, so the test that
 * raises it restores it afterwards.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;

/** The home tab (banners, products, shortcuts, "more", update check). */
public class HomeTest extends AppTestBase {

    /**
     * Settling lets the banner, product and version requests finish before anything is asserted.
     */
    private static MainActivity home() throws InterruptedException {
        MainActivity m = start(MainActivity.class);
        settle();
        return m;
    }

    /**
     * The update dialog is told apart from other dialogs by its btn_ok view; null means it was
     * never shown.
     */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.btn_ok) != null) return d;
        return null;
    }

    /** A row of the list once it has been laid out (a frame later). */
    private static View row(ListView list, int i) {
        // Idling the looper for 50 ms lets the list lay out its rows, which getChildAt needs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return list.getChildAt(i);
    }

    /**
     * Returns the drawable resource the dot's background was created from, which tells the focused
     * dot from the rest.
     */
    private static int dot(ViewGroup dots, int i) {
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void loggedOutHomeShowsBannersAndProductsAndAsksForLogin() throws Exception {
        MainActivity m = home();
        ViewFlipper gallery = m.findViewById(R.id.adgallery);
        ViewGroup dots = m.findViewById(R.id.ll_smallcircle);
        assertEquals(3, gallery.getChildCount());
        assertEquals(3, dots.getChildCount());
        // Banner images arrive asynchronously, so the first one is awaited before the dots are
        // checked.
        waitFor(() -> ((ImageView) gallery.getChildAt(0)).getDrawable() != null);
        assertEquals(R.drawable.dot_focused, dot(dots, 0));
        gallery.setDisplayedChild(1); // the next page (Robolectric runs no flip timer)
        assertEquals(R.drawable.dot_normal, dot(dots, 0));
        assertEquals(R.drawable.dot_focused, dot(dots, 1));
        ListView list = m.findViewById(R.id.lv_data);
        assertEquals(5, list.getCount());
        assertEquals("闪电借", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1520人", ((TextView) row(list, 0).findViewById(R.id.tv_person_num)).getText().toString());
        assertNull("the app is up to date", updateDialog());
        // Logged out, a product row and each of the three shortcuts open LoginActivity instead of
        // their own screens.
        row(list, 0).performClick();
        assertEquals(LoginActivity.class.getName(), nextName(m));
        for (int id : new int[]{R.id.ll_ip, R.id.ll_mobile, R.id.ll_idcard}) {
            click(m, id);
            assertEquals(LoginActivity.class.getName(), nextName(m));
        }
        // More restarts MainActivity on tab 3 and finishes this one.
        click(m, R.id.ll_more);
        assertEquals(MainActivity.class.getName(), nextName(m));
        assertEquals(3, Constant.currentTab);
        assertTrue(m.isFinishing());
    }

    @Test
    public void loggedInHomeOpensDetailAndAttributionQueries() throws Exception {
        login();
        MainActivity m = home();
        // Right after login the screen opens on another tab, so the home tab is tapped first.
        click(m, R.id.tv_tab_home);
        settle();
        row(m.findViewById(R.id.lv_data), 1).performClick();
        Intent i = next(m);
        assertEquals(LoanDetail.class.getName(), i.getComponent().getClassName());
        assertEquals(102L, i.getLongExtra("productId", -1));
        int[] ids = {R.id.ll_ip, R.id.ll_mobile, R.id.ll_idcard};
        String[] types = {"ip_addredd", "telphone", "id_card"};
        for (int k = 0; k < 3; k++) {
            click(m, ids[k]);
            i = next(m);
            assertEquals(QueryQcellcore.class.getName(), i.getComponent().getClassName());
            assertEquals(types[k], i.getStringExtra("type"));
        }
    }

    @Test
    public void newerVersionOffersTheApkDownload() throws Exception {
        server.version("2.0");
        // The server is shared by the whole class, so the finally puts version 1.0 back for the
        // other tests.
        try {
            home();
            Dialog d = updateDialog();
            assertEquals("发现新版本是否更新？", ((TextView) d.findViewById(R.id.tv_name)).getText().toString());
            d.findViewById(R.id.btn_ok).performClick();
            // The install intent is started from the application once the download finishes, so it
            // is awaited rather than read at once.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new File(install.getData().getPath()).length() > 0);
        } finally {
            server.version("1.0");
        }
    }
}
