/*
 * Screen showing the invite URL passed as the wapRegisterUrl extra. One button copies that URL to
 * the clipboard and confirms with a toast, and another opens MyInvitationRecord.
 */
package icl.com.yrqz.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import icl.com.yrqz.R;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.utils.ShowToast;

/** 邀请好友：显示邀请链接，可复制，查看邀请记录 */
public class MyInvitation extends BaseActivity implements View.OnClickListener {
    private String wapRegisterUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_invitation);
        setTitle("邀请好友");
        setBack();
        // May be null when the starting intent lacks this extra.
        wapRegisterUrl = getIntent().getStringExtra("wapRegisterUrl");
        ((TextView) findViewById(R.id.tv_url)).setText(wapRegisterUrl);
        findViewById(R.id.btn_copy).setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy:
                // Copies the same string shown on screen, which was read once in onCreate.
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("邀请链接", wapRegisterUrl));
                ShowToast.showTips("邀请链接已复制", this);
                break;
            case R.id.btn_record:
                // Opens the record list on top, so this screen stays in the back stack.
                startActivity(new Intent(this, MyInvitationRecord.class));
                break;
        }
    }
}
