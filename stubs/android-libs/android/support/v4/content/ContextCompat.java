// Stand-in for the Android support library v4 ContextCompat: the platform Context calls.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        // Unlike the library, no fallback below API 23.
        return context.getColor(id);
    }
}
