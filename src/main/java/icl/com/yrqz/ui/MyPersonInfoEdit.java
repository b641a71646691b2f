/*
 * Runs a screen for editing a personal profile. It fills the form from a PersonalInfo passed as
 * JSON in the launching Intent, lets the user pick education, income, issuing bank, issuing date
 * and home area, and posts the checked fields to the server. Area picking happens in another
 * activity; the chosen province, city and district come back through shared preferences and a
 * "dizhi" flag that onResume reads once. The bank picker relies on getBank having filled bankList
 * and bankS in the same order. Avatar changes pass through a permission request, a gallery or
 * camera popup and a Base64 upload, and all three network calls end in handleResponse, which
 * branches on an action label.
 */
package icl.com.yrqz.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.qqtheme.framework.picker.SinglePicker;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions2.RxPermissions;

import icl.com.yrqz.R;
import icl.com.yrqz.base.AppManager;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.BankMsgInfo;
import icl.com.yrqz.entity.PersonalInfo;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.NoDialogCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.BitmapUtil;
import icl.com.yrqz.utils.GlideUtils;
import icl.com.yrqz.utils.IdCardUtils;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;
import icl.com.yrqz.weigth.MyPopupWindow;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The activity is its own click listener, so the switch in onClick handles every tappable view
 * that initView registers.
 */
