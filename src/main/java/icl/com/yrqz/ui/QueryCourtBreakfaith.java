/*
 * Lets the user check a person or organization against the court list of dishonest debtors.
 * onCreate inflates the layout and calls initView, which binds the views and registers this
 * activity as the button's click listener. onClick checks that both fields are filled, then
 * postFayuan sends them to the "blacklist/fayuan" endpoint. The success callback passes the raw
 * JSON to handleResponse, which shows "命中" or "未命中" in the result view, or shows the server's
 * message as a toast when the reply is not a success.
 */
package icl.com.yrqz.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import icl.com.yrqz.R;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.entity.LoginBean;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.ShowToast;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 法院失信名单
 */

public class QueryCourtBreakfaith extends BaseActivity implements View.OnClickListener {
    private EditText et_name;
    private EditText et_idnumber;
    private TextView tv_result;
    private Button btn_next;
    private LoginBean bean;
    private TextView tv_name_tips;
    private TextView tv_idnumber_tips;

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_court_breakfaith);
        setTitle("失信名单查询");
        setBack();
        initView();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. The tips
     * go through Html.fromHtml only so that the leading asterisk is drawn in orange.
     */
    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_idnumber = (EditText) findViewById(R.id.et_idnumber);
        tv_result= (TextView) findViewById(R.id.tv_result);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        tv_name_tips= (TextView) findViewById(R.id.tv_name_tips);
        tv_idnumber_tips= (TextView) findViewById(R.id.tv_idnumber_tips);
        tv_name_tips.setText(Html.fromHtml("<font color='#FF6600'>*</font>  可仅填写姓名或名称的前部分，但需要两个以上汉字。"));
        tv_idnumber_tips.setText(Html.fromHtml("<font color='#FF6600'>*</font>  需填写完成。"));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The name is checked first, so when both fields are empty only the name prompt
                // appears. TextUtils.isEmpty only tests for zero length, so input made only of
                // spaces passes.
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    ShowToast.showTips("请输入被执行人姓名/名称", this);
                    return;
                }
                if (TextUtils.isEmpty(et_idnumber.getText().toString())) {
                    ShowToast.showTips("请输入身份证号/组织机构代码", this);
                    return;
                }
                postFayuan();
                break;
        }
    }

    public void postFayuan() {
        // Both fields are sent as form parameters named "username" and "idcard". The request is
        // tagged with this activity, which OkGo uses as the key for grouping requests.
        PostRequest request = OkGo.post(SysConfig.getURL("blacklist/fayuan"))
                .tag(this)
                .params("username", et_name.getText().toString())
                .params("idcard", et_idnumber.getText().toString());
        request.execute(new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "法院失信名单");
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                // super.onError runs first so that DialogCallback's own error handling happens
                // before the shared HttpErrorCallback.
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    /**
     * Parses the reply into ReturnInfo. Only the type "success" counts as a hit or a miss, and
     * flag selects which result to update. For example, {"type":"success","content":true} sets the
     * result to "命中", and content false sets it to "未命中". Content is cast to boolean, so a success
     * reply is expected to carry a boolean.
     */
    protected <T> void handleResponse(T resopne, Call call, Response response, String flag) {
        Gson gson = new Gson();
        ReturnInfo info = gson.fromJson((String) resopne, ReturnInfo.class);
        if (info.getType().equals("success")) {
            ReturnInfo bean = gson.fromJson((String) resopne, ReturnInfo.class);
            if (flag.equals("法院失信名单")) {
                if((boolean)bean.getContent()){
                    tv_result.setText("命中");
                }else {
                    tv_result.setText("未命中");
                }
            }
        } else {
            // On a non-success reply, content is treated as the message text. A missing or empty
            // message shows nothing.
            if (!TextUtils.isEmpty((String) info.getContent())) {
                ShowToast.showTips((String) info.getContent(), this);
            }
        }
    }
}
