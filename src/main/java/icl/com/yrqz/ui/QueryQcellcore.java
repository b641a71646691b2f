/*
 * Looks up where an IP address, mobile number or ID number belongs. The kind of lookup is kept in
 * the type field as "ip_addredd", "telphone" or "id_card". It starts from the intent extra "type",
 * defaults to "ip_addredd", and changes when the user taps one of three tabs. initChoosed
 * highlights the chosen tab and sets the input hint, and the result label's prefix always matches
 * the current type. The button checks the input for the current type and posts it to
 * "belongAddress". handleResponse then appends the returned place to the matching prefix, or shows
 * the error text as a toast.
 */
package icl.com.yrqz.ui;

import android.annotation.TargetApi;
import android.graphics.Color;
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
import icl.com.yrqz.utils.IdCardUtils;
import icl.com.yrqz.utils.ShowToast;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 归属地查询
 */

public class QueryQcellcore extends BaseActivity implements View.OnClickListener {
    private TextView tv_ip;
    /**
     * tv_a, tv_b and tv_c pair with tv_ip, tv_mobile and tv_idcard in that order. initChoosed only
     * changes their background color.
     */
    private TextView tv_a;
    private TextView tv_mobile;
    private TextView tv_b;
    private TextView tv_idcard;
    private TextView tv_c;
    private Button btn_next;
    private EditText et_addressDetail;
    private TextView tv_address;
    private LoginBean bean;
    /**
     * Sent to the server as the "type" parameter, and also read by initChoosed, onClick and
     * handleResponse to pick prompts and prefixes. Each branch matches one of the three exact
     * strings.
     */
    private String type;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_qcellcore);
        setTitle("归属地查询");
        setBack();
        initView();
    }

    private void initView() {
        tv_ip = (TextView) findViewById(R.id.tv_ip);
        tv_a = (TextView) findViewById(R.id.tv_a);
        tv_ip.setOnClickListener(this);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_b = (TextView) findViewById(R.id.tv_b);
        tv_mobile.setOnClickListener(this);
        tv_idcard = (TextView) findViewById(R.id.tv_idcard);
        tv_c = (TextView) findViewById(R.id.tv_c);
        tv_idcard.setOnClickListener(this);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        et_addressDetail = (EditText) findViewById(R.id.et_addressDetail);
        tv_address = (TextView) findViewById(R.id.tv_address);

        // If the extra holds some other non-empty value, no tab is highlighted and the label keeps
        // its text from the layout. Empty input is then not stopped either, because no empty-check
        // branch matches.
        type = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(type)) {
            type = "ip_addredd";
        }
        // type must be assigned before initChoosed runs, because initChoosed reads it to choose
        // the hint. The tab handlers in onClick keep the same order.
        if (type.equals("ip_addredd")) {
            initChoosed(tv_ip, tv_a);
            tv_address.setText(Html.fromHtml("<font color='#666666'>您查询的IP地址所在地为：" + "</font>"));
        } else if (type.equals("telphone")) {
            initChoosed(tv_mobile, tv_b);
            tv_address.setText(Html.fromHtml("<font color='#666666'>您查询的手机号所在地为：" + "</font>"));
        } else if (type.equals("id_card")) {
            initChoosed(tv_idcard, tv_c);
            tv_address.setText(Html.fromHtml("<font color='#666666'>您查询的身份证号码所在地为：" + "</font>"));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (TextUtils.isEmpty(et_addressDetail.getText().toString())) {
                    if (type.equals("ip_addredd")) {
                        ShowToast.showTips("请输入IP地址", this);
                        return;
                    } else if (type.equals("telphone")) {
                        ShowToast.showTips("请输入手机号", this);
                        return;
                    } else if (type.equals("id_card")) {
                        ShowToast.showTips("请输入身份证号码", this);
                        return;
                    }
                }
                // Only ID numbers get a format check, through IdCardUtils.checkCardId. IP
                // addresses and phone numbers are sent exactly as typed.
                if (type.equals("id_card")) {
                    if (!IdCardUtils.checkCardId(et_addressDetail.getText().toString())) {
                        ShowToast.showTips("请输入正确的身份证号码", this);
                        return;
                    }
                }
                getBelongAddress();
                break;
            case R.id.tv_ip:
                type = "ip_addredd";
                initChoosed(tv_ip, tv_a);
                // Resetting the label to the bare prefix clears the result shown for the previous
                // tab.
                tv_address.setText(Html.fromHtml("<font color='#666666'>您查询的IP地址所在地为：" + "</font>"));
                break;
            case R.id.tv_mobile:
                type = "telphone";
                initChoosed(tv_mobile, tv_b);
                tv_address.setText(Html.fromHtml("<font color='#666666'>您查询的手机号所在地为：" + "</font>"));
                break;
            case R.id.tv_idcard:
                type = "id_card";
                initChoosed(tv_idcard, tv_c);
                tv_address.setText(Html.fromHtml("<font color='#666666'>您查询的身份证号码所在地为：" + "</font>"));
                break;
        }
    }

    /**
     * Turns all three tabs grey with a white underline, then colors the chosen label and its
     * underline orange, so only one pair stands out. The hint comes from the type field, not from
     * the arguments.
     */
    private void initChoosed(TextView textView, TextView underline) {
        tv_ip.setTextColor(Color.parseColor("#333333"));
        tv_a.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_mobile.setTextColor(Color.parseColor("#333333"));
        tv_b.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_idcard.setTextColor(Color.parseColor("#333333"));
        tv_c.setBackgroundColor(Color.parseColor("#ffffff"));
        textView.setTextColor(Color.parseColor("#FF6600"));
        underline.setBackgroundColor(Color.parseColor("#FF6600"));
        if (type.equals("ip_addredd")) {
            et_addressDetail.setHint("请输入IP地址");
        } else if (type.equals("telphone")) {
            et_addressDetail.setHint("请输入手机号");
        } else if (type.equals("id_card")) {
            et_addressDetail.setHint("请输入身份证号码");
        }
    }

    public void getBelongAddress() {
        // Sends the typed text as "queryName" along with the current type. handleResponse reads
        // the type field only when the reply arrives. If the user switches tabs while the request
        // is in flight, the result is shown under the new tab's prefix.
        PostRequest request = OkGo.post(SysConfig.getURL("belongAddress"))
                .tag(this)
                .params("queryName", et_addressDetail.getText().toString())
                .params("type", type);
        request.execute(new DialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "归属地查询");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    /**
     * Example: with type "telphone" and the reply {"type":"success","content":"X"}, the label
     * shows the grey phone prefix followed by X. The content is joined into the string passed to
     * Html.fromHtml, so any markup in it is rendered as HTML.
     */
    protected <T> void handleResponse(T resopne, Call call, Response response, String flag) {
        Gson gson = new Gson();
        ReturnInfo info = gson.fromJson((String) resopne, ReturnInfo.class);
        if (info.getType().equals("success")) {
            if (flag.equals("归属地查询")) {
                if(type.equals("ip_addredd")){
                    tv_address.setText(Html.fromHtml("<font color='#666666'>您查询的IP地址所在地为：" + "</font>" + (String) info.getContent()));
                }else if (type.equals("telphone")){
                    tv_address.setText(Html.fromHtml("<font color='#666666'>您查询的手机号所在地为：" + "</font>" + (String) info.getContent()));
                }else if (type.equals("id_card")){
                    tv_address.setText(Html.fromHtml("<font color='#666666'>您查询的身份证号码所在地为：" + "</font>" + (String) info.getContent()));
                }
            }
        } else {
            // Error replies show their content as a toast only when it is non-empty.
            if (!TextUtils.isEmpty((String) info.getContent())) {
                ShowToast.showTips((String) info.getContent(), this);
            }
        }
    }
}
