/*
 * Activity that finishes immediately on creation, so it never shows content.
 */
package icl.com.yrqz.jpush;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
