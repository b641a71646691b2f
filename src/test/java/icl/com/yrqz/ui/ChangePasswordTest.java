/*
 * Logs in with a second account and follows the settings screen's intent to the change-password
 * screen. It checks that screen's local refusals and a wrong old password, then changes the
 * password and logs in again with the new one.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.utils.Utils;

/** Change password from MySetting: rules, wrong old password refused, then the new password logs in. */
public class ChangePasswordTest extends AppTestBase {

    @Test
    public void changeThenTheNewPasswordLogsIn() throws Exception {
        String m = "13912345678", old = "test1234";
        login(m, old);
        waitFor(() -> Constant.isLogin);
        MySetting s = start(MySetting.class);
        click(s, R.id.ll_password);
        SettingChangePassword a = start(SettingChangePassword.class, next(s));
        settle();
        // Every case retypes all three fields, so the last case leaves the new password field at
        // new12345 for the steps below.
        refuses(a, R.id.btn_next, new int[]{R.id.et_old_password, R.id.et_password, R.id.et_password_sure},
                new String[]{"", "", "", "请输入您的旧密码"},
                new String[]{old, "", "", "请输入您的新密码"},
                new String[]{old, "ab12", "", "密码长度为6到16位"},
                new String[]{old, "abcdefgh", "", "密码必须由6到16位字母和数字组成"},
                new String[]{old, "new12345", "", "请确认您的新密码"},
                new String[]{old, "new12345", "new54321", "请确认您两次输入的密码是否一致"});
        type(a, R.id.et_old_password, "wrong123");
        type(a, R.id.et_password_sure, "new12345");
        click(a, R.id.btn_next);
        waitToast("原密码错误");
        type(a, R.id.et_old_password, old);
        click(a, R.id.btn_next);
        waitToast("密码修改成功");
        assertTrue(a.isFinishing());
        // savedPassword also asserts that the raw stored value does not hold new12345 as typed.
        assertEquals("new12345", savedPassword(a, "new12345"));
        // Clearing the flag makes the next waitFor prove the new login rather than the first one.
        Constant.isLogin = false;
        login(m, "new12345");
        waitFor(() -> Constant.isLogin);
    }
}
