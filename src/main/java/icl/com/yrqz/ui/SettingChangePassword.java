/*
 * Change-password screen. On create it fetches the allowed length range and a data key; on tap it
 * checks the old and new passwords, encrypts both and sends a PUT to account/password. One
 * callback factory serves both requests, and its type label routes each reply in handleResponse;
 * after a change attempt, success or error, the data key is fetched again.
 */
package icl.com.yrqz.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.OkGo;

import icl.com.yrqz.R;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.Encryption;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

/** 修改密码：旧密码、新密码两次 */
public class SettingChangePassword extends BaseActivity implements View.OnClickListener {
    private EditText et_old_password, et_password, et_password_sure;
    /**
     * Kept from the last tap so a successful reply can save it under the userpsd key.
     */
    private String password;
    /**
     * Both stay 0 until the length reply succeeds; with 0 to 0, every nonempty password fails the
     * length check.
     */
    private int passwordMinLength, passwordMaxLength;
    private Gson gson = new Gson();
    private Encryption mEncryption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_change_password);
        setTitle("修改密码");
        setBack();
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_sure = (EditText) findViewById(R.id.et_password_sure);
        findViewById(R.id.btn_next).setOnClickListener(this);
        mEncryption = new Encryption(this);
        mEncryption.getDataKey();
        // Submits are refused until this reply sets the range.
        OkGo.<String>get(SysConfig.getURL(SysConfig.passwordLength)).tag(this).execute(callback("密码长度"));
    }

    @Override
    public void onClick(View v) {
        String oldPassword = et_old_password.getText().toString();
        password = et_password.getText().toString();
        String passwordSure = et_password_sure.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            tips("请输入您的旧密码");
        } else if (TextUtils.isEmpty(password)) {
            tips("请输入您的新密码");
        } else if (password.length() < passwordMinLength || password.length() > passwordMaxLength) {
            tips("密码长度为" + passwordMinLength + "到" + passwordMaxLength + "位");
        } else if (password.matches("[a-zA-Z]+") || password.matches("[0-9]+")) {
            tips("密码必须由" + passwordMinLength + "到" + passwordMaxLength + "位字母和数字组成");
        } else if (TextUtils.isEmpty(passwordSure)) {
            tips("请确认您的新密码");
        } else if (!passwordSure.equals(password)) {
            tips("请确认您两次输入的密码是否一致");
        } else {
            String oldPass = mEncryption.passwordEncryption(oldPassword), pass = mEncryption.passwordEncryption(password);
            // If either encryption returns empty, nothing is sent and no message appears.
            if (!TextUtils.isEmpty(oldPass) && !TextUtils.isEmpty(pass))
                OkGo.<String>put(SysConfig.getURL("account/password")).tag(this).params("oldPassword", oldPass)
                        .params("password", pass).execute(callback("修改密码"));
        }
    }

    private void tips(String msg) {
        ShowToast.showTips(msg, this);
    }

    private DialogCallback<String> callback(final String type) {
        return new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, type);
                // Refreshed after each change attempt, in both the success and the error path.
                if ("修改密码".equals(type)) mEncryption.getDataKey();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
                if ("修改密码".equals(type)) mEncryption.getDataKey();
            }
        };
    }

    protected <T> void handleResponse(T t, Call call, Response response, String type) {
        ReturnInfo returnInfo = gson.fromJson((String) t, ReturnInfo.class);
        // For any other type, a nonempty string content is shown as a toast.
        if ("success".equals(returnInfo.getType())) {
            if (type.equals("密码长度")) {
                // Round-trips content through JSON because Gson first parsed it as a generic
                // object; its numbers arrive as doubles, hence parseDouble, so 6.0 becomes 6.
                LinkedTreeMap<?, ?> map = gson.fromJson(gson.toJson(returnInfo.getContent()), LinkedTreeMap.class);
                try {
                    passwordMinLength = (int) Double.parseDouble(map.get("passwordMinLength").toString());
                    passwordMaxLength = (int) Double.parseDouble(map.get("passwordMaxLength").toString());
                } catch (Exception e) {
                    // A missing or bad value resets both bounds to 0, which blocks every new
                    // password.
                    passwordMinLength = 0;
                    passwordMaxLength = 0;
                }
            } else if (type.equals("修改密码")) {
                // Overwrites the saved password only if one was stored before.
                if (!TextUtils.isEmpty(Utils.getSP(this, "zidong", "userpsd", ""))) Utils.saveSecretSP(this, "zidong", "userpsd", password);
                tips(returnInfo.getContent() instanceof String ? (String) returnInfo.getContent() : "密码修改成功");
                finish();
            }
        } else if (!TextUtils.isEmpty((String) returnInfo.getContent())) {
            tips((String) returnInfo.getContent());
        }
    }
}
