/*
 * Drives the find-password screen against the backend. One test resets a password through the
 * captcha image and an SMS code, then logs in with it; the other walks through the refusals of
 * both buttons in the order the screen checks them. BackendServer's lastCaptcha and lastSmsCode
 * read back the codes the backend issued, so they are called only after the request that creates
 * them.
 */
package icl.com.yrqz.ui;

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

/** Find password from the login screen (captcha image, SMS code, password rules) → the new password logs in. */
public class FindPasswordTest extends AppTestBase {
    /**
     * An account the backend knows, unlike 13600000000, which it answers as unknown.
     */
    private static final String M = "13912345678";

    @Test
    public void resetThenTheNewPasswordLogsIn() throws Exception {
        LoginActivity l = start(LoginActivity.class);
        click(l, R.id.ll_find_pwd);
        LoginActFindPassword a = start(LoginActFindPassword.class, next(l));
        settle();
        assertNotNull(((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable());
        type(a, R.id.et_mobile, M);
        // The settle above let the captcha image load, so lastCaptcha returns the code drawn in
        // it.
        type(a, R.id.et_imageCaptcha, BackendServer.lastCaptcha());
        click(a, R.id.btn_get_code);
        waitToast("验证码已发送至139****5678");
        Button send = a.findViewById(R.id.btn_get_code);
        // After the code goes out, the send button turns into a countdown and stays disabled while
        // it runs.
        waitFor(() -> send.getText().toString().endsWith("秒后重新发送"));
        assertFalse(send.isEnabled());
        type(a, R.id.et_mobileCaptcha, BackendServer.lastSmsCode(M));
        type(a, R.id.et_password, "new12345");
        type(a, R.id.et_password_sure, "new12345");
        click(a, R.id.btn_next);
        waitToast("密码重置成功，请使用新密码登录");
        assertTrue(a.isFinishing());
        login(M, "new12345");
        waitFor(() -> Constant.isLogin);
    }

    @Test
    public void refusals() throws Exception {
        LoginActFindPassword a = start(LoginActFindPassword.class);
        settle();
        refuses(a, R.id.btn_get_code, new int[]{R.id.et_mobile, R.id.et_imageCaptcha}, new String[]{"", "", "请输入您的手机号码"},
                new String[]{"139123", "", "请输入正确的手机格式"}, new String[]{"13600000000", "", "请输入图形验证码"});
        // The mobile field still holds 13600000000 from the last case, so this request reaches the
        // backend and is refused as an unknown account.
        type(a, R.id.et_imageCaptcha, BackendServer.lastCaptcha());
        click(a, R.id.btn_get_code);
        waitToast("帐号不存在");
        type(a, R.id.et_mobile, M);
        type(a, R.id.et_imageCaptcha, "abcd");
        click(a, R.id.btn_get_code);
        waitToast("图形验证码错误");
        // All-letter and all-digit passwords get the same toast, and the SMS code is checked only
        // once both passwords pass.
        refuses(a, R.id.btn_next, new int[]{R.id.et_mobile, R.id.et_password, R.id.et_password_sure, R.id.et_mobileCaptcha},
                new String[]{"", "", "", "", "请输入您的手机号码"},
                new String[]{"1391234567", "", "", "", "请输入11位的手机号码"},
                new String[]{"12912345678", "", "", "", "手机号码格式不正确"},
                new String[]{M, "", "", "", "请输入您的新密码"},
                new String[]{M, "ab12", "", "", "密码长度为6到16位"},
                new String[]{M, "abcdefgh", "", "", "密码必须由6到16位字母和数字组成"},
                new String[]{M, "12345678", "", "", "密码必须由6到16位字母和数字组成"},
                new String[]{M, "new12345", "", "", "请确认您的新密码"},
                new String[]{M, "new12345", "new54321", "", "请确认您两次输入的密码是否一致"},
                new String[]{M, "new12345", "new12345", "", "请输入验证码"});
    }
}
