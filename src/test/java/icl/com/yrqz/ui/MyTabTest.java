/*
 * UI tests for the fourth tab of MainActivity. They log in, set the shared Constant.currentTab to
 * 4, start MainActivity and check the account texts, the screen each entry starts, the points
 * list, the invitation link and its clipboard copy, and record lists that grow page by page. The
 * static helpers read a TextView by id, read a text from one list row, and make a drag gesture on
 * a refresh layout. Every test combines these helpers with the inherited AppTestBase helpers.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;

/** The "my" tab and its entries, points records, invitation link and paged records. */
public class MyTabTest extends AppTestBase {

    /**
     * Both the cast and getText act on the looked-up view, so a wrong id gives a
     * NullPointerException and a view of another type gives a ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String row(RecyclerView lv, int i, int id) {
        // Reads from the i-th child of the list's first child, so this assumes the rows sit inside
        // one container that is the RecyclerView's first attached child. The index i counts only
        // attached children.
        return ((TextView) ((ViewGroup) lv.getChildAt(0)).getChildAt(i).findViewById(id)).getText().toString();
    }

    /** A finger drag on the refresh layout: down = pull down (refresh), else pull up (load more). */
    static void pull(View v, boolean down) throws InterruptedException {
        // The same uptime is used as both down time and event time for all three events, so the
        // gesture takes no time at all.
        long t = SystemClock.uptimeMillis();
        // y0 is half the view's height, and y1 is 150 px below it for a pull down or 150 px above
        // it for a pull up. For example, a 400 px view gives y0 = 200 and y1 = 350 or 50.
        float y0 = v.getHeight() / 2f, y1 = y0 + (down ? 150 : -150);
        // Each pair holds an action and a position flag: 0 uses y0 and 1 uses y1. The finger lands
        // at y0, moves to y1 and lifts at y1, always at x = 100.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1] == 0 ? y0 : y1, 0));
        settle();
    }

    static MainActivity myTab() throws InterruptedException {
        login();
        // Set before start, because it is a shared static rather than an intent extra, and
        // MainActivity is expected to open on tab 4.
        Constant.currentTab = 4;
        MainActivity m = start(MainActivity.class);
        settle();
        return m;
    }

    @Test
    public void myTabShowsAccountAndOpensEveryEntry() throws Exception {
        MainActivity m = myTab();
        assertEquals("欢迎您，138****8000", text(m, R.id.tv_mobile));
        assertEquals(" 当前积分 120分", text(m, R.id.tv_integral));
        // ids and screens are parallel arrays of six. Clicking the i-th view must start the i-th
        // class, compared by class name.
        int[] ids = {R.id.iv_head, R.id.ll_query, R.id.ll_apply, R.id.ll_suggest, R.id.ll_setting, R.id.tv_integral};
        Class<?>[] screens = {MyPersonInfo.class, QueryActivity.class, MyApplications.class, MySuggest.class, MySetting.class,
                MyIntegral.class};
        for (int i = 0; i < ids.length; i++) {
            click(m, ids[i]);
            assertEquals(screens[i].getName(), nextName(m));
        }
        // The about entry is checked apart from the others because its started intent is opened as
        // WebPathHelper, and its title and page heading are then checked by
        // SettingsTest.assertPage.
        click(m, R.id.ll_aboutus);
        Intent about = next(m);
        SettingsTest.assertPage(start(WebPathHelper.class, about), "关于我们", "关于我们");
    }

    @Test
    public void pointsRecords() throws Exception {
        MainActivity m = myTab();
        click(m, R.id.tv_integral);
        MyIntegral p = start(MyIntegral.class, next(m));
        settle();
        assertEquals("当前积分 120分", text(p, R.id.tv_integral));
        RecyclerView lv = p.findViewById(R.id.lv_data);
        // Three records are expected. The first is a deduction of 30 points and the second a gain
        // of 50.
        assertEquals(3, rows(lv));
        assertEquals("积分兑换", row(lv, 0, R.id.tv_title));
        assertEquals("-30分", row(lv, 0, R.id.tv_integralchange));
        assertEquals("+50分", row(lv, 1, R.id.tv_integralchange));
    }

    @Test
    public void loadMoreFailingOnTheNetworkSkipsNoPage() throws Exception {
        login("13912345678", "test1234"); // 11 messages, applications and points records: two pages each
        waitFor(() -> Constant.isLogin);
        Intent messages = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("type", "USER_MESSAGE");
        // The same paging check runs over three list screens that share the lv_data and
        // refreshLayout ids.
        Activity[] lists = {start(MessageActivity.class, messages), start(MyApplications.class), start(MyIntegral.class)};
        for (Activity a : lists) {
            settle();
            RecyclerView lv = a.findViewById(R.id.lv_data);
            View layout = a.findViewById(R.id.refreshLayout);
            assertEquals(10, rows(lv));
            // Scrolling to the end first puts the list in the state where a pull up asks for the
            // next page.
            lv.scrollTo(0, 10000);
            // The offline pull up must leave 10 rows. The online pull after it must then add
            // exactly the one remaining record (10 + 1 = 11), which shows the failed request did
            // not skip a page.
            offline(() -> pull(layout, false));
            assertEquals(10, rows(lv));
            lv.scrollTo(0, 10000);
            pull(layout, false);
            // The screen's simple name is the assertion message, so a failure names the list that
            // broke.
            assertEquals(a.getClass().getSimpleName(), 11, rows(lv));
        }
    }

    @Test
    public void invitationLinkAndRecordsPaged() throws Exception {
        MainActivity m = myTab();
        click(m, R.id.ll_invitation);
        MyInvitation inv = start(MyInvitation.class, next(m));
        String url = "https://www.app-host.example/wap/register?recommend=13800138000";
        assertEquals(url, text(inv, R.id.tv_url));
        click(inv, R.id.btn_copy);
        ClipboardManager cm = inv.getSystemService(ClipboardManager.class);
        // The copy button must put the shown URL as the text of the first item of the primary
        // clip, and it must also show a toast.
        assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请链接已复制", toast());

        click(inv, R.id.btn_record);
        MyInvitationRecord r = start(MyInvitationRecord.class, next(inv));
        settle();
        RecyclerView lv = r.findViewById(R.id.lv_data);
        View layout = r.findViewById(R.id.refreshLayout);
        // The first page holds 10 rows, starting with the masked mobile ending in 0011.
        assertEquals(10, rows(lv));
        assertEquals("137****0011", row(lv, 0, R.id.tv_mobile));
        lv.scrollTo(0, 10000);
        pull(layout, false);
        // One pull up adds the 11th and last record, ending in 0001.
        assertEquals(11, rows(lv));
        assertEquals("137****0001", row(lv, 10, R.id.tv_mobile));
        lv.scrollTo(0, 10000);
        pull(layout, false);
        // A further pull up with nothing left must keep 11 rows.
        assertEquals(11, rows(lv));
        lv.scrollTo(0, 0);
        // Pulling down from the top must reload only the first page, so the list drops back to 10
        // rows.
        pull(layout, true);
        assertEquals(10, rows(lv));
    }
}
