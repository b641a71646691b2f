/*
 * Registers an account in three exchanges with the server. The password length bounds and an image
 * captcha are fetched on creation. A texted code is requested with the mobile number and the
 * captcha text. The register post carries the mobile number, the texted code and the password as
 * returned by Encryption. Every reply goes through handleResponse, which branches on a label
 * string; a successful registration stores the login bean, the mobile number and the customer id,
 * sets the login flags in Constant and opens MainActivity on tab 4.
 */
package icl.com.yrqz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.OkGo;

import icl.com.yrqz.R;
import icl.com.yrqz.base.AppManager;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.LoginBean;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.NoDialogCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.Encryption;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

/** 注册：图形验证码、短信验证码、两次密码 */
public class RegisterActitity extends BaseActivity implements View.OnClickListener {
    private Button btn_get_code;
    private EditText et_mobile, et_imageCaptcha, et_mobileCaptcha, et_password, et_password_sure;
    private ImageView iv_qrcode;
    /**
     * Copied from the inputs when btn_next is clicked and read again by handleResponse after
     * registration succeeds, so the stored values are the ones submitted.
     */
    private String mobile, password, mobileCaptcha;
    /**
     * Zero until the password-length reply arrives; with both at zero every non-empty password
     * fails the length check.
     */
    private int passwordMinLength, passwordMaxLength;
    /**
     * Countdown for the resend button, cancelled in onDestroy.
     */
    private CountDownTimer timer;
    private Gson gson = new Gson();
    private Encryption mEncryption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        setTitle("注册");
        setBack();
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_imageCaptcha = (EditText) findViewById(R.id.et_imageCaptcha);
        et_mobileCaptcha = (EditText) findViewById(R.id.et_mobileCaptcha);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_sure = (EditText) findViewById(R.id.et_password_sure);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        btn_get_code.setOnClickListener(this);
        iv_qrcode.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        mEncryption = new Encryption(this);
        // getDataKey is called here and again after each register attempt, whether it succeeds or
        // fails.
        mEncryption.getDataKey();
        // The reply is handled under the 密码长度 label, which fills passwordMinLength and
        // passwordMaxLength.
        OkGo.<String>get(SysConfig.getURL(SysConfig.passwordLength)).tag(this).execute(callback("密码长度"));
        getCaptcha();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                mobile = et_mobile.getText().toString();
                password = et_password.getText().toString();
                String passwordSure = et_password_sure.getText().toString();
                mobileCaptcha = et_mobileCaptcha.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    tips("请输入您的手机号码");
                } else if (mobile.length() != 11) {
                    tips("请输入11位的手机号码");
                } else if (!mobile.matches("[1][3456789]\\d{9}")) {
                    tips("手机号码格式不正确");
                } else if (TextUtils.isEmpty(password)) {
                    tips("请输入您的密码");
                } else if (password.length() < passwordMinLength || password.length() > passwordMaxLength) {
                    tips("密码长度为" + passwordMinLength + "到" + passwordMaxLength + "位");
                } else if (password.matches("[a-zA-Z]+") || password.matches("[0-9]+")) {
                    tips("密码必须由" + passwordMinLength + "到" + passwordMaxLength + "位字母和数字组成");
                } else if (TextUtils.isEmpty(passwordSure)) {
                    tips("请确认您的密码");
                } else if (!passwordSure.equals(password)) {
                    tips("请确认您两次输入的密码是否一致");
                } else if (TextUtils.isEmpty(mobileCaptcha)) {
                    tips("请输入验证码");
                } else {
                    // The request is sent only when encryption gives a non-empty result; otherwise
                    // the click does nothing more.
                    String pass = mEncryption.passwordEncryption(password);
                    if (!TextUtils.isEmpty(pass))
                        OkGo.<String>post(SysConfig.getURL("account/register")).tag(this).params("mobile", mobile)
                                .params("captcha", mobileCaptcha).params("password", pass).execute(callback("注册"));
                }
                break;
            case R.id.btn_get_code:
                String m = et_mobile.getText().toString();
                // The code request checks only that the number is present and 11 characters long;
                // the 1[3-9] pattern is applied at registration.
                if (TextUtils.isEmpty(m)) {
                    tips("请输入您的手机号码");
                } else if (m.length() != 11) {
                    tips("请输入正确的手机格式");
                } else if (TextUtils.isEmpty(et_imageCaptcha.getText().toString())) {
                    tips("请输入图形验证码");
                } else {
                    OkGo.<String>post(SysConfig.getURL("account/register-send-texting")).tag(this).params("mobile", m)
                            .params("captcha", et_imageCaptcha.getText().toString()).execute(callback("验证码"));
                }
                break;
            case R.id.iv_qrcode:
                // Tapping the captcha image fetches a new one.
                getCaptcha();
                break;
        }
    }

    private void tips(String msg) {
        ShowToast.showTips(msg, this);
    }

    /** 获取图形验证码 */
    public void getCaptcha() {
        OkGo.<String>post(SysConfig.getURL(SysConfig.captcha)).tag(this).params("operation", "register")
                .execute(new NoDialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "图形验证码");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * One callback shape serves the 密码长度, 验证码 and 注册 requests; the label picks the branch in
     * handleResponse.
     */
    private DialogCallback<String> callback(final String type) {
        return new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, type);
                if ("注册".equals(type)) mEncryption.getDataKey();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
                if ("注册".equals(type)) mEncryption.getDataKey();
            }
        };
    }

    /**
     * Replies share the ReturnInfo envelope: on type success the branch follows the label,
     * otherwise a non-empty content string is shown as a tip.
     */
    protected <T> void handleResponse(T t, Call call, Response response, String type) {
        ReturnInfo returnInfo = gson.fromJson((String) t, ReturnInfo.class);
        if ("success".equals(returnInfo.getType())) {
            if (type.equals("验证码")) {
                tips((String) returnInfo.getContent());
                // 60000 ms countdown with 1000 ms ticks; the button stays disabled until onFinish.
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long ms) {
                        btn_get_code.setEnabled(false);
                        // Rounds up to whole seconds: 59001 ms left shows 60, 58000 shows 58.
                        btn_get_code.setText((ms + 999) / 1000 + " 秒后重新发送");
                    }

                    @Override
                    public void onFinish() {
                        btn_get_code.setEnabled(true);
                        btn_get_code.setText("获取验证码");
                    }
                }.start();
            } else if (type.equals("图形验证码")) {
                // The captcha arrives as a Base64 string and is decoded into the image view.
                iv_qrcode.setImageBitmap(Utils.base64ToBitmap((String) returnInfo.getContent()));
            } else if (type.equals("密码长度")) {
                // Gson reads JSON numbers inside a map as doubles, so 6 comes back as "6.0";
                // parseDouble and the int cast then yield 6.
                LinkedTreeMap<?, ?> map = gson.fromJson(gson.toJson(returnInfo.getContent()), LinkedTreeMap.class);
                try {
                    passwordMinLength = (int) Double.parseDouble(map.get("passwordMinLength").toString());
                    passwordMaxLength = (int) Double.parseDouble(map.get("passwordMaxLength").toString());
                } catch (Exception e) {
                    // A missing key or non-number leaves both bounds at 0, which stops
                    // registration at the length check.
                    passwordMinLength = 0;
                    passwordMaxLength = 0;
                }
            } else if (type.equals("注册")) {
                // Login state is set before MainActivity starts, so its onResume sees isLogin true
                // and can set the push alias for the new customerId.
                Constant.isOut = false;
                Constant.isLogin = true;
                LoginBean bean = gson.fromJson(gson.toJson(returnInfo.getContent()), LoginBean.class);
                // The bean stored under userinfo/login is the one MyIntegral reads for the points
                // it shows.
                Utils.saveBean2Sp(this, bean, "userinfo", "login");
                Utils.saveSP(this, "zidong", "userName", mobile);
                Utils.saveSecretSP(this, "zidong", "userpsd", password);
                // customerId goes to the yrqz file, where MainActivity.onResume reads it.
                Utils.saveStringSP(this, "yrqz", "customerId", bean.getCustomerId() + "");
                tips("注册成功");
                // Tab 4 is 我的; MainActivity applies it in onResume.
                Constant.currentTab = 4;
                startActivity(new Intent(this, MainActivity.class));
                AppManager.getAppManager().finishAllActivity();
                finish();
            }
        } else if (!TextUtils.isEmpty((String) returnInfo.getContent())) {
            tips((String) returnInfo.getContent());
        }
    }
}
