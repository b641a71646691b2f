/*
 * Tests the FAQ and disclaimer pages of the settings screen, the version check against the stub
 * server, and the suggestion form. assertPage, also used by MyTabTest, checks the title of a
 * WebPathHelper, then fetches the URL its WebView last loaded and requires status 200 and the
 * heading inside an h3 element.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;
import okhttp3.Request;
import okhttp3.Response;

/** Settings pages and version check, suggestions. */
public class SettingsTest extends AppTestBase {

    /** The web screen has the title and loads a page the backend serves with that heading. */
    static void assertPage(WebPathHelper w, String title, String heading) throws Exception {
        assertEquals(title, ((TextView) w.findViewById(R.id.base_title)).getText().toString());
        // The URL comes from the WebView shadow, and the page is then fetched with OkGo's OkHttp
        // client; the try block closes the response.
        String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
        try (Response r = OkGo.client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.body().string().contains("<h3>" + heading + "</h3>"));
        }
    }

    @Test
    public void faqAndDisclaimerPages() throws Exception {
        MySetting s = start(MySetting.class);
        click(s, R.id.ll_statement);
        assertPage(start(WebPathHelper.class, next(s)), "常见问题", "常见问题");
        click(s, R.id.ll_state);
        // The title 免责申明 and the heading 免责声明 differ by one character, which is why both are
        // passed separately.
        assertPage(start(WebPathHelper.class, next(s)), "免责申明", "免责声明");
    }

    @Test
    public void versionCheck() throws Exception {
        server.version("1.0");
        MySetting s = start(MySetting.class);
        // With server version 1.0, the screen shows v1.0, and tapping it reports that the app is
        // up to date.
        assertEquals("v1.0", ((TextView) s.findViewById(R.id.tv_versioncode)).getText().toString());
        click(s, R.id.tv_versioncode);
        waitToast("已是最新版本!");

        server.version("1.1");
        click(s, R.id.tv_versioncode);
        // A newer server version must bring up the update dialog. The test waits because it
        // appears only after some delay.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本是否更新？", ((TextView) d.findViewById(R.id.tv_name)).getText().toString());
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("正在后台下载新版本", toast());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Accepting the update must start a VIEW intent with the APK MIME type, pointing at a
        // downloaded file that is not empty.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertTrue(new File(apk.getPath()).length() > 0);
        // Sets the server back to 1.0, the version this test started from.
        server.version("1.0");
    }

    @Test
    public void suggestionRulesAndSubmit() throws Exception {
        login();
        MySuggest s = start(MySuggest.class);
        click(s, R.id.btn_next);
        assertEquals("请输入您的宝贵意见", toast());
        type(s, R.id.et_content, "页面很好用😀");
        click(s, R.id.btn_next);
        // Content containing an emoji is refused. Plain text then submits, and the screen must be
        // finishing.
        assertEquals("亲，不能输入表情哦！", toast());
        type(s, R.id.et_content, "希望增加更多产品");
        click(s, R.id.btn_next);
        waitToast("提交成功，感谢您的宝贵意见");
        assertTrue(s.isFinishing());
    }
}
