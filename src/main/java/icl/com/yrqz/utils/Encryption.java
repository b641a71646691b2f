package icl.com.yrqz.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import icl.com.yrqz.entity.HttpKeyInfo;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.NoDialogCallback;
import icl.com.yrqz.net.SysConfig;
import okhttp3.Call;
import okhttp3.Response;

/** 取服务器的 RSA 公钥，并用它加密密码等 */
public class Encryption {
    private final Activity activity;
    private HttpKeyInfo keyInfo;

    public Encryption(Activity activity) {
        this.activity = activity;
    }

    public void getDataKey() {
        OkGo.<String>get(SysConfig.getURL(SysConfig.getKey))
                .tag(activity)
                .execute(new NoDialogCallback<String>(activity, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        ReturnInfo info = gson.fromJson(s, ReturnInfo.class);
                        if ("success".equals(info.getType())) {
                            keyInfo = gson.fromJson(gson.toJson(info.getContent()), HttpKeyInfo.class);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    public String passwordEncryption(String pswStr) {
        try {
            return RsaKey.encryptDataFromStr(pswStr, RsaKey.getPublicKey(keyInfo.getModulus(), keyInfo.getExponent()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
