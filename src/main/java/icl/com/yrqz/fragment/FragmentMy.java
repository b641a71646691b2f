/*
 * Shows the account tab: a header with avatar, greeting and point balance, plus rows that open
 * related screens. onCreateView stores the host activity in Constant.nowContext and binds every
 * row to onClick. onResume calls getCustomer each time the fragment resumes. handleResponse then
 * saves the returned LoginBean, fills the header and builds wapRegisterUrl, which the invitation
 * row needs before it opens anything. The about row hands its page to WebPathHelper through static
 * fields rather than intent extras.
 */
package icl.com.yrqz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.LoginBean;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.NoDialogCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.ui.MyApplications;
import icl.com.yrqz.ui.MyIntegral;
import icl.com.yrqz.ui.MyInvitation;
import icl.com.yrqz.ui.MyPersonInfo;
import icl.com.yrqz.ui.MySetting;
import icl.com.yrqz.ui.MySuggest;
import icl.com.yrqz.ui.QueryActivity;
import icl.com.yrqz.ui.WebPathHelper;
import icl.com.yrqz.utils.AndroidChengjingshiUtils;
import icl.com.yrqz.utils.GlideUtils;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

public class FragmentMy extends Fragment implements View.OnClickListener {

    private View rootView;
    private ImageView iv_head;
    private TextView tv_mobile;
    private TextView tv_integral;
    private LinearLayout ll_query;
    private LinearLayout ll_apply;
    private LinearLayout ll_invitation;
    private LinearLayout ll_aboutus;
    private LinearLayout ll_suggest;
    private LinearLayout ll_setting;
    /**
     * Null until a customer response carries a non-empty real mobile; later responses without one
     * keep the previous value.
     */
    private String wapRegisterUrl;