public class MyPersonInfoEdit extends BaseActivity implements View.OnClickListener {
    /**
     * The radio buttons are not grouped; initView and onClick keep each pair exclusive by hand,
     * checking one button and unchecking the other.
     */
    private RadioButton rbt_has, rbt_hasno;
    private ImageView iv_head;
    private TextView tv_name, tv_male, tv_female, tv_has, tv_hasno, tv_incomes, tv_educations, tv_province_x, tv_bank, tv_date;
    private LinearLayout ll_creditcard_info, ll_incomes, ll_educations, ll_province_x, ll_bank, ll_date;
    private RadioButton rbt_male, rbt_female;
    private EditText et_age, et_banknumber, et_validdate, et_limit, et_name, et_idnumber, et_mobile, et_addressDetail, et_position;
    private TextView btn_next;
    private PersonalInfo mPersonalInfo;
    private MyPopupWindow menuWindow;
    /**
     * Holds the Base64 text of the compressed avatar file. It is set before uploadHeadImg and read
     * again in handleResponse to draw the new head image once the upload succeeds.
     */
    private String picStr;
    /**
     * One map is reused for every save attempt. It is cleared at the start of each attempt so
     * fields from an earlier, rejected attempt are not sent.
     */
    private Map param = new HashMap();
    private RxPermissions rxPermission;
    /**
     * The request codes are passed to GalleryFinal and come back in the result callback, but the
     * callback handles both sources the same way.
     */
    private final int REQUEST_CODE_CAMERA = 1000;//拍照请求码
    private final int REQUEST_CODE_GALLERY = 1001;
    /**
     * educationS and incomeS are fixed lists; bankS starts empty and is filled from the getBank
     * response.
     */
    private ArrayList<String> educationS, bankS;
    /**
     * education and income hold the chosen label itself, which is the value sent on save. They
     * stay null until loaded or picked, and save validation checks them, not the TextView text.
     */
    private String education;//学历
    private String income;//收入
    private ArrayList<String> incomeS;
    /**
     * Id of the most specific region chosen: a district id replaces a city id. While it is null,
     * saving is blocked.
     */
    private Long area;
    private Long bankId;//银行id
    /**
     * Kept index-aligned with bankS, so the position picked in the bank picker selects both the
     * shown name and the id in bankId.
     */
    private List<BankMsgInfo> bankList;
    private String bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_personal_info_edit);
        setTitle("个人资料");
        setBack();
        initView();
    }

    private void initView() {
        // Created once here so that every avatar tap reuses the same permission helper.
        rxPermission = new RxPermissions(this);
        // Every prefill step below dereferences this object, so the caller must put a PersonalInfo
        // JSON under the "mPersonalInfo" extra.
        mPersonalInfo = new Gson().fromJson(getIntent().getStringExtra("mPersonalInfo"), PersonalInfo.class);
        // Clears the area-returned flag so the first onResume after creation does not apply an
        // area left over from an earlier visit.
        Utils.saveBooleanSP(MyPersonInfoEdit.this, "yrqz", "dizhi", false);
        educationS = new ArrayList<>();
        bankS = new ArrayList<>();
        // The list order is the order shown in the picker, and the picked string is sent unchanged
        // as the education value.
        educationS.add("高中及以下");
        educationS.add("大专");
        educationS.add("本科");
        educationS.add("研究生");
        educationS.add("硕士");
        educationS.add("博士");
        educationS.add("博士后");
        incomeS = new ArrayList<>();
        incomeS.add("2000元以下");
        incomeS.add("2001~3000元");
        incomeS.add("3001~5000元");
        incomeS.add("5001~8000元");
        incomeS.add("8001~10000元");
        incomeS.add("10001~50000元");
        incomeS.add("50000元以上");
        iv_head = (ImageView) findViewById(R.id.iv_head);
        iv_head.setOnClickListener(this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        rbt_male = (RadioButton) findViewById(R.id.rbt_male);
        rbt_female = (RadioButton) findViewById(R.id.rbt_female);
        tv_male = (TextView) findViewById(R.id.tv_male);
        tv_female = (TextView) findViewById(R.id.tv_female);
        rbt_male.setOnClickListener(this);
        rbt_female.setOnClickListener(this);
        tv_male.setOnClickListener(this);
        tv_female.setOnClickListener(this);
        rbt_has = (RadioButton) findViewById(R.id.rbt_has);
        rbt_hasno = (RadioButton) findViewById(R.id.rbt_hasno);
        tv_has = (TextView) findViewById(R.id.tv_has);
        tv_hasno = (TextView) findViewById(R.id.tv_hasno);
        rbt_has.setOnClickListener(this);
        rbt_hasno.setOnClickListener(this);
        tv_has.setOnClickListener(this);
        tv_hasno.setOnClickListener(this);
        ll_creditcard_info = (LinearLayout) findViewById(R.id.ll_creditcard_info);
        ll_educations = (LinearLayout) findViewById(R.id.ll_educations);
        tv_educations = (TextView) findViewById(R.id.tv_educations);
        ll_incomes = (LinearLayout) findViewById(R.id.ll_incomes);
        tv_incomes = (TextView) findViewById(R.id.tv_incomes);
        ll_province_x = (LinearLayout) findViewById(R.id.ll_province_x);
        tv_province_x = (TextView) findViewById(R.id.tv_province_x);
        ll_bank = (LinearLayout) findViewById(R.id.ll_bank);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        tv_date = (TextView) findViewById(R.id.tv_date);
        et_validdate = (EditText) findViewById(R.id.et_validdate);
        ll_educations.setOnClickListener(this);
        ll_incomes.setOnClickListener(this);
        ll_province_x.setOnClickListener(this);
        ll_bank.setOnClickListener(this);
        ll_date.setOnClickListener(this);

        et_name = (EditText) findViewById(R.id.et_name);
        et_idnumber = (EditText) findViewById(R.id.et_idnumber);
        et_age = (EditText) findViewById(R.id.et_age);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_mobile.setEnabled(false);//手机号不可更改
        et_addressDetail = (EditText) findViewById(R.id.et_addressDetail);
        et_position = (EditText) findViewById(R.id.et_position);
        et_banknumber = (EditText) findViewById(R.id.et_banknumber);
        et_limit = (EditText) findViewById(R.id.et_limit);
        btn_next = (TextView) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // Keeps the age field derived from the ID number while the user types.
        et_idnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            //编辑后的回调
            public void afterTextChanged(Editable s) {
                // Only an 18-character number is parsed. For example, a 17-character value clears
                // age, and an 18-character value that parseAge rejects with an exception also
                // clears it. Prefilling the ID number further down already fires this watcher; the
                // stored age set after it then overwrites the parsed value when present.
                String idNumber = et_idnumber.getText().toString();
                //18位身份证号时解析年龄
                if (!TextUtils.isEmpty(idNumber)) {
                    if (idNumber.length() == 18) {
                        try {
                            et_age.setText(IdCardUtils.parseAge(idNumber) + "");
                        } catch (Exception e) {
                            et_age.setText("");
                        }
                    } else {
                        et_age.setText("");
                    }
                } else {
                    et_age.setText("");
                }
            }
        });

        // Each field below shows the stored value, or an empty text or the "请选择" placeholder.
        // education, income, area and bankId are also copied into fields, because save validation
        // reads those fields and not the views.
        if (!TextUtils.isEmpty(mPersonalInfo.getName())) {
            tv_name.setText(mPersonalInfo.getName() + "");//姓名
            et_name.setText(mPersonalInfo.getName() + "");
        } else {
            tv_name.setText("-");
            et_name.setText("");
        }
        if (!TextUtils.isEmpty(mPersonalInfo.getIdNumber())) {
            et_idnumber.setText(mPersonalInfo.getIdNumber() + "");
        } else {
            et_idnumber.setText("");
        }
        // "男" checks male, and any other non-empty value checks female. An empty gender leaves
        // both buttons as the layout sets them.
        if (!TextUtils.isEmpty(mPersonalInfo.getGender())) {
            if (mPersonalInfo.getGender().equals("男")) {
                rbt_male.setChecked(true);
                rbt_female.setChecked(false);
            } else {
                rbt_male.setChecked(false);
                rbt_female.setChecked(true);
            }
        }
        // Runs after the ID number prefill, so a stored age takes priority over the one the
        // watcher parsed.
        if (mPersonalInfo.getAge() != null) {
            et_age.setText(mPersonalInfo.getAge() + "");
        } else {
            et_age.setText("");
        }
        if (!TextUtils.isEmpty(mPersonalInfo.getMobile())) {
            et_mobile.setText(mPersonalInfo.getMobile() + "");
        } else {
            et_mobile.setText("");
        }
        if (!TextUtils.isEmpty(mPersonalInfo.getEducation())) {
            tv_educations.setText(mPersonalInfo.getEducation() + "");
            education = mPersonalInfo.getEducation();
        } else {
            tv_educations.setText("请选择");
        }
        // area is set only when address text exists. Otherwise it stays null and the user must
        // pick an area before saving.
        if (!TextUtils.isEmpty(mPersonalInfo.getFamilyAddress())) {
            tv_province_x.setText(mPersonalInfo.getFamilyAddress() + "");
            area = mPersonalInfo.getAreaId();
        } else {
            tv_province_x.setText("请选择");
        }
        if (!TextUtils.isEmpty(mPersonalInfo.getFamilyAddressDetail())) {
            et_addressDetail.setText(mPersonalInfo.getFamilyAddressDetail() + "");//现居详细地址
        } else {
            et_addressDetail.setText("");
        }
        if (!TextUtils.isEmpty(mPersonalInfo.getCorpPost())) {
            et_position.setText(mPersonalInfo.getCorpPost() + "");//职位
        } else {
            et_position.setText("");
        }
        if (!TextUtils.isEmpty(mPersonalInfo.getIncomes())) {
            tv_incomes.setText(mPersonalInfo.getIncomes() + "");//收入
            income = mPersonalInfo.getIncomes();
        } else {
            tv_incomes.setText("请选择");
        }
        // The visibility of the card block matters beyond display: save uses it to decide whether
        // card fields are validated and sent.
        if (mPersonalInfo.isHasCreditCard()) {
            rbt_has.setChecked(true);
            rbt_hasno.setChecked(false);
            ll_creditcard_info.setVisibility(View.VISIBLE);
        } else {
            rbt_has.setChecked(false);
            rbt_hasno.setChecked(true);
            ll_creditcard_info.setVisibility(View.GONE);
        }
        // With no credit card object, the card fields keep their layout defaults, and bankId stays
        // null until a bank is picked.
        if (mPersonalInfo.getCreditCard() != null) {
            if (!TextUtils.isEmpty(mPersonalInfo.getCreditCard().getBankName())) {
                tv_bank.setText(mPersonalInfo.getCreditCard().getBankName() + "");
                bankId = mPersonalInfo.getCreditCard().getBankId();
            } else {
                tv_bank.setText("请选择");
            }
            if (!TextUtils.isEmpty(mPersonalInfo.getCreditCard().getNumber())) {
                et_banknumber.setText(mPersonalInfo.getCreditCard().getNumber() + "");
            } else {
                et_banknumber.setText("");
            }
            // The issuing date text also acts as a flag: the placeholder makes save demand a date.
            if (!TextUtils.isEmpty(mPersonalInfo.getCreditCard().getIssuingDate())) {
                tv_date.setText(mPersonalInfo.getCreditCard().getIssuingDate() + "");
            } else {
                tv_date.setText("请选择");
            }
            if (!TextUtils.isEmpty(mPersonalInfo.getCreditCard().getIndate())) {
                et_validdate.setText(Utils.splitString(mPersonalInfo.getCreditCard().getIndate()) + "");
            } else {
                et_validdate.setText("");
            }
            if (mPersonalInfo.getCreditCard().getAmount() != null) {
                et_limit.setText(mPersonalInfo.getCreditCard().getAmount() + "");
            } else {
                et_limit.setText("");
            }
        }

        // A relative avatar path that begins with "/upload" is turned into an absolute address
        // before Glide loads it. Any other value is loaded as stored.
        if (!TextUtils.isEmpty(mPersonalInfo.getAvatar())) {
            if (mPersonalInfo.getAvatar().indexOf("/upload") == 0) {
                mPersonalInfo.setAvatar("https://www.app-host.example" + mPersonalInfo.getAvatar());
            }
            GlideUtils.LoadCircleImage(this, mPersonalInfo.getAvatar(), iv_head);
        }
        // Called last so the bank picker gets its options. Until the response arrives, bankS is
        // empty.
        getBank();//获取银行列表
    }


    @Override
    protected void onResume() {
        // Consumes an area picked in ShenShiList. The flag is reset first so the result is applied
        // only once.
        super.onResume();
        //地址中的省市区选择
        if (Utils.getBooleanSP(MyPersonInfoEdit.this, "yrqz", "dizhi", false)) {
            Utils.saveBooleanSP(MyPersonInfoEdit.this, "yrqz", "dizhi", false);
            // Constant.addres is a shared builder, emptied here before the new address is built
            // from the saved parts.
            if (Constant.addres.length() != 0) Constant.addres.delete(0, Constant.addres.length());
            if (Constant.addres.length() != 0) Constant.addres.delete(0, Constant.addres.length());
            //如果为空即表示没有点击进入详情列表
            if (!TextUtils.isEmpty(Utils.getStringSP(MyPersonInfoEdit.this, "yrqz", "sheng", ""))) {
                // Parts are joined with no separator. For example, sheng "A", shi "B" and an empty
                // qu give "AB" with area set to shiId; a non-empty qu appends its text and
                // replaces area with quId.
                Constant.addres.append(Utils.getStringSP(MyPersonInfoEdit.this, "yrqz", "sheng", ""));
            }
            if (!TextUtils.isEmpty(Utils.getStringSP(MyPersonInfoEdit.this, "yrqz", "shi", ""))) {
                Constant.addres.append(Utils.getStringSP(MyPersonInfoEdit.this, "yrqz", "shi", ""));
                area = Long.parseLong(Utils.getStringSP(MyPersonInfoEdit.this, "yrqz", "shiId", ""));
            }
            if (!TextUtils.isEmpty(Utils.getStringSP(MyPersonInfoEdit.this, "yrqz", "qu", ""))) {
                Constant.addres.append(Utils.getStringSP(MyPersonInfoEdit.this, "yrqz", "qu", ""));
                area = Long.parseLong(Utils.getStringSP(MyPersonInfoEdit.this, "yrqz", "quId", ""));
            }
            tv_province_x.setText(Constant.addres + "");
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next://保存
                // Save path: fields are checked in a fixed order, and the first missing one shows
                // a tip and returns without sending anything.
                param.clear();
                //姓名
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    ShowToast.showTips("请输入真实姓名", this);
                    return;
                } else {
                    param.put("name", et_name.getText().toString());
                }
                //年龄
                if (TextUtils.isEmpty(et_age.getText().toString())) {
                    ShowToast.showTips("请输入您的年龄", this);
                    return;
                } else {
                    // Age is sent as field text, which the ID watcher or the stored age may have
                    // filled.
                    param.put("age", et_age.getText().toString());
                }
                //身份证号码
                if (TextUtils.isEmpty(et_idnumber.getText().toString())) {
                    ShowToast.showTips("请输入您的身份证号码", this);
                    return;
                } else {
                    param.put("idNumber", et_idnumber.getText().toString());
                }
                //性别
                if (rbt_male.isChecked()) {
                    param.put("gendar", "male");
                } else if (rbt_female.isChecked()) {
                    param.put("gendar", "female");
                }
                //是否有信用卡
                if (rbt_has.isChecked()) {
                    param.put("hasCreditCard", "true");
                } else if (rbt_hasno.isChecked()) {
                    param.put("hasCreditCard", "false");
                }
                //职位
                if (TextUtils.isEmpty(et_position.getText().toString())) {
                    ShowToast.showTips("请输入您的职位", this);
                    return;
                } else {
                    param.put("corpPost", et_position.getText().toString());
                }
                //学历
                if (TextUtils.isEmpty(education)) {
                    ShowToast.showTips("请选择学历", this);
                    return;
                } else {
                    param.put("education", education);
                }
                //现居地址省市区
                if (area == null) {
                    ShowToast.showTips("请选择现居地址", this);
                    return;
                } else {
                    param.put("area", area + "");
                }
                //现居详细地址
                if (TextUtils.isEmpty(et_addressDetail.getText().toString())) {
                    ShowToast.showTips("请输入您的现居详细地址", this);
                    return;
                } else {
                    param.put("detail", et_addressDetail.getText().toString());
                }
                //收入
                if (TextUtils.isEmpty(income)) {
                    ShowToast.showTips("请选择收入", this);
                    return;
                } else {
                    param.put("incomes", income);
                }
                //信用卡信息
                if (ll_creditcard_info.getVisibility() == View.VISIBLE) {
                    if (bankId == null) {
                        ShowToast.showTips("请选择发卡行", this);
                        return;
                    } else {
                        param.put("bankId", bankId + "");
                    }
                    if (TextUtils.isEmpty(et_banknumber.getText().toString())) {
                        ShowToast.showTips("请输入卡号", this);
                        return;
                    } else {
                        param.put("cardNo", et_banknumber.getText().toString());
                    }
                    // An empty date text skips this check and omits issuingDate. The placeholder
                    // blocks saving, and any other text is sent as shown, for example the
                    // yyyy-MM-dd text from the date picker.
                    if (!TextUtils.isEmpty(tv_date.getText().toString())) {
                        if (tv_date.getText().toString().equals("请选择")) {
                            ShowToast.showTips("请选择发卡日期", this);
                            return;
                        } else {
                            param.put("issuingDate", tv_date.getText().toString());
                        }
                    }
                    if (TextUtils.isEmpty(et_validdate.getText().toString())) {
                        ShowToast.showTips("请输入有效期（年）", this);
                        return;
                    } else {
                        param.put("indate", et_validdate.getText().toString());
                    }
                    if (TextUtils.isEmpty(et_limit.getText().toString())) {
                        ShowToast.showTips("请输入额度（元）", this);
                        return;
                    } else {
                        param.put("amount", et_limit.getText().toString());
                    }
                }

                // Reached only when every required field passed; param now holds the full request
                // body.
                postPersonalInfoSave();
                break;
            case R.id.iv_head://更换头像

                // RxPermissions combines both permissions into one result. granted means both were
                // granted; the rationale branch means at least one was denied without "never ask
                // again"; the last branch covers a permanent denial and shows a tips dialog.
                rxPermission
                        .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .subscribe(permission -> {
                            if (permission.granted) {
                                ShowPickDialog();
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                Toast.makeText(this, "用户不给权限", Toast.LENGTH_SHORT).show();
                            } else {

                                Utils.showTipsDialog(MyPersonInfoEdit.this, "拍照，写入SD卡");
                            }
                        });
                break;
            // The text labels share cases with their radio buttons, so tapping a label acts like
            // tapping the button.
            case R.id.tv_male://男
            case R.id.rbt_male:
                rbt_male.setChecked(true);
                rbt_female.setChecked(false);
                break;
            case R.id.tv_female://女
            case R.id.rbt_female:
                rbt_male.setChecked(false);
                rbt_female.setChecked(true);
                break;
            case R.id.tv_has://是
            case R.id.rbt_has:
                rbt_has.setChecked(true);
                rbt_hasno.setChecked(false);
                ll_creditcard_info.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_hasno://否
            case R.id.rbt_hasno:
                rbt_has.setChecked(false);
                rbt_hasno.setChecked(true);
                ll_creditcard_info.setVisibility(View.GONE);
                break;

            case R.id.ll_incomes://选择收入
                // The picker reports a position; looking it up in incomeS gives the same string
                // that is shown and sent.
                Utils.setPicker(this, incomeS, new SinglePicker.OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        tv_incomes.setText(incomeS.get(index));
                        income = incomeS.get(index);
                    }
                }, "选择收入");

                break;
            case R.id.ll_educations://选择学历
                Utils.setPicker(this, educationS, new SinglePicker.OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        tv_educations.setText(educationS.get(index));
                        education = educationS.get(index);
                    }
                }, "选择学历");
                break;
            case R.id.ll_province_x:
                // The city and district parts are cleared before opening ShenShiList, so onResume
                // sees only values picked on this trip. onResume reads these keys only when the
                // "dizhi" flag is true.
                Utils.saveStringSP(MyPersonInfoEdit.this, "yrqz", "sheng", "");
                Utils.saveStringSP(MyPersonInfoEdit.this, "yrqz", "shi", "");
                Utils.saveStringSP(MyPersonInfoEdit.this, "yrqz", "qu", "");
                Intent intent = new Intent(this, ShenShiList.class);
                startActivity(intent);

                break;
            case R.id.ll_bank://发卡行
                // The picked position indexes both bankS and bankList. This relies on
                // handleResponse having built them together from the same response.
                Utils.setPicker(this, bankS, new SinglePicker.OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        tv_bank.setText(bankS.get(index));
                        // Only bankId is stored. The bank name is shown but not sent, because save
                        // sends just the id.
                        bankId = bankList.get(index).getId();
                    }
                }, "选择银行");
                break;
            case R.id.ll_date://发卡日期弹窗
                // The dialog opens at dateAndTime, which is today's date at first and the last
                // picked date afterwards.
                new DatePickerDialog(this, dateSetListener,
                        dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH))
                        .show();
                break;
        }
    }

    /**
     * The format has no locale set, and its output is both shown and sent as issuingDate.
     */
    DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    /**
     * monthOfYear is zero-based, as is Calendar.MONTH, so a picked month value of 0 formats as
     * "01".
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            tv_date.setText(fmtDate.format(dateAndTime.getTime()));
        }
    };

    /**
     * Shows a two-button popup anchored at the bottom, using the window of the save button. Both
     * choices dismiss the popup first and share one result callback.
     */
    private void ShowPickDialog() {
        menuWindow = new MyPopupWindow(this, new View.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(View v) {
                menuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.btn_one:
                        GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, mOnHanlderResultCallback);
                        break;
                    case R.id.btn_two:
                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA, mOnHanlderResultCallback);
                        break;
                    default:
                        break;
                }
            }
        }, "从相册中获取", "现在拍照");
        // Any view in the window works as the anchor; the gravity puts the popup at the bottom,
        // centred horizontally.
        menuWindow.showAtLocation(findViewById(R.id.btn_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @SuppressLint("NewApi")
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Only the first returned photo is used. It is compressed to a new file, and that
            // file's Base64 text becomes picStr before the upload.
            String newFilePath = resultList.get(0).getPhotoPath();
            String newPath = BitmapUtil.compressImage(newFilePath);
            File file = new File(newPath);
            Uri uri = Uri.fromFile(file);
            Bitmap bitmap = null;
            // If reading the bitmap or the file throws IOException, the trace is printed and no
            // upload happens, so the avatar stays unchanged.
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                picStr = Utils.fileToBase64(file);

                uploadHeadImg();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Shows GalleryFinal's own error message.
            Toast.makeText(MyPersonInfoEdit.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * 上传图片接口
     */
    public void uploadHeadImg() {
        // Posts picStr under "img". Tagging the request with this activity groups it with the
        // other requests from this screen under one tag.
        PostRequest request = OkGo.<String>post(SysConfig.getURL("account/headImg"))
                .tag(this)
                .params("img", picStr);
        request.execute(new NoDialogCallback<String>(this, String.class) {
            @Override
            public void onSuccess(String resultList, Call call, Response response) {
                handleResponse(resultList, call, response, "更换头像");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Runs the base callback's error handling first, then the app's shared HTTP error
                // handler.
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    /**
     * 个人资料修改保存接口
     */
    public void postPersonalInfoSave() {
        // Sends every field the save check collected in param as form parameters.
        PostRequest request = OkGo.<String>post(SysConfig.getURL("account/personal-info-save")).tag(this);
        request.params(param);
        request.execute(new DialogCallback<String>(MyPersonInfoEdit.this, String.class) {
            @Override
            public void onSuccess(String resultList, Call call, Response response) {
                handleResponse(resultList, call, response, "保存资料");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    /**
     * 获取银行列表接口
     */
    public void getBank() {
        // Fetches the bank list used by the issuing-bank picker; its result is handled under the
        // "银行" label.
        GetRequest request = OkGo.<String>get(SysConfig.getURL("bank ")).tag(this);
        request.execute(new DialogCallback<String>(MyPersonInfoEdit.this, String.class) {
            @Override
            public void onSuccess(String resultList, Call call, Response response) {
                handleResponse(resultList, call, response, "银行");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    /**
     * Parses the reply as a ReturnInfo. When its type is "success", the action label picks the
     * follow-up step, so callers must pass exactly one of the three labels used here. On any other
     * type, the content is shown as a tip if it is a non-empty string.
     */
    protected <T> void handleResponse(T result, Call call, Response response, String action) {
        Gson gson = new Gson();
        ReturnInfo returnInfo = gson.fromJson((String) result, ReturnInfo.class);
        if (returnInfo.type.equals("success")) {
            if (action.equals("更换头像")) {
                // Draws the avatar from the uploaded picStr instead of reloading it from the
                // server.
                iv_head.setImageBitmap(Utils.createCircleImage(Utils.base64ToBitmap(picStr)));
            } else if (action.equals("保存资料")) {
                //操作成功
                ShowToast.showTips((String) returnInfo.getContent() + "", this);
                // A successful save shows the server's message and closes this screen through
                // AppManager.
                AppManager.getAppManager().finishActivity(this);
            } else if (action.equals("银行")) {
                // The content is serialized back to JSON and parsed as a list of BankMsgInfo.
                // bankS is then rebuilt in the same order, which keeps picker positions aligned
                // with bankList.
                bankList = Utils.fromJsonList(gson.toJson(returnInfo.getContent()), BankMsgInfo.class);
                bankS.clear();
                for (int i = 0; i < bankList.size(); i++) {
                    bankS.add(bankList.get(i).getName());
                }
            }
        } else {
            //操作失败
            if (!TextUtils.isEmpty((String) returnInfo.getContent()))
                ShowToast.showTips((String) returnInfo.getContent(), this);
        }
    }

}
