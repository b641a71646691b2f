/*
 * Tests push handling. A custom message broadcast and a notification broadcast are sent to the
 * application, the main looper is idled, and the notifications then held by the
 * NotificationManager shadow are checked, each one titled 淘米米. A second test passes the alias "bad
 * alias" to JpushAlias.setAlias and expects a format toast and an empty yrqzsettag preferences
 * file.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.jpush.JpushAlias;
import icl.com.yrqz.utils.Utils;

/** MyReceiver turns a pushed custom message and a pushed notification into a notification; bad alias refused. */
public class PushTest extends AppTestBase {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The notifications shown once the push is handled. */
    static List<Notification> pushed(Intent push) {
        app().sendBroadcast(push);
        // Idling the main looper lets the broadcast be handled before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds every notification posted so far, not only those for this push, which is
        // why the second call expects 2.
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    static String text(Notification n) {
        // Fails unless the title is 淘米米, and returns the body text for the caller to check.
        assertEquals("淘米米", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pushedMessageAndNotificationShown() {
        List<Notification> shown = pushed(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "您的借款申请已受理"));
        assertEquals(1, shown.size());
        assertEquals("您的借款申请已受理", text(shown.get(0)));
        // the push service has shown its notification (id 7) before it tells the app: still one for that push
        app().getSystemService(NotificationManager.class).notify(7, new Notification());
        shown = pushed(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.ALERT", "新产品上线啦").putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        // The total is two: one from the custom message and one under id 7, whose content must now
        // be the alert, so no third notification is added for this push.
        assertEquals(2, shown.size());
        assertEquals("新产品上线啦", text(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(7)));
    }

    @Test
    public void malformedAliasRefused() {
        // Constant.nowContext is set to the application before setAlias is called.
        Constant.nowContext = app();
        JpushAlias.setAlias("bad alias");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("别名格式错误", toast());
        // A refused alias must leave nothing stored in yrqzsettag.
        assertEquals(0, app().getSharedPreferences("yrqzsettag", Context.MODE_PRIVATE).getAll().size());
    }
}
