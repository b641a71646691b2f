// Stand-in for the Android support library v4 NotificationCompat: builds on android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder b;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            // On O and later this creates a "default" channel; the library's Builder(Context)
            // creates none and sets no channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel("default", "default", NotificationManager.IMPORTANCE_DEFAULT));
                b = new Notification.Builder(context, "default");
            } else {
                b = new Notification.Builder(context);
            }
        }

        public Builder setSmallIcon(int icon) {
            b.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            b.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            b.setContentText(text);
            return this;
        }

        public Notification build() {
            return b.build();
        }
    }
}
