/*
 * UI tests for the notices tab, opened by setting Constant.currentTab to 2 before MainActivity
 * starts. They check the latest title in the system and personal summary rows, the lists those
 * rows open, and one system message opened in WebPathHelper. Its HTML is read back from the
 * WebView shadow. When logged out, the personal row shows the empty text and opening it gives a
 * login toast.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;

/** The notices tab → system / personal message lists → a message's HTML in WebPathHelper. */
public class NoticesTest extends AppTestBase {

    /**
     * Uses the fully qualified android.app.Activity because this file does not import it.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the list the tab's row starts and waits for its rows. */
    static MessageActivity open(MainActivity m, int row) throws InterruptedException {
        click(m, row);
        // The intent from next(m) is expected to be the one sent by this click.
        MessageActivity l = start(MessageActivity.class, next(m));
        settle();
        return l;
    }

    @Test
    public void noticesListsAndDetail() throws Exception {
        login();
        Constant.currentTab = 2;
        MainActivity m = start(MainActivity.class);
        settle();
        assertEquals("新产品上线", text(m, R.id.tv_system_message));
        assertEquals("欢迎注册", text(m, R.id.tv_person_message));

        MessageActivity sys = open(m, R.id.ll_system_message);
        assertEquals("系统消息", text(sys, R.id.base_title));
        RecyclerView lv = sys.findViewById(R.id.lv_data);
        assertEquals(4, rows(lv));
        // The first row is found as the first child of the list's first child, the same layout
        // assumption as in MyTabTest.row.
        View first = ((ViewGroup) lv.getChildAt(0)).getChildAt(0);
        assertEquals("新产品上线", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // The detail opens from the rl_lookdetail view inside the row, not from a click on the row
        // itself.
        first.findViewById(R.id.rl_lookdetail).performClick();
        Intent detail = next(sys);
        WebPathHelper w = start(WebPathHelper.class, detail);
        assertEquals("通知详情", text(w, R.id.base_title));
        assertEquals("新产品上线", text(w, R.id.tv_titlecontent));
        // getLastLoadDataWithBaseURL().data is the HTML string passed to loadDataWithBaseURL,
        // compared character for character.
        assertEquals("<p>安居分期上线，最高可借20万。</p>",
                shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

        MessageActivity user = open(m, R.id.ll_person_message);
        assertEquals("个人消息", text(user, R.id.base_title));
        // The personal list of the default login holds a single message.
        assertEquals(1, rows(user.findViewById(R.id.lv_data)));
    }

    @Test
    public void loggedOutHasNoPersonalMessages() throws Exception {
        Constant.currentTab = 2;
        MainActivity m = start(MainActivity.class);
        settle();
        assertEquals("新产品上线", text(m, R.id.tv_system_message));
        assertEquals("暂无消息", text(m, R.id.tv_person_message));
        // The list activity is still started from the row's intent, so the refusal can only be
        // seen as the toast that follows.
        open(m, R.id.ll_person_message);
        waitToast("请先登录");
    }
}
