/*
 * Runs a login screen with two modes, SMS code and password, and sends the chosen credentials to
 * the server with OkGo. onClick checks the input, fills the shared param map and calls Login or
 * RegisterSendTexting. Every network reply goes through handleResponse, which picks its branch by
 * the label string each caller passes. A successful code request starts a Timer whose MyTask posts
 * a falling second count to changeTimeHadler, which updates the resend button on the main thread.
 * onResume calls the encryption key fetch and re-reads the registration switch each time the
 * screen returns to the front.
 */
package icl.com.yrqz.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.DeviceUtil;
import icl.com.yrqz.utils.Encryption;
import icl.com.yrqz.utils.KeyBoardInit;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The visibility of ll_psd is the only record of which login mode is active; btn_ok reads it to
 * pick the fields and endpoint.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout ll_code;
    private LinearLayout ll_psd;
    private LinearLayout ll_find_pwd;
    private TextView tv_login_sms;
    private TextView tv_login_psd;
    private TextView tv_register;//注册
    private TextView tv_a;
    private TextView tv_b;
    private Button btn_ok;//登陆
    private EditText et_pwd;//密码
    private EditText et_code;
    private EditText et_mobile;//电话
    private String mobile;//手机号
    private String code;//手机收到的验证码
    private TextView btn_get_code;
    private ImageView iv_delete;
    private ImageView iv_is_show;
    private RelativeLayout rl_eye;


    /**
     * Starts true in initView and changes only when the reply to getPasswordLength arrives; if
     * that reply lacks the flag it becomes false, and the register link then shows
     * registEnabledMsg instead of opening registration.
     */
    private boolean registEnabled; //是否允许注册
    private String registEnabledMsg;//注册开关的提示文字
    /**
     * Shared by every login attempt: cleared on each btn_ok click, then filled with either the
     * password fields or the mobile and captcha fields before Login posts the whole map.
     */
    private Map<String, String> param;
    private KeyBoardInit boardHelper;
    private View layoutBottom;
    /**
     * Kept as fields because the asynchronous success branch of handleResponse saves them to
     * preferences after the request returns, not at click time.
     */
    private String login_username;
    private String login_pwd;
    /**
     * Both are replaced on each successful code request and cancelled together by the handler once
     * the count reaches zero.
     */
    private MyTask _task;
    private Timer mTimer;
    private LinearLayout back;

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity and
     * handleMessage runs there rather than on the Timer thread, which must not touch views. With
     * MyTask posting 60, 59, …, 1 the button stays disabled and shows the count; at 0 the timer
     * stops and the button is enabled again.
     */
    Handler changeTimeHadler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int time = (int) msg.obj;
            // 更新数据
            if (time <= 0) {
                //计时器停止
                mTimer.cancel();
                _task.cancel();
                btn_get_code.setEnabled(true);
                btn_get_code.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
            } else {
                btn_get_code.setEnabled(false);
                btn_get_code.setText(time + "\u79d2\u540e\u91cd\u65b0\u53d1\u9001");
            }
        }
    };
    private Encryption mEncryption;

    /**
     * Back is always consumed; other keys return false without calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the global Constant.isOut flag is set, back clears it, selects tab 1,
                // starts MainActivity and finishes every activity through AppManager, instead of
                // just closing this screen; base_back in onClick does the same.
                if (Constant.isOut) {
                    Constant.isOut = false;
                    Constant.currentTab = 1;
                    baseStartActivity(LoginActivity.this, MainActivity.class, false);
                    AppManager.getAppManager().finishAllActivity();
                } else {
                    finish();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, and Login calls getDataKey again after each reply, success or
        // error.
        mEncryption.getDataKey();
        //密码长度
        getPasswordLength();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        setTitle("\u767b\u5f55");

        initView();

    }

    private void initView() {

        // Default lets the register link work until the server reply from getPasswordLength says
        // otherwise.
        registEnabled = true;

        param = new HashMap<>();
        // Must be created here, before onResume first calls getDataKey on it.
        mEncryption = new Encryption(this);
        //短信验证登录
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        //密码登录
        ll_psd = (LinearLayout) findViewById(R.id.ll_psd);
        ll_find_pwd = (LinearLayout) findViewById(R.id.ll_find_pwd);
        tv_login_sms = (TextView) findViewById(R.id.tv_login_sms);
        tv_login_psd = (TextView) findViewById(R.id.tv_login_psd);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_a = (TextView) findViewById(R.id.tv_a);
        tv_b = (TextView) findViewById(R.id.tv_b);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_code = (EditText) findViewById(R.id.et_code);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        btn_get_code = (TextView) findViewById(R.id.btn_get_code);
        back = (LinearLayout) findViewById(R.id.base_back);
        // The screen opens in SMS mode with the password panel hidden.
        ll_psd.setVisibility(View.GONE);
        //小眼睛
        iv_is_show = (ImageView) findViewById(R.id.iv_is_show);
        //删除
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);

        rl_eye = (RelativeLayout) findViewById(R.id.rl_eye);
        rl_eye.setOnClickListener(this);
        iv_is_show.setBackgroundResource(R.mipmap.eye_close);

        // Pre-fills the last username saved in the "zidong" preferences after a successful login;
        // login_username is still null here and is passed as getSP's default.
        String username = Utils.getSP(this, "zidong", "userName", login_username);
        et_mobile.setText(username);


        tv_login_sms.setOnClickListener(this);
        tv_login_psd.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        ll_find_pwd.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        back.setOnClickListener(this);
        layoutBottom = findViewById(R.id.layout_bottom);
        // The helper built here is torn down in onDestroy.
        boardHelper = new KeyBoardInit(this, layoutBottom);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        boardHelper.getKeyBoardHelper().onDestory();
        // Stops the countdown so no further ticks are posted after the screen is destroyed; mTimer
        // is null if no code was ever requested.
        if (mTimer != null) mTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                mobile = et_mobile.getText().toString();
                //获取验证码
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(this, "\u8bf7\u8f93\u5165\u60a8\u7684\u624b\u673a\u53f7\u7801", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mobile.length() != 11) {
                    Toast.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u683c\u5f0f", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number is encrypted with the suffix "^!" appended before sending, so the
                // request never carries the plain mobile number.
                String phone = mEncryption.passwordEncryption(mobile + "^!");
                RegisterSendTexting(phone);

                break;
            case R.id.btn_ok:
                //登陆
                param.clear();
                login_username = et_mobile.getText().toString();
                if (TextUtils.isEmpty(login_username)) {
                    Utils.toastMSG(this, "\u8bf7\u8f93\u5165\u60a8\u7684\u624b\u673a\u53f7");
                    return;
                }

                param.put("name", login_username);
                param.put("mac", DeviceUtil.getMac());
                // The mode is decided by which panel the tab handlers last made visible.
                if (ll_psd.getVisibility() == View.VISIBLE) {
                    //密码登录
                    login_pwd = et_pwd.getText().toString();
                    if (TextUtils.isEmpty(login_pwd)) {
                        Utils.toastMSG(this, "\u8bf7\u8f93\u5165\u767b\u5f55\u5bc6\u7801");
                        return;
                    }
                    param.put("name", login_username);
                    param.put("password", mEncryption.passwordEncryption(login_pwd));//密码加密
                    Login("session");
                } else {
                    //短信验证登录
                    code = et_code.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        Utils.toastMSG(this, "\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801");
                        return;
                    }
                    // Set to null so the success branch stores no password for an SMS login.
                    login_pwd = null; // 短信登录没有密码可存
                    // SMS login sends the number both as name and as mobile, and posts to
                    // "session/login-nopassword"; password login posts the same map shape to
                    // "session".
                    param.put("mobile", login_username);
                    param.put("mobileCaptcha", code);
                    Login("session/login-nopassword");

                }


                break;
            case R.id.tv_login_sms:
                //短信验证登录
                et_pwd.setText("");
                tv_login_sms.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                tv_login_psd.setTextColor(ContextCompat.getColor(this, R.color.text_san));
                ll_code.setVisibility(View.VISIBLE);
                ll_psd.setVisibility(View.GONE);
                break;
            case R.id.tv_login_psd:
                //密码输入登录
                et_pwd.setText("");
                tv_login_sms.setTextColor(ContextCompat.getColor(this, R.color.text_san));
                tv_login_psd.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                ll_code.setVisibility(View.GONE);
                ll_psd.setVisibility(View.VISIBLE);
                break;
            case R.id.base_back:
                if (Constant.isOut) {
                    Constant.currentTab = 1;
                    Constant.isOut = false;
                    baseStartActivity(LoginActivity.this, MainActivity.class, false);
                    AppManager.getAppManager().finishAllActivity();
                } else {
                    finish();
                }
                break;

            case R.id.ll_find_pwd:
                startActivity(new Intent(this, LoginActFindPassword.class));
                break;
            case R.id.tv_register:
                if (registEnabled) {
                    startActivity(new Intent(this, RegisterActitity.class));
                } else {
                    ShowToast.showTips(registEnabledMsg, this);
                }
                break;
            case R.id.iv_delete:
                et_mobile.setText("");
                break;
            case R.id.rl_eye:

                // The cursor position is saved so it can be put back after setInputType.
                int index = et_pwd.getSelectionStart();
                // Only the exact hidden-password flag pair counts as hidden; any other input type,
                // including the visible-password one, is switched to hidden.
                if (et_pwd.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    iv_is_show.setBackgroundResource(R.mipmap.eye_close);
                    //密文
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    iv_is_show.setBackgroundResource(R.mipmap.eye_open);
                    //明文
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                et_pwd.setSelection(index);
                break;
            default:
                break;
        }
    }


    /**
     * OK提示框
     *
     * @param content
     */
    public void DialogOK(String content) {
        // Not cancelable, so the only way out is the button, which just dismisses.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCancelable(false);
        View dialogView = View.inflate(this, R.layout.dolog_tips_info, null);

        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        tv_content.setText(content);

        Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        btn_ok.setText("\u786e\u5b9a");

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * 手机未注册弹框提醒
     */
    public void dialogContact() {
        // Not cancelable; btn_cancel is the button that dismisses and opens RegisterActitity,
        // while btn_ok only dismisses.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCancelable(false);
        View dialogView = View.inflate(this, R.layout.dialog_login, null);
        TextView tv_name = (TextView) dialogView.findViewById(R.id.tv_name);
        tv_name.setText("\u60a8\u8fd8\u672a\u6ce8\u518c\uff0c\u8bf7\u5148\u6ce8\u518c");
        Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        btn_ok.setText("\u53d6\u6d88");
        btn_cancel.setText("\u524d\u5f80\u6ce8\u518c");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                startActivity(new Intent(LoginActivity.this, RegisterActitity.class));

            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();

    }

    /*
    获取短信登录验证码
     */
    public void RegisterSendTexting(String mobile) {
        // Posts the encrypted number; the label passed to handleResponse sends a success reply
        // into the countdown branch.
        OkGo.<String>post(SysConfig.getURL("session/login-encrypt-send-texting")).tag(this)
                .params("mobile", mobile)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "\u9a8c\u8bc1\u7801");

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);

                    }
                });
    }

    /*
    登录接口
     */
    public void Login(String type) {
        // type is the URL path chosen in onClick, and param is posted as form fields.
        OkGo.<String>post(SysConfig.getURL(type)).tag(this)
                .params(param)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "\u767b\u5f55");
                        // getDataKey is called after both success and error, so every login reply
                        // is followed by a key fetch.
                        mEncryption.getDataKey();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                        mEncryption.getDataKey();
                    }
                });
    }

    /*
    获取密码长度
     */
    public void getPasswordLength() {
        // The reply is used only for the registration switch: the matching branch of
        // handleResponse reads registEnabled and registEnabledMsg from its content.
        OkGo.<String>get(SysConfig.getURL(SysConfig.passwordLength)).tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "\u5bc6\u7801\u957f\u5ea6");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }


    /**
     * Parses every reply as ReturnInfo; on type "success" the branch is chosen by the label from
     * the caller, otherwise the content is treated as a message string.
     */
    protected <T> void handleResponse(T t, Call call, Response response, final String type) {
        Gson gson = new Gson();
        ReturnInfo returnInfo = gson.fromJson((String) t, ReturnInfo.class);
        if ("success".equals(returnInfo.getType())) {
            if ("\u9a8c\u8bc1\u7801".equals(type)) {
                Toast.makeText(this, "\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT).show();
                _task = new MyTask();
                mTimer = new Timer();
                // Fires at once and then every 1000 ms, so the first tick shows 60 and the handler
                // stops the timer about 60 seconds later when 0 arrives.
                mTimer.schedule(_task, 0, 1000);

            } else if ("\u767b\u5f55".equals(type)) {
                Constant.isOut = false;
                Constant.isLogin = true;

                // Gson leaves the content as a generic tree, so it is written back to JSON and
                // parsed again as LoginBean.
                LoginBean bean = gson.fromJson(gson.toJson(returnInfo.getContent()), LoginBean.class);
                Utils.saveBean2Sp(this, bean, "userinfo", "login");
                Utils.saveSP(LoginActivity.this, "zidong", "userName", login_username);
                // Stores the password through saveSecretSP; for SMS login login_pwd is null.
                Utils.saveSecretSP(LoginActivity.this, "zidong", "userpsd", login_pwd);
                Toast.makeText(this, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
                Utils.saveStringSP(this, "yrqz", "customerId", bean.getCustomerId() + "");
                // Tab 4 is selected before MainActivity starts, then every activity, this one
                // included, is finished.
                Constant.currentTab = 4;
                startActivity(new Intent(this, MainActivity.class));
                AppManager.getAppManager().finishAllActivity();
                finish();
            } else if (type.equals("\u5bc6\u7801\u957f\u5ea6")) {
                // The content is turned into a LinkedTreeMap so single keys can be read by name.
                LinkedTreeMap map = gson.fromJson(gson.toJson(returnInfo.getContent()), LinkedTreeMap.class);
                try {
                    // A missing key makes map.get return null and toString throw; the catch then
                    // turns registration off.
                    registEnabled = Boolean.parseBoolean(map.get("registEnabled").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    registEnabled = false;
                }
                try {
                    // A missing message falls back to the empty string, which is then what the
                    // register link shows when disabled.
                    registEnabledMsg = "" + map.get("registEnabledMsg").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    registEnabledMsg = "";
                }


            }
        } else {
            //状态信息返回
            if (!TextUtils.isEmpty((String) returnInfo.getContent())) {
                // One exact server message opens the registration dialog; any other message is
                // shown as a tip.
                if (((String) returnInfo.getContent()).equals("\u5e10\u53f7\u4e0d\u5b58\u5728")) {
                    dialogContact();
                } else {
                    ShowToast.showTips((String) returnInfo.getContent(), this);
                }
            }
        }
    }

    /**
     * 计时
     */
    private class MyTask extends TimerTask {

        /**
         * Post-decrement sends the current value before lowering it, so ticks carry 60 down to 0;
         * values below 0 are not sent because the handler cancels the timer at 0.
         */
        int secondsLeft = 60;

        @Override
        public void run() {
            Message msg = new Message();
            msg.obj = secondsLeft--;
            changeTimeHadler.sendMessage(msg);
        }
    }

}
