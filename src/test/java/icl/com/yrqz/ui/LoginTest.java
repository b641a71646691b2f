/*
 * Covers LoginActivity. It opens in SMS-code mode, tv_login_psd and tv_login_sms switch between
 * password and code, and each button refuses bad input with a toast before any request. A
 * successful login sets Constant.isLogin and stores the customer id and user name in preferences;
 * the password is saved in encoded form only for password logins. An unknown number gets a dialog
 * that leads to registration.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.utils.Utils;
import stubs.backend.BackendServer;

/** Password and SMS-code login, the mobile checks, unknown account → register, show/hide password, find password link. */
public class LoginTest extends AppTestBase {

    @Test
    public void passwordLoginWithShowHidePassword() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        click(a, R.id.tv_login_psd);
        EditText pwd = a.findViewById(R.id.et_pwd);
        // Each tap on the eye toggles the field between the visible and hidden password input
        // types.
        click(a, R.id.rl_eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        click(a, R.id.rl_eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        click(a, R.id.ll_find_pwd);
        assertEquals(LoginActFindPassword.class.getName(), nextName(a));
        // login() starts a fresh LoginActivity, so the toast and the next screen checked below
        // belong to it.
        a = login();
        assertEquals("登录成功", toast());
        assertEquals(MainActivity.class.getName(), nextName(a));
        // After login, MainActivity is asked for with tab 4.
        assertEquals(4, Constant.currentTab);
        assertEquals("1", Utils.getStringSP(a, "yrqz", "customerId", ""));
        assertEquals(MOBILE, Utils.getSP(a, "zidong", "userName", ""));
        assertEquals(PASSWORD, savedPassword(a, PASSWORD));
    }

    @Test
    public void smsLoginWithCountdown() throws Exception {
        String m = "13912345678";
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.et_mobile, m);
        settle();
        click(a, R.id.btn_get_code);
        waitToast("发送成功");
        TextView send = a.findViewById(R.id.btn_get_code);
        // The countdown text changes on main-looper ticks, so its first value is awaited.
        waitFor(() -> send.getText().toString().equals("59秒后重新发送"));
        assertFalse(send.isEnabled());
        // The toast is awaited because this one-digit code is refused by the backend, not by the
        // screen.
        type(a, R.id.et_code, "1");
        click(a, R.id.btn_ok);
        waitToast("短信验证码错误");
        click(a, R.id.tv_login_psd); // a password tried first, then the SMS code: no password saved
        type(a, R.id.et_pwd, "wrong123");
        click(a, R.id.btn_ok);
        waitToast("用户名或密码错误");
        click(a, R.id.tv_login_sms);
        type(a, R.id.et_code, BackendServer.lastSmsCode(m));
        click(a, R.id.btn_ok);
        waitFor(() -> Constant.isLogin);
        assertEquals("2", Utils.getStringSP(a, "yrqz", "customerId", ""));
        // Although a password was typed earlier, the SMS login saves none; customer id 2 marks the
        // second account.
        assertEquals("", Utils.getSP(a, "zidong", "userpsd", ""));
    }

    @Test
    public void refusesBadMobileAndPassword() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        int[] mobile = {R.id.et_mobile};
        refuses(a, R.id.btn_get_code, mobile, new String[]{"", "请输入您的手机号码"}, new String[]{"1380013800", "请输入正确的手机格式"});
        // With a valid number, the login button asks for the SMS code, which shows that the screen
        // starts in code mode.
        refuses(a, R.id.btn_ok, mobile, new String[]{"", "请输入您的手机号"}, new String[]{MOBILE, "请输入短信验证码"});
        click(a, R.id.tv_login_psd);
        // The mobile field still holds MOBILE, so only the empty password is refused.
        refuses(a, R.id.btn_ok, new int[]{R.id.et_pwd}, new String[]{"", "请输入登录密码"});
        settle();
        type(a, R.id.et_pwd, "wrong123");
        click(a, R.id.btn_ok);
        waitToast("用户名或密码错误");
        assertFalse(Constant.isLogin);
    }

    @Test
    public void unknownAccountOffersRegister() throws Exception {
        LoginActivity a = login("13600000000", PASSWORD);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_name) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您还未注册，请先注册", ((TextView) d.findViewById(R.id.tv_name)).getText().toString());
        // The dialog's cancel button, not its ok button, opens the register screen.
        d.findViewById(R.id.btn_cancel).performClick();
        assertEquals(RegisterActitity.class.getName(), nextName(a));
        assertFalse(Constant.isLogin);
    }
}
