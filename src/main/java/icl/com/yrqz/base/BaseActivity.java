package icl.com.yrqz.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import icl.com.yrqz.R;

/**
 * Base screen that joins AppManager on create and leaves it on destroy, and records itself as
 * Constant.nowContext on create and resume, which lets code without a context, such as error
 * toasts, reach the visible screen. It also offers helpers for a shared title bar and back button.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        Constant.nowContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume because returning from another screen must point nowContext back to
        // this one.
        Constant.nowContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    public void setTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.base_title);
        if (tv != null) tv.setText(title);
    }

    public void setBack() {
        View back = findViewById(R.id.base_back);
        if (back != null) back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void baseStartActivity(Context context, Class<?> cls, boolean finish) {
        startActivity(new Intent(context, cls));
        if (finish) finish();
    }
}
