/*
 * Tests registration started from the login screen. The image captcha and SMS code are read back
 * from the stub BackendServer. The code button must count down and be disabled. After registering,
 * the app must be logged in, on MainActivity with tab 4, and the new account must log in again. A
 * second test steps through each refusal of the code request and of the submit, including a wrong
 * captcha and a number that is already registered.
 */
package icl.com.yrqz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;

import icl.com.yrqz.AppTestBase;
import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import stubs.backend.BackendServer;

/** Register from the login screen (image captcha, SMS code, password rules) → logged in; the new account logs in. */
public class RegisterTest extends AppTestBase {
    /**
     * A number used only for registering here. Its masked form, 136****2222, appears in the
     * code-sent toast.
     */
    private static final String M = "13611112222";

    @Test
    public void registerThenTheAccountLogsIn() throws Exception {
        LoginActivity l = start(LoginActivity.class);
        click(l, R.id.tv_register);
        RegisterActitity a = start(RegisterActitity.class, next(l));
        settle();
        assertNotNull(((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable());
        type(a, R.id.et_mobile, M);
        // lastCaptcha is read after the captcha image has been checked as shown.
        type(a, R.id.et_imageCaptcha, BackendServer.lastCaptcha());
        click(a, R.id.btn_get_code);
        waitToast("验证码已发送至136****2222");
        Button send = a.findViewById(R.id.btn_get_code);
        // Once the countdown text ends with 秒后重新发送, the button must be disabled.
        waitFor(() -> send.getText().toString().endsWith("秒后重新发送"));
        assertFalse(send.isEnabled());
        type(a, R.id.et_mobileCaptcha, BackendServer.lastSmsCode(M));
        type(a, R.id.et_password, "reg12345");
        type(a, R.id.et_password_sure, "reg12345");
        click(a, R.id.btn_next);
        waitToast("注册成功");
        assertTrue(Constant.isLogin);
        assertEquals(MainActivity.class.getName(), nextName(a));
        assertEquals(4, Constant.currentTab);
        assertEquals("reg12345", savedPassword(a, "reg12345"));
        // Clearing the login flag makes the next login depend only on the new credentials.
        Constant.isLogin = false;
        login(M, "reg12345");
        waitFor(() -> Constant.isLogin);
    }

    @Test
    public void refusals() throws Exception {
        RegisterActitity a = start(RegisterActitity.class);
        settle();
        int[] code = {R.id.et_mobile, R.id.et_imageCaptcha};
        // Each row gives one value per listed field, with the expected toast last. For example, a
        // 7-digit mobile gives 请输入正确的手机格式.
        refuses(a, R.id.btn_get_code, code, new String[]{"", "", "请输入您的手机号码"},
                new String[]{"1361111", "", "请输入正确的手机格式"}, new String[]{M, "", "请输入图形验证码"});
        type(a, R.id.et_mobile, "13611113333");
        type(a, R.id.et_imageCaptcha, "abcd");
        click(a, R.id.btn_get_code);
        waitToast("图形验证码错误");
        // MOBILE is refused as already registered even with a valid captcha.
        type(a, R.id.et_mobile, MOBILE);
        type(a, R.id.et_imageCaptcha, BackendServer.lastCaptcha());
        click(a, R.id.btn_get_code);
        waitToast("该手机号已注册");
        // Submit checks run in order: mobile, then password, then confirmation, then SMS code. A
        // 10-digit number asks for 11 digits, a number starting with 12 is badly formed, "ab12" is
        // too short, and digits only are refused.
        refuses(a, R.id.btn_next, new int[]{R.id.et_mobile, R.id.et_password, R.id.et_password_sure, R.id.et_mobileCaptcha},
                new String[]{"", "", "", "", "请输入您的手机号码"},
                new String[]{"1361111222", "", "", "", "请输入11位的手机号码"},
                new String[]{"12611112222", "", "", "", "手机号码格式不正确"},
                new String[]{M, "", "", "", "请输入您的密码"},
                new String[]{M, "ab12", "", "", "密码长度为6到16位"},
                new String[]{M, "12345678", "", "", "密码必须由6到16位字母和数字组成"},
                new String[]{M, "reg12345", "", "", "请确认您的密码"},
                new String[]{M, "reg12345", "reg54321", "", "请确认您两次输入的密码是否一致"},
                new String[]{M, "reg12345", "reg12345", "", "请输入验证码"});
    }
}
