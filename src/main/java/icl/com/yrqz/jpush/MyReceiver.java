/*
 * Handles JPush broadcasts by switching on their action string. Custom messages are turned into a
 * local notification, received notifications are rebuilt under their own id, and opened
 * notifications have their JSON extras parsed. Registration, rich-push and connection events are
 * only logged, as is any other action.
 */
package icl.com.yrqz.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;

import icl.com.yrqz.R;

import java.util.HashMap;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            NotificationManager manage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("淘米米")
                    .setContentText(bundle.getString("cn.jpush.android.MESSAGE") + "")
                    .build();
            // The cast keeps only the low 32 bits of the millisecond clock, so messages arriving
            // in different milliseconds get distinct ids and do not replace each other.
            manage.notify((int) System.currentTimeMillis(), notification);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // Bundle.getInt yields 0 when the id extra is absent.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            String alert = bundle.getString("cn.jpush.android.ALERT");
            NotificationManager manage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("淘米米")
                    .setContentText(alert + "")
                    .build();
            // 推送服务已用此 ID 显示了通知，用同一 ID 替换它而不是再显示一条
            manage.notify(notifactionId, notification);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            HashMap map = new HashMap();
            Gson gson = new Gson();
            // The extras JSON is read into a raw HashMap; Gson returns null for null or empty
            // extras, which is why the next check tests map first.
            map = gson.fromJson(extras, map.getClass());
            if (map != null && map.get("id") != null && !"".equals(map.get("id"))) {

            }
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the connection extra is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }


}
