/*
 * Decides the first screen by trying an automatic login with credentials saved in the "zidong"
 * preferences. With both values present, it first fetches the server's RSA key parameters. It then
 * posts the username, the password encrypted with that key, and the device MAC to "session".
 * handleResponse serves both requests and tells them apart by the flag argument. Every path ends
 * by setting Constant.currentTab and opening MainActivity: 4 after a successful login, 1
 * otherwise.
 */
package icl.com.yrqz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import icl.com.yrqz.R;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.HttpKeyInfo;
import icl.com.yrqz.entity.LoginBean;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.NoDialogCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.DeviceUtil;
import icl.com.yrqz.utils.RsaKey;
import icl.com.yrqz.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

public class StartActivity extends BaseActivity {
    private String userName;
    private String userpsd;
    /**
     * Set only by a successful key response. passwordEncryption needs it, so Login runs only after
     * it is non-null.
     */
    private HttpKeyInfo keyinfo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        userName=Utils.getSP(this, "zidong", "userName", "");
        userpsd=Utils.getSecretSP(this, "zidong", "userpsd", "");
        // Both the name and the password must be non-empty to try the automatic login. Otherwise
        // the app goes straight to MainActivity.
        if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userpsd)){
            getDataKey();
        }else{
            Constant.currentTab=1;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Builds a public key from keyinfo's modulus and exponent and encrypts the password with it.
     * If anything throws, the stack trace is printed and an empty string is returned.
     */
    public String passwordEncryption(String pswStr){
        String encrypStr="";
        try {
            encrypStr=RsaKey.encryptDataFromStr(pswStr, RsaKey.getPublicKey(keyinfo.getModulus(), keyinfo.getExponent()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypStr;
    }


    /**
     * Uses the no-dialog callback, unlike the login request, which uses DialogCallback.
     */
    public void getDataKey() {
        OkGo.<String>get(SysConfig.getURL(SysConfig.getKey))
                .tag(this)
                .execute(new NoDialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        //密钥解析
                        handleResponse(s, call, response,"密钥");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                        // A failed key request keeps the saved credentials and just falls back to
                        // tab 1.
                        Constant.currentTab=1;
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                        finish();
                    }

                });
    }

    /**
     * The password is encrypted when the params are built, before the request is sent, so keyinfo
     * must already be set.
     */
    public void Login() {
        OkGo.<String>post(SysConfig.getURL("session"))
                .tag(this)
                .params("name",userName)
                .params("password",passwordEncryption(userpsd))
                .params("mac", DeviceUtil.getMac())
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response,"登录");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed login request wipes the saved "zidong" credentials, so the next
                        // launch does not retry them.
                        Utils.clearSP(StartActivity.this,"zidong");
                        Constant.currentTab=1;
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                        finish();
                    }

                });
    }
    /**
     * 解析服务器响应数据
     * @param result 响应数据体
     * @param <T> 传入的T data的类型
     */
    @SuppressWarnings("unchecked")
    protected <T> void handleResponse(T result,Call call,Response response,String flag){
            Gson gson=new Gson();
            ReturnInfo info =gson.fromJson((String) result, ReturnInfo.class);
            // A non-success reply to either request falls through to the else branch, which also
            // clears the saved credentials.
            if ("success".equals(info.getType())) {
                //服务器成功返回数据
                if("登录".equals(flag)){
                    // Sets the global login state, stores the returned user bean, and saves
                    // customerId as a string in the "yrqz" preferences.
                    Constant.isLogin=true;
                    LoginBean loginBean=gson.fromJson(gson.toJson(info.getContent()),LoginBean.class);
                    Utils.saveBean2Sp(this, loginBean, "userinfo", "login");
                    Utils.saveStringSP(this, "yrqz", "customerId", loginBean.getCustomerId()+"");
                    // A successful login is the only path that opens MainActivity with tab 4.
                    Constant.currentTab=4;
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }else if(flag.equals("密钥")){
                    // Re-encodes content and parses it as HttpKeyInfo. A null result skips the
                    // login and opens tab 1 instead.
                    keyinfo=gson.fromJson(gson.toJson(info.content),HttpKeyInfo.class);
                    if(keyinfo!=null){
                        Login();
                    }else{
                        Constant.currentTab=1;
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    }
                }

            }else{
                // Reached for a non-success reply to either the key request or the login request.
                // The credentials are removed, and the app continues without logging in.
                Utils.clearSP(StartActivity.this,"zidong");
                Constant.currentTab=1;
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
    }

}
