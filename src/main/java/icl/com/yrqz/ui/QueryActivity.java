/*
 * Shows a grid of query tiles and a credit-report request form, and runs both through one click
 * handler and one response handler. onResume fetches the user's profile and a status record, and
 * the profile prefills the form's name and phone. Each network method sends its reply to
 * handleResponse with a Chinese tag string. That tag decides whether the reply is stored, opens a
 * web page through WebPathHelper's static title and path, or fills a picker. The form's province,
 * city and county pickers keep state across clicks through aredType and three id fields, so levels
 * must be chosen top-down.
 */
package icl.com.yrqz.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import icl.com.yrqz.R;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.entity.AreaBean;
import icl.com.yrqz.entity.LoginBean;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.entity.StatusInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.NoDialogCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.IdCardUtils;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as the click listener for the tiles wired in initView and for the views inside the
 * customization dialog, so onClick handles ids from two layouts.
 */
public class QueryActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_socialsecurity, ll_providentfund,
            ll_bank_credit, ll_credit_report, ll_qcellcore, ll_dishonest;
    /**
     * Filled from the 查询状态 reply in handleResponse.
     */
    private StatusInfo statusInfo;
    /**
     * Current user profile, set from the 个人信息 reply or reread from shared preferences after a
     * save; dialogCustomization reads it to prefill name and mobile and checks it for null first.
     */
    private LoginBean login;
    /**
     * Form fields for the customization request; cleared at the start of every submit click and
     * posted whole by postCxbCustomization.
     */
    private Map param = new HashMap();
    /**
     * Server code of the chosen service type, taken from typeList; stays empty until the user
     * picks, and while empty the form cannot be submitted.
     */
    private String type;
    /**
     * Parallel lists: typeS holds the picker labels and typeList the codes sent to the server, so
     * index 0 pairs the first label with ACCEPT_PAID and index 1 the second with ACCEPT_UNPAID.
     */
    private List<String> typeList, typeS;
    /**
     * Points into the most recently built customization dialog and is reassigned each time that
     * dialog is created.
     */
    private TextView tv_type;
    private TextView tv_province, tv_city, tv_area;
    /**
     * The open input or customization dialog; response handling dismisses whichever dialog is
     * stored here.
     */
    private Dialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so profile and status are refreshed after child
        // screens close, not only at first launch.
        getCustomer();
        getStatus();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query);
        setTitle("常用工具");
        setBack();
        initView();
    }

    /**
     * Binds the tiles to this listener and fills the service-type lists, which onClick later reads
     * when the type field is tapped.
     */
    private void initView() {
        ll_socialsecurity = (LinearLayout) findViewById(R.id.ll_socialsecurity);
        ll_providentfund = (LinearLayout) findViewById(R.id.ll_providentfund);
        ll_bank_credit = (LinearLayout) findViewById(R.id.ll_bank_credit);
        ll_credit_report = (LinearLayout) findViewById(R.id.ll_credit_report);
        ll_qcellcore = (LinearLayout) findViewById(R.id.ll_qcellcore);
        ll_dishonest = (LinearLayout) findViewById(R.id.ll_dishonest);
        ll_socialsecurity.setOnClickListener(this);
        ll_providentfund.setOnClickListener(this);
        ll_bank_credit.setOnClickListener(this);
        ll_credit_report.setOnClickListener(this);
        ll_qcellcore.setOnClickListener(this);
        ll_dishonest.setOnClickListener(this);
        // Only the first three tiles get their height set from their width.
        Utils.setViewHeightByWidth(ll_socialsecurity);
        Utils.setViewHeightByWidth(ll_providentfund);
        Utils.setViewHeightByWidth(ll_bank_credit);
        // Labels and codes are added in the same order; a new type must be added to both lists at
        // the same position.
        typeS = new ArrayList<>();
        typeList = new ArrayList<>();
        typeS.add("接受有偿");
        typeS.add("接受无偿");
        typeList.add("ACCEPT_PAID");
        typeList.add("ACCEPT_UNPAID");
    }

    /**
     * One switch serves the tiles and the dialog views. Three tiles open QueryQcellcore with
     * different type extras. The area fields set aredType before requesting a list, so the shared
     * response handler knows which level the picker fills.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_type:
                // The picked index reads both lists, giving the label to display and the code to
                // send.
                Utils.setPicker(this, typeS,
                        new SinglePicker.OnItemPickListener<String>() {
                            @Override
                            public void onItemPicked(int index, String item) {
                                tv_type.setText(typeS.get(index));
                                type = typeList.get(index);
                            }
                        }, "选择服务类型");
                break;
            case R.id.ll_bank_credit: {
                Intent intent = new Intent(QueryActivity.this, QueryQcellcore.class);
                intent.putExtra("type", "id_card");
                startActivity(intent);
            }
            break;
            case R.id.ll_providentfund: {
                Intent intent = new Intent(QueryActivity.this, QueryQcellcore.class);
                intent.putExtra("type", "telphone");
                startActivity(intent);
            }
            break;
            case R.id.ll_socialsecurity: {
                Intent intent = new Intent(QueryActivity.this, QueryQcellcore.class);
                intent.putExtra("type", "ip_addredd");
                startActivity(intent);
            }
            break;
            case R.id.tv_province: {
                // aredType is set before the request because the picker callback built in
                // handleResponse reads it only when the reply arrives.
                aredType = "province";
                areaProvince();
            }
            break;
            case R.id.tv_city:
                // Levels are loaded in order: the city list needs provinceId and the county list
                // needs cityId; without them a toast asks for the level above and no request is
                // made.
                if (!TextUtils.isEmpty(provinceId)) {
                    aredType = "city";
                    area(provinceId);
                } else {
                    ShowToast.showTips("请先选择省", this);
                }
                break;
            case R.id.tv_area:
                if (!TextUtils.isEmpty(cityId)) {
                    aredType = "area";
                    area(cityId);
                } else {
                    ShowToast.showTips("请先选择市", this);
                }
                break;
            // The carrier tile opens QueryQcellcore without a type extra.
            case R.id.ll_qcellcore:
                startActivity(new Intent(this, QueryQcellcore.class));
                break;
            case R.id.ll_dishonest:
                startActivity(new Intent(this, QueryCourtBreakfaith.class));
                break;
            case R.id.ll_credit_report:
                dialogCustomization();
                break;
        }
    }

    /**
     * Builds a dialog asking for name and ID number. The submit button checks emptiness and format
     * field by field, shows the first failing message, and only then calls postSavePlInfo, whose
     * success reply dismisses this dialog.
     */
    public void dialogInput() {
        dialog = new Dialog(this, R.style.MyDialog);
        // With setCancelable(false), back presses and outside taps do not close the dialog; the
        // close row or a successful save are the ways out.
        dialog.setCancelable(false);
        View convertView = View.inflate(this, R.layout.dialog_input_tips, null);
        final EditText et_personname = (EditText) convertView.findViewById(R.id.et_personname);
        final EditText et_idnumber = (EditText) convertView.findViewById(R.id.et_idnumber);
        Button btnBuy = (Button) convertView.findViewById(R.id.btn_sure);
        LinearLayout ll_close = convertView.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_personname.getText().toString())) {
                    ShowToast.showTips("请输入您的姓名", QueryActivity.this);
                } else if (!IdCardUtils.isChineseWord(et_personname.getText().toString())) {
                    ShowToast.showTips("请输入正确的姓名", QueryActivity.this);
                } else if (TextUtils.isEmpty(et_idnumber.getText().toString())) {
                    ShowToast.showTips("请输入您的身份证号码", QueryActivity.this);
                } else if (!IdCardUtils.checkCardId(et_idnumber.getText().toString())) {
                    ShowToast.showTips("请输入正确的身份证号码", QueryActivity.this);
                } else {
                    postSavePlInfo(et_personname.getText().toString(), et_idnumber.getText().toString());
                }
            }
        });
        dialog.setContentView(convertView);
        dialog.show();
    }

    /**
     * Ids of the chosen area levels, written by the area picker in handleResponse; after any pick,
     * countyId holds the id of the deepest level chosen so far and is what the form sends as
     * areaId.
     */
    private String cityId;
    private String countyId;
    private String provinceId;

    /**
     * Builds the credit-report customization dialog and routes its type and area fields to this
     * activity's onClick.
     */
    public void dialogCustomization() {
        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCancelable(false);
        View convertView = View.inflate(this, R.layout.dialog_credit_tips, null);
        final EditText et_service = convertView.findViewById(R.id.et_service);
        // tv_type and the three area views are kept in fields because picker callbacks, which run
        // after this method returns, write their text.
        tv_type = convertView.findViewById(R.id.tv_type);
        tv_type.setOnClickListener(this);
        final EditText et_name = convertView.findViewById(R.id.et_name);
        final EditText et_mobile = convertView.findViewById(R.id.et_mobile);
        final EditText et_corName = convertView.findViewById(R.id.et_corName);
        // Only non-empty profile values are prefilled; login is null until the first profile reply
        // has been handled.
        if (login != null) {
            if (!TextUtils.isEmpty(login.getRealMobile())) {
                et_mobile.setText(login.getRealMobile());
            }
            if (!TextUtils.isEmpty(login.getName())) {
                et_name.setText(login.getName());
            }
        }
        tv_province = convertView.findViewById(R.id.tv_province);
        tv_province.setOnClickListener(this);
        tv_city = convertView.findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);
        tv_area = convertView.findViewById(R.id.tv_area);
        tv_area.setOnClickListener(this);
        Button btnBuy = (Button) convertView.findViewById(R.id.btn_sure);
        LinearLayout ll_close = convertView.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Validation is nested: each check runs only after the earlier fields passed and
                // were put into param, so only the first failing field's toast appears and nothing
                // is sent. A complete form leaves name, type, username, mobile, corpName and
                // areaId in param.
                param.clear();
                if (TextUtils.isEmpty(et_service.getText().toString())) {
                    ShowToast.showTips("请输入您的需要的信用评分报告内容", QueryActivity.this);
                } else {
                    param.put("name", et_service.getText().toString());
                    if (TextUtils.isEmpty(type)) {
                        ShowToast.showTips("请选择服务类型", QueryActivity.this);
                    } else {
                        param.put("type", type);
                        if (TextUtils.isEmpty(et_name.getText().toString())) {
                            ShowToast.showTips("请输入您的姓名", QueryActivity.this);
                        } else if (!IdCardUtils.isChineseWord(et_name.getText().toString())) {
                            ShowToast.showTips("请输入正确的姓名", QueryActivity.this);
                        } else {
                            param.put("username", et_name.getText().toString());
                            if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                                ShowToast.showTips("请输入联系电话", QueryActivity.this);
                            } else {
                                param.put("mobile", et_mobile.getText().toString());
                                if (TextUtils.isEmpty(et_corName.getText().toString())) {
                                    ShowToast.showTips("请输入公司全称", QueryActivity.this);
                                } else {
                                    param.put("corpName", et_corName.getText().toString());
                                    // countyId is set as soon as a province is picked, so choosing
                                    // only a province passes this check and areaId then carries
                                    // the province id.
                                    if (TextUtils.isEmpty(countyId)) {
                                        ShowToast.showTips("请选择所在城市", QueryActivity.this);
                                    } else {
                                        param.put("areaId", countyId);
                                        postCxbCustomization();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        dialog.setContentView(convertView);
        dialog.show();
    }

    /**
     * Fetches the profile; handleResponse parses it into login and saves it to shared preferences
     * under userinfo and login.
     */
    public void getCustomer() {//个人信息
        OkGo.<String>get(SysConfig.getURL("customer/customer")).tag(this).execute(new NoDialogCallback<String>(this, String.class) {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "个人信息");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    /**
     * Background request like getCustomer; both use NoDialogCallback, while the user-triggered
     * requests below use DialogCallback.
     */
    public void getStatus() {//查询状态
        OkGo.<String>get(SysConfig.getURL("cxb/status")).tag(this).execute(new NoDialogCallback<String>(this, String.class) {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "查询状态");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    /**
     * Posts name and ID number; on success handleResponse marks the stored profile with
     * setPlInfo(true) and closes the dialog.
     */
    public void postSavePlInfo(String name, String idNumber) {//保存用户信息
        OkGo.<String>post(SysConfig.getURL("cxb/savePlInfo")).tag(this)
                .params("name", name)
                .params("idNumber", idNumber)
                .execute(new NoDialogCallback<String>(this, String.class) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "保存用户信息");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * The three cxb query methods follow one pattern: a success reply opens a fixed web page for
     * that query, and a warn reply opens the path returned in the content.
     */
    public void getCxbShebao() {//社保
        OkGo.<String>get(SysConfig.getURL("cxb/shebao")).tag(this).execute(new DialogCallback<String>(this, String.class) {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "社保查询");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    public void getCxbGjj() {//公积金
        OkGo.<String>get(SysConfig.getURL("cxb/gjj")).tag(this).execute(new DialogCallback<String>(this, String.class) {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "公积金查询");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    public void getCxbZhengxin() {//征信
        OkGo.<String>get(SysConfig.getURL("cxb/zhengxin")).tag(this).execute(new DialogCallback<String>(this, String.class) {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "央行征信查询");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    /**
     * Sends the fields collected in param, so param must be filled first, as the submit handler in
     * dialogCustomization does.
     */
    public void postCxbCustomization() {//定制查询
        OkGo.<String>post(SysConfig.getURL("cxb/customization")).tag(this)
                .params(param)
                .execute(new DialogCallback<String>(this, String.class) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "信用报告查询");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * Which level the next area reply fills: province, city or area.
     */
    private String aredType;

    /**
     * Requests the top-level area list, with no parentId.
     */
    public void areaProvince() {
        OkGo.<String>get(SysConfig.getURL("area/maps.json")).tag(this).execute(new DialogCallback<String>(this, String.class) {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response, "地区");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }
        });
    }

    /**
     * Requests the children of parentId from the same endpoint that areaProvince uses.
     */
    public void area(String parentId) {
        OkGo.<String>get(SysConfig.getURL("area/maps.json")).tag(this)
                .params("parentId", parentId)
                .execute(new DialogCallback<String>(this, String.class) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "地区");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * Area entries stored in the same order as the picker labels, so a picked index selects the
     * matching id.
     */
    private List<AreaBean> listArea;

    /**
     * Parses each reply into ReturnInfo and branches first on its type (success, warn or anything
     * else), then on the tag each caller passes. The body must be a String despite the generic
     * parameter, because it is cast before parsing.
     */
    protected <T> void handleResponse(T body, Call call, Response response, String tag) {
        Gson gson = new Gson();
        ReturnInfo returnInfo = gson.fromJson((String) body, ReturnInfo.class);
        if (returnInfo.getType().equals("success")) {
            if ("个人信息".equals(tag)) {
                // The content is serialized and parsed again to turn Gson's generic map into a
                // LoginBean.
                login = gson.fromJson(gson.toJson(returnInfo.getContent()), LoginBean.class);
                Utils.saveBean2Sp(this, login, "userinfo", "login");
            } else if ("保存用户信息".equals(tag)) {
                // The profile is reread from preferences, flagged and saved back, so later screens
                // see that the personal info was saved.
                login = (LoginBean) Utils.getBeanFromSp(this, "userinfo", "login");
                login.setPlInfo(true);
                Utils.saveBean2Sp(this, login, "userinfo", "login");
                ShowToast.showTips("保存成功", this);
                dialog.dismiss();
            } else if (tag.equals("查询状态")) {
                statusInfo = gson.fromJson(gson.toJson(returnInfo.getContent()), StatusInfo.class);
            } else if (tag.equals("社保查询")) {
                // WebPathHelper reads its static title and path, so both are assigned before the
                // activity starts.
                WebPathHelper.title = "社保查询";
                WebPathHelper.path = "https://www.app-host.example/wap/cxb/shebao?app=app";
                startActivity(new Intent(this, WebPathHelper.class));
            } else if (tag.equals("公积金查询")) {
                WebPathHelper.title = "公积金查询";
                WebPathHelper.path = "https://www.app-host.example/wap/cxb/gjj?app=app";
                startActivity(new Intent(this, WebPathHelper.class));
            } else if (tag.equals("央行征信查询")) {
                WebPathHelper.title = "央行征信查询";
                WebPathHelper.path = "https://www.app-host.example/wap/cxb/zhengxin?app=app";
                startActivity(new Intent(this, WebPathHelper.class));
            } else if (tag.equals("信用报告查询")) {
                // The dialog closes on success, and any message in the content, cast to String, is
                // shown as a toast.
                dialog.dismiss();
                if (!TextUtils.isEmpty((String) returnInfo.getContent()))
                    ShowToast.showTips((String) returnInfo.getContent(), this);
            } else if ("地区".equals(tag)) {
                // The area content is a map from id to name. Each entry becomes an AreaBean with
                // the key as parentId, plus a picker label. Both lists grow in the same loop, so
                // picker index i always matches listArea.get(i). The order follows the HashMap's
                // key iteration, not the reply's order.
                Map map = gson.fromJson(gson.toJson(returnInfo.content), HashMap.class);
                listArea = new ArrayList<>();
                List<String> list = new ArrayList<>();
                Set set = map.keySet();
                for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    AreaBean bean = new AreaBean();
                    bean.setParentId(key);
                    bean.setAreaName((String) map.get(key));
                    listArea.add(bean);
                    list.add((String) map.get(key));
                }
                // The soft keyboard is hidden before the picker opens.
                Utils.hideInputWindow(this);
                // An empty map shows no picker and leaves the current selection unchanged.
                if (list.size() > 0) {
                    Utils.setPicker(this, list,
                            new SinglePicker.OnItemPickListener<String>() {
                                @Override
                                public void onItemPicked(int index, String item) {
                                    // Picking a province clears cityId and resets the city and
                                    // county labels, so the county list cannot be loaded until a
                                    // city of the new province is chosen. Example: after picking a
                                    // province, provinceId and countyId both hold its processed
                                    // id, and submission already passes the area check.
                                    if ("province".equals(aredType)) {
                                        tv_province.setText(listArea.get(index).getAreaName());
                                        provinceId = Utils.splitStringD(listArea.get(index).getParentId());
                                        countyId = Utils.splitStringD(listArea.get(index).getParentId());
                                        cityId = null;
                                        tv_city.setText("选择市");
                                        tv_area.setText("选择区/县");
                                    } else if ("city".equals(aredType)) {
                                        tv_city.setText(listArea.get(index).getAreaName());
                                        cityId = Utils.splitStringD(listArea.get(index).getParentId());
                                        countyId = Utils.splitStringD(listArea.get(index).getParentId());
                                        tv_area.setText("选择区/县");
                                    } else if ("area".equals(aredType)) {
                                        tv_area.setText(listArea.get(index).getAreaName());
                                        // A county pick changes only countyId, so provinceId and
                                        // cityId stay as chosen.
                                        countyId = Utils.splitStringD(listArea.get(index).getParentId());
                                    }
                                }
                            },
                            "选择所在地区");
                }

            }
        } else if (returnInfo.getType().equals("warn")) {
            // For a warn reply the content is a path to open; tags other than these four keep
            // whatever title WebPathHelper already held.
            if (tag.equals("社保查询")) {
                WebPathHelper.title = "社保查询";
            } else if (tag.equals("公积金查询")) {
                WebPathHelper.title = "公积金查询";
            } else if (tag.equals("央行征信查询")) {
                WebPathHelper.title = "央行征信查询";
            } else if (tag.equals("信用报告查询")) {
                WebPathHelper.title = "信用报告查询";
            }
            WebPathHelper.path = (String) returnInfo.getContent();
            startActivity(new Intent(this, WebPathHelper.class));
        } else {
            // Any other type shows the content as a toast when it is non-empty.
            if (!TextUtils.isEmpty((String) returnInfo.getContent()))
                ShowToast.showTips((String) returnInfo.getContent(), this);
        }
    }
}
