/*
 * Shows the details of one loan product and lets the user apply for it. onCreate binds the views,
 * and initView reads the productId extra and calls getDetail. The detail response goes through
 * handleResponse under the detail title, which stores productInfo and fills the text views and
 * logo. The apply button posts only after productInfo is loaded. The apply response, routed
 * through the same handleResponse under the apply title, either opens WebPathHelper with the
 * returned URL or passes a download link to a view intent.
 */
package icl.com.yrqz.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import icl.com.yrqz.R;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.entity.ProductApplyInfo;
import icl.com.yrqz.entity.ProductInfo;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.GlideUtils;
import icl.com.yrqz.utils.ShowToast;

import okhttp3.Call;
import okhttp3.Response;

public class LoanDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null until the detail request succeeds; onClick, postApply and the apply branch of
     * handleResponse all read it.
     */
    private ProductInfo productInfo;
    private ImageView iv_photo;
    private TextView tv_amount, tv_amounts, tv_rate, tv_period, tv_condition, tv_materials, tv_monitorial_mode, tv_speed, tv_returnway, tv_returnway1;
    private Button btn_next;
    /**
     * Taken from the launching intent, with -1 when the extra is absent, and sent as the id
     * parameter of the detail request.
     */
    private Long productId;

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_cash);
        setTitle("产品详情");
        setBack();
        initView();
    }

    private void initView() {
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        // Must be read before getDetail runs at the end of this method, because the request sends
        // it.
        productId = getIntent().getLongExtra("productId", -1);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_amounts = (TextView) findViewById(R.id.tv_amounts);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_period = (TextView) findViewById(R.id.tv_period);
        tv_condition = (TextView) findViewById(R.id.tv_condition);
        tv_materials = (TextView) findViewById(R.id.tv_materials);
        tv_monitorial_mode = (TextView) findViewById(R.id.tv_monitorial_mode);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        tv_returnway = (TextView) findViewById(R.id.tv_returnway);
        tv_returnway1 = (TextView) findViewById(R.id.tv_returnway1);
        // Called after every text view is bound, so a response can never find a view field still
        // null.
        getDetail();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The apply request needs the organization and product ids from productInfo, so
                // taps before the detail arrives are ignored.
                if (productInfo == null) return;
                postApply();
                break;
        }
    }

    public void getDetail() {
        // The callback passes the detail title string, which selects the branch that fills the
        // screen.
        OkGo.<String>get(SysConfig.getURL("pl/anypay-detail"))
                .tag(this)
                .params("id", productId + "")
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "产品详情");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * Sends the loaded product's organization id and product id, plus fixed channel, source and
     * productType values, with platform left empty. It relies on onClick having checked that
     * productInfo is non-null.
     */
    public void postApply() {
        OkGo.<String>post(SysConfig.getURL("pl/apply"))
                .tag(this)
                .params("cooperateOrganizationId", productInfo.getCooperateOrganizationId() + "")
                .params("platform", "")
                .params("channel", "线上")
                .params("source", "APP端")
                .params("productType", "anypay")
                .params("productId", productInfo.getId() + "")
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "借款申请");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }


    /**
     * Parses the body into ReturnInfo and, on a success type, picks a branch by title; otherwise
     * it shows the content as a toast. The content is serialized back to JSON and parsed again so
     * that whatever Gson built for it becomes the typed entity.
     */
    protected <T> void handleResponse(T jsonobject, Call call, Response response, String title) {
        Gson gson = new Gson();
        ReturnInfo returnInfo = gson.fromJson((String) jsonobject, ReturnInfo.class);
        if (returnInfo.getType().equals("success")) {
            if (title.equals("产品详情")) {
                String amountRange = "";
                String periodRange = "";
                productInfo = gson.fromJson(gson.toJson(returnInfo.getContent()), ProductInfo.class);
                // Builds the amount range, truncating amounts with intValue: min 1000 and max 5000
                // give "1000-5000元" and "￥5000"; no min gives "-5000元"; no max gives "1000-" and
                // "￥--".
                if (productInfo.getMinAmount() != null) {
                    amountRange = amountRange + productInfo.getMinAmount().intValue() + "-";
                } else {
                    amountRange = amountRange + "-";
                }
                if (productInfo.getMaxAmount() != null) {
                    amountRange = amountRange + productInfo.getMaxAmount().intValue() + "元";
                    tv_amount.setText("￥" + productInfo.getMaxAmount().intValue());
                } else {
                    tv_amount.setText("￥--");
                }
                tv_amounts.setText(amountRange);

                // Period range: min "7" and max "30" give "7-30"; only max gives "-30"; only min
                // gives "7"; neither leaves the view empty.
                if (!TextUtils.isEmpty(productInfo.getMin())) {
                    periodRange = productInfo.getMin();
                }
                if (!TextUtils.isEmpty(productInfo.getMax())) {
                    periodRange = periodRange + "-" + productInfo.getMax();
                }
                tv_period.setText(periodRange);
                if (!(productInfo.getMinDayRate() == null)) {
                    tv_rate.setText(productInfo.getMinDayRate() + "%");
                } else {
                    tv_rate.setText("--");
                }
                // Concatenating with an empty string turns each value into text, and a null field
                // becomes the text "null".
                tv_condition.setText(productInfo.getApplyCondition() + "");
                tv_materials.setText(productInfo.getApplyContent() + "");
                tv_monitorial_mode.setText(productInfo.getApproval() + "");
                tv_speed.setText(productInfo.getPend() + "");
                tv_returnway.setText(productInfo.getRepay() + "");
                if (!TextUtils.isEmpty(productInfo.getProductLogo())) {
                    // A logo path that begins with /upload is relative, so it is prefixed with the
                    // site origin and written back into productInfo before loading.
                    if (productInfo.getProductLogo().indexOf("/upload") == 0) {
                        productInfo.setProductLogo("https://www.loanapp.example" + productInfo.getProductLogo());
                    }
                    GlideUtils.LoadCircleImage(LoanDetail.this, productInfo.getProductLogo(), iv_photo);
                }
            } else if (title.equals("借款申请")) {
                ProductApplyInfo productApplyInfo = gson.fromJson(gson.toJson(returnInfo.getContent()), ProductApplyInfo.class);
                if (!TextUtils.isEmpty(productApplyInfo.getType())) {
                    // WebPathHelper receives its title and URL through static fields, so they are
                    // set before the activity starts and the intent carries no extras.
                    if (productApplyInfo.getType().equals("jump")) {
                        WebPathHelper.title = productInfo.getProductName() + "";
                        WebPathHelper.path = productApplyInfo.getUrl() + "";
                        Intent intent = new Intent(this, WebPathHelper.class);
                        startActivity(intent);
                    } else if (productApplyInfo.getType().equals("download") && !TextUtils.isEmpty(productApplyInfo.getAndroidUrl())) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri url = Uri.parse(productApplyInfo.getAndroidUrl() + "");
                        intent.setData(url);
                        startActivity(intent);
                    }
                }
            }
        } else {
            // On failure the content is expected to be a message string and is shown only when
            // non-empty.
            if (!TextUtils.isEmpty((String) returnInfo.getContent()))
                ShowToast.showTips((String) returnInfo.getContent(), this);
        }
    }
}
