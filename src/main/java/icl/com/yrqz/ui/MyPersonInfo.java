/*
 * Shows the signed-in user's personal profile, including optional credit card details, and opens
 * the edit screen with it. The profile is fetched from account/personal-info on every onResume, so
 * the screen shows current data each time it comes back to the front. handleResponse parses the
 * reply into mPersonalInfo and fills each TextView. A missing field is written as an empty string,
 * or "-" for the name in tv_name. The last parsed profile is kept in mPersonalInfo and passed as
 * JSON to MyPersonInfoEdit when the title-bar operation button is tapped.
 */
package icl.com.yrqz.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import icl.com.yrqz.R;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.entity.PersonalInfo;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.GlideUtils;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

public class MyPersonInfo extends BaseActivity implements View.OnClickListener {

    /**
     * tv_name and tv_name1 both show the name. When the name is missing, tv_name shows "-" and
     * tv_name1 is left blank.
     */
    private TextView tv_name1, tv_name, tv_idnumber, tv_sex, tv_age, tv_mobile, tv_educations, tv_province_x, tv_addressDetail, tv_position, tv_incomes, tv_creditcard, tv_bank, tv_banknumber, tv_date, tv_validdate, tv_limit;
    private TextView base_operation;
    /**
     * Last successfully parsed profile. It is null until the first fetch succeeds, and the edit
     * action checks for that.
     */
    private PersonalInfo mPersonalInfo;
    private ImageView iv_head;
    /**
     * Block holding the card fields. It is shown only when the profile's has-credit-card flag is
     * true.
     */
    private LinearLayout ll_creditcard_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_personal_info);
        setTitle("个人资料");
        setBack();
        initView();
    }

    private void initView() {
        base_operation = (TextView) findViewById(R.id.base_operation);
        // The shared title-bar action button is relabelled as this screen's edit entry.
        base_operation.setText("编辑");
        base_operation.setOnClickListener(this);
        ll_creditcard_info = (LinearLayout) findViewById(R.id.ll_creditcard_info);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name1 = (TextView) findViewById(R.id.tv_name1);
        tv_idnumber = (TextView) findViewById(R.id.tv_idnumber);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_educations = (TextView) findViewById(R.id.tv_educations);
        tv_province_x = (TextView) findViewById(R.id.tv_province_x);
        tv_addressDetail = (TextView) findViewById(R.id.tv_addressDetail);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_incomes = (TextView) findViewById(R.id.tv_incomes);
        tv_creditcard = (TextView) findViewById(R.id.tv_creditcard);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_banknumber = (TextView) findViewById(R.id.tv_banknumber);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_validdate = (TextView) findViewById(R.id.tv_validdate);
        tv_limit = (TextView) findViewById(R.id.tv_limit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs here rather than in onCreate, so the profile reloads after returning from
        // MyPersonInfoEdit or any other screen.
        getPersonalInfo();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_operation:
                // Tapping edit before the first fetch has succeeded does nothing.
                if (mPersonalInfo != null) {
                    Intent intent = new Intent(this, MyPersonInfoEdit.class);
                    // The profile travels as a JSON string under the key mPersonalInfo, so the
                    // edit screen must parse it into the same shape.
                    intent.putExtra("mPersonalInfo", new Gson().toJson(mPersonalInfo));
                    startActivity(intent);
                }
                break;
            case R.id.btn_next:
                getPersonalInfo();
                break;
        }
    }

    /**
     * 获取个人信息列表
     */
    public void getPersonalInfo() {
        OkGo.<String> get(SysConfig.getURL("account/personal-info"))
        .tag(this)
        .execute(new DialogCallback<String>(this, String.class) {
             @Override
             public void onSuccess(String str, Call call, Response response) {
                 handleResponse(str, call, response, "个人信息");
             }
             @Override
             public void onError(Call call, Response response, Exception exception) {
                 super.onError(call, response, exception);
                 HttpErrorCallback.handleError(call, response, exception);
             }
         });
    }

    /**
     * Parses the reply envelope. On success with the "个人信息" tag, every field view is overwritten,
     * so no value from an earlier fetch survives except in the card views noted below. A
     * non-success reply shows its content string as a tip when that string is not empty.
     */
    @SuppressWarnings("unchecked")
    protected <T> void handleResponse(T str, Call call, Response response, String type) {
        Gson gson = new Gson();
        ReturnInfo mReturnInfo = gson.fromJson(str.toString(), ReturnInfo.class);
        if (mReturnInfo.getType().equals("success")) {
            if (type.equals("个人信息")) {
                // Converting the content with toJson and then fromJson turns Gson's generic map
                // into a typed PersonalInfo.
                mPersonalInfo = gson.fromJson(gson.toJson(mReturnInfo.getContent()), PersonalInfo.class);
                if (!TextUtils.isEmpty(mPersonalInfo.getName())) {
                    tv_name.setText(mPersonalInfo.getName());
                    tv_name1.setText(mPersonalInfo.getName());
                } else {
                    tv_name.setText("-");
                    tv_name1.setText("");
                }
                if (!TextUtils.isEmpty(mPersonalInfo.getIdNumber())) {
                    tv_idnumber.setText(mPersonalInfo.getIdNumber());
                } else {
                    tv_idnumber.setText("");
                }
                if (!TextUtils.isEmpty(mPersonalInfo.getGender())) {
                    tv_sex.setText(mPersonalInfo.getGender());
                } else {
                    tv_sex.setText("");
                }
                // Age is a nullable number shown as decimal text; for example, 30 becomes "30". A
                // missing age gives an empty view.
                if (mPersonalInfo.getAge() != null) {
                    tv_age.setText(mPersonalInfo.getAge() + "");
                } else {
                    tv_age.setText("");
                }
                if (!TextUtils.isEmpty(mPersonalInfo.getMobile())) {
                    tv_mobile.setText(mPersonalInfo.getMobile());
                } else {
                    tv_mobile.setText("");
                }
                if (!TextUtils.isEmpty(mPersonalInfo.getEducation())) {
                    tv_educations.setText(mPersonalInfo.getEducation());
                } else {
                    tv_educations.setText("");
                }
                if (!TextUtils.isEmpty(mPersonalInfo.getFamilyAddress())) {
                    tv_province_x.setText(mPersonalInfo.getFamilyAddress());
                } else {
                    tv_province_x.setText("");
                }
                if (!TextUtils.isEmpty(mPersonalInfo.getFamilyAddressDetail())) {
                    tv_addressDetail.setText(mPersonalInfo.getFamilyAddressDetail());
                } else {
                    tv_addressDetail.setText("");
                }
                if (!TextUtils.isEmpty(mPersonalInfo.getCorpPost())) {
                    tv_position.setText(mPersonalInfo.getCorpPost());
                } else {
                    tv_position.setText("");
                }
                if (!TextUtils.isEmpty(mPersonalInfo.getIncomes())) {
                    tv_incomes.setText(mPersonalInfo.getIncomes());
                } else {
                    tv_incomes.setText("");
                }
                // This flag alone decides whether the card block is visible; the card values below
                // are filled independently of it.
                if (mPersonalInfo.isHasCreditCard()) {
                    tv_creditcard.setText("有信用卡");
                    ll_creditcard_info.setVisibility(View.VISIBLE);
                } else {
                    tv_creditcard.setText("无信用卡");
                    ll_creditcard_info.setVisibility(View.GONE);
                }
                // With no card object, the five card views keep whatever text they already had.
                if (mPersonalInfo.getCreditCard() != null) {
                    if (!TextUtils.isEmpty(mPersonalInfo.getCreditCard().getBankName())) {
                        tv_bank.setText(mPersonalInfo.getCreditCard().getBankName());
                    } else {
                        tv_bank.setText("");
                    }
                    if (!TextUtils.isEmpty(mPersonalInfo.getCreditCard().getNumber())) {
                        tv_banknumber.setText(mPersonalInfo.getCreditCard().getNumber());
                    } else {
                        tv_banknumber.setText("");
                    }
                    if (!TextUtils.isEmpty(mPersonalInfo.getCreditCard().getIssuingDate())) {
                        tv_date.setText(mPersonalInfo.getCreditCard().getIssuingDate());
                    } else {
                        tv_date.setText("");
                    }
                    if (!TextUtils.isEmpty(mPersonalInfo.getCreditCard().getIndate())) {
                        // The expiry value is passed through Utils.splitString before display.
                        tv_validdate.setText(Utils.splitString(mPersonalInfo.getCreditCard().getIndate()));
                    } else {
                        tv_validdate.setText("");
                    }
                    // The limit is a nullable number shown as its text form, or empty when
                    // missing.
                    if (mPersonalInfo.getCreditCard().getAmount() != null) {
                        tv_limit.setText(mPersonalInfo.getCreditCard().getAmount() + "");
                    } else {
                        tv_limit.setText("");
                    }
                }
                if (!TextUtils.isEmpty(mPersonalInfo.getAvatar())) {
                    // An avatar path starting with /upload is prefixed with the server host so it
                    // can be loaded; any other value is used as is. For example, /upload/a.png
                    // becomes the host followed by /upload/a.png. The change is written back into
                    // mPersonalInfo, so the edit screen receives the full address.
                    if (mPersonalInfo.getAvatar().indexOf("/upload") == 0) {
                        mPersonalInfo.setAvatar("https://www.app-host.example" + mPersonalInfo.getAvatar());
                    }
                    // The avatar is loaded cropped to a circle into the header image.
                    GlideUtils.LoadCircleImage(this, mPersonalInfo.getAvatar(), iv_head);
                }
            }
        } else {
            if (!TextUtils.isEmpty((CharSequence) mReturnInfo.getContent())) {
                ShowToast.showTips((String) mReturnInfo.getContent(), MyPersonInfo.this);
            }
        }
    }

}
