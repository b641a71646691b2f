/*
 * Logs in, logs out from MySetting and follows the app back to home. Logout clears
 * Constant.isLogin and the saved user name and starts LoginActivity. Going back from there, and a
 * fresh StartActivity, both open MainActivity on tab 1.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.utils.Utils;

/** Logout from MySetting → LoginActivity with the account forgotten; back from there → home; the launcher lands on home. */
public class LogoutTest extends AppTestBase {

    @Test
    public void logoutForgetsTheAccount() throws Exception {
        login();
        MySetting s = start(MySetting.class);
        // On the settings screen, btn_next is the logout button.
        click(s, R.id.btn_next);
        waitToast("退出成功");
        assertFalse(Constant.isLogin);
        assertEquals("", Utils.getSP(s, "zidong", "userName", ""));
        Intent i = next(s);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        LoginActivity l = start(LoginActivity.class, i);
        // onKeyDown is called directly with a back key press.
        l.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), nextName(l));
        assertEquals(1, Constant.currentTab);
        assertFalse(Constant.isOut);
        // StartActivity keeps the tab at 1 when it forwards to MainActivity.
        StartActivity st = start(StartActivity.class);
        assertEquals(MainActivity.class.getName(), nextName(st));
        assertEquals(1, Constant.currentTab);
    }
}
