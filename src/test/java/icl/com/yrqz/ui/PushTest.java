package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.jpush.JpushAlias;
import icl.com.yrqz.utils.Utils;

/** A23: MyReceiver turns a pushed custom message and a pushed notification into a notification; bad alias refused. */
public class PushTest extends AppTestBase {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String pushed(String action, String key, String text) {
        app().sendBroadcast(new Intent("cn.jpush.android.intent." + action).putExtra(key, text));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("淘米米", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pushedMessageAndNotificationShown() {
        assertEquals("您的借款申请已受理", pushed("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "您的借款申请已受理"));
        assertEquals("新产品上线啦", pushed("NOTIFICATION_RECEIVED", "cn.jpush.android.ALERT", "新产品上线啦"));
    }

    @Test
    public void malformedAliasRefused() {
        Constant.nowContext = app();
        JpushAlias.setAlias("bad alias");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("别名格式错误", toast());
        assertEquals(0, app().getSharedPreferences("yrqzsettag", 0).getAll().size());
    }
}