    /**
     * 填充Fragment的布局
     *
     * @param inflater:
     *            将XML布局文件初始化为View类对象
     * @param container:
     *            容器
     * @param savedInstanceState:
     *            保存之前的状态
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        // Overwrites the shared static context with this fragment's activity, replacing whatever
        // another screen set.
        Constant.nowContext = getActivity();
        initView();
        return rootView;
    }

    private void initView() {
        new AndroidChengjingshiUtils(getActivity()).setImmerseLayout(rootView.findViewById(R.id.base_top), true);
        iv_head = (ImageView) rootView.findViewById(R.id.iv_head);
        tv_mobile = (TextView) rootView.findViewById(R.id.tv_mobile);
        tv_integral = (TextView) rootView.findViewById(R.id.tv_integral);
        ll_query = (LinearLayout) rootView.findViewById(R.id.ll_query);
        ll_apply = (LinearLayout) rootView.findViewById(R.id.ll_apply);
        ll_invitation = (LinearLayout) rootView.findViewById(R.id.ll_invitation);
        ll_aboutus = (LinearLayout) rootView.findViewById(R.id.ll_aboutus);
        ll_suggest = (LinearLayout) rootView.findViewById(R.id.ll_suggest);
        ll_setting = (LinearLayout) rootView.findViewById(R.id.ll_setting);
        tv_integral.setOnClickListener(this);
        ll_query.setOnClickListener(this);
        ll_apply.setOnClickListener(this);
        ll_invitation.setOnClickListener(this);
        ll_aboutus.setOnClickListener(this);
        ll_suggest.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        // Eight views share this listener, and onClick switches on their ids.
        iv_head.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                startActivity(new Intent(getContext(), MyPersonInfo.class));
                break;
            case R.id.ll_aboutus:
                // Page data goes to WebPathHelper through its static fields, which are all set
                // before startActivity. Content is reset to empty so that no earlier caller's
                // value remains.
                WebPathHelper.title = "关于我们";
                WebPathHelper.path = "https://www.app-host.example/wap/about?app=app";
                WebPathHelper.content = "";
                startActivity(new Intent(getActivity(), WebPathHelper.class));
                break;
            case R.id.ll_suggest:
                startActivity(new Intent(getContext(), MySuggest.class));
                break;
            case R.id.ll_setting:
                startActivity(new Intent(getContext(), MySetting.class));
                break;
            case R.id.ll_query:
                startActivity(new Intent(getActivity(), QueryActivity.class));
                break;
            case R.id.ll_apply:
                startActivity(new Intent(getActivity(), MyApplications.class));
                break;
            case R.id.ll_invitation:
                // Until getCustomer has succeeded with a real mobile, taps on the invitation row
                // do nothing.
                if (!TextUtils.isEmpty(wapRegisterUrl)) {
                    Intent intent = new Intent(getActivity(), MyInvitation.class);
                    intent.putExtra("wapRegisterUrl", wapRegisterUrl);
                    startActivity(intent);
                }

                break;
            case R.id.tv_integral:
                startActivity(new Intent(getActivity(), MyIntegral.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetched on every resume, so the header updates after returning from any screen opened
        // in onClick.
        getCustomer();
    }

    public void getCustomer() {
        // Sends a GET to the customer endpoint, tagged with this fragment so it can be cancelled
        // by tag, using a NoDialogCallback built from the activity.
        OkGo.<String>get(SysConfig.getURL("customer/customer"))
                .tag(this)
                .execute(new NoDialogCallback<String>(getActivity(), String.class) {
                    @Override
                    public void onSuccess(String str, Call call, Response response) {
                        // This label selects the only branch handleResponse acts on.
                        handleResponse(str, call, response, "个人信息");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /*
     *处理服务器返回的消息
     */
    protected <T> void handleResponse(T str, Call call, Response response, String functionName) {
        Gson gson = new Gson();
        ReturnInfo returnInfo = gson.fromJson((String) str, ReturnInfo.class);
        // Comparing from the literal sends a null type to the else branch instead of throwing.
        if (("success").equals(returnInfo.getType())) {
            if (("个人信息").equals(functionName)) {
                // Writing the content back to JSON and parsing it again turns it into a typed
                // LoginBean.
                String jsonObject = gson.toJson(returnInfo.getContent());

                LoginBean loginBean = gson.fromJson(jsonObject, LoginBean.class);

                // The bean is saved through Utils.saveBean2Sp under the names userinfo and login
                // before any view is updated.
                Utils.saveBean2Sp(getActivity(), loginBean, "userinfo", "login");

                // An empty or null mobile shows -- after the greeting instead of a number.
                if (!TextUtils.isEmpty(loginBean.getMobile())) {
                    tv_mobile.setText("欢迎您，" + loginBean.getMobile());
                } else {
                    tv_mobile.setText("欢迎您，--");
                }
                // A null balance is shown as 0. For example, a balance of 120 displays as " 当前积分
                // 120分".
                if (loginBean.getSurplusIntegral() != null) {
                    tv_integral.setText(" 当前积分 " + loginBean.getSurplusIntegral() + "分");
                } else {
                    tv_integral.setText(" 当前积分 " + 0 + "分");
                }
                if (!TextUtils.isEmpty(loginBean.getRealMobile())) {
                    // Joins the fixed host, SysConfig.wapRegisterUrl and the real mobile directly;
                    // no separator is inserted between the parts.
                    wapRegisterUrl = "https://www.app-host.example" + SysConfig.wapRegisterUrl + loginBean.getRealMobile();

                }
                if (!TextUtils.isEmpty(loginBean.getAvatar())) {
                    // indexOf equal to 0 means the avatar starts with /upload, and such a
                    // server-relative path gets the host prefixed. For example, /upload/a.png
                    // becomes the host followed by /upload/a.png, while any other value is loaded
                    // unchanged.
                    if (loginBean.getAvatar().indexOf("/upload") == 0) {
                        loginBean.setAvatar("https://www.app-host.example" + loginBean.getAvatar());
                    }
                    // Loads the avatar as a circle into iv_head; an empty avatar leaves the
                    // current image in place.
                    GlideUtils.LoadCircleImage(getActivity(), loginBean.getAvatar(), iv_head);
                }


            }
        } else {
            // On a non-success type, a non-empty string in content is shown as a toast and the
            // header is left as it was.
            if (!TextUtils.isEmpty((String) returnInfo.getContent())) {
                ShowToast.showTips((String) returnInfo.getContent(), getActivity());
            }
        }

    }
}
