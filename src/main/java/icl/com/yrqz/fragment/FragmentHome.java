/*
 * Drives the home tab: creating the view inflates the layout, stores the host activity in
 * Constant.nowContext, wires four entry buttons and starts three GET requests, for banners, the
 * product list and the latest app version. Each success callback passes the raw body and a kind
 * string to handleResponse, which parses a ReturnInfo and, when the type is success, branches on
 * that string. Banner URLs go to the ad gallery, products go to the list adapter, and a differing
 * version opens an update dialog that can start an APK download. The banner list, the shown
 * product list and the isLoding flag are fields shared between initView and handleResponse.
 */
package icl.com.yrqz.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.azhon.appupdate.manager.DownloadManager;
import com.google.gson.Gson;
import com.lahm.library.EasyProtectorLib;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.qualerix.utils.AndroidHelper;
import com.umeng.socialize.utils.ContextUtil;

import icl.com.yrqz.R;
import icl.com.yrqz.adapter.ProcuctHomeAdapter;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.ProductInfo;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.entity.VersionInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.NoDialogCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.ui.LoginActivity;
import icl.com.yrqz.ui.MainActivity;
import icl.com.yrqz.ui.QueryCourtBreakfaith;
import icl.com.yrqz.ui.QueryQcellcore;
import icl.com.yrqz.utils.AndroidChengjingshiUtils;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;
import icl.com.yrqz.weigth.ListViewForScrollView;
import icl.com.yrqz.weigth.MyAdGallery;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 首页
 */
public class FragmentHome extends Fragment implements View.OnClickListener {
    /**
     * Root view of the fragment; onCreateView assigns it before calling initView, whose
     * findViewById calls all search this view.
     */
    private View v;
    private MyAdGallery adgallery;
    private LinearLayout ll_smallcircle;
    // 轮播图
    private List<String> mAdIdentInfoList;
    /**
     * Banner addresses are built from mAdIdentInfoList in handleResponse, with relative upload
     * paths made absolute. initView reuses them when banners were loaded before.
     */
    private String[] bannerUrls;
    /**
     * 列表
     */
    private ListViewForScrollView lv_data;
    private ProcuctHomeAdapter adapter;
    private List<ProductInfo> ListData;
    /**
     * Paging mode read in handleResponse: "上拉" appends the next product response to ListData and
     * resets the mode to "下拉", while any other value makes the response replace the list.
     */
    private String isLoding="下拉";
    private int pageId=1;
    private LinearLayout ll_ip,ll_mobile,ll_idcard,ll_more;
    private TextView tv_more;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_home, container, false);
        // FragmentLoan sets the same static field in its own onCreateView, so it refers to the
        // activity of whichever tab created its view last.
        Constant.nowContext = getActivity();
        initView();
        return v;
    }

    private void initView() {
        AndroidChengjingshiUtils t = new AndroidChengjingshiUtils(getActivity());
        t.setImmerseLayout(v.findViewById(R.id.base_top), true);
        EasyProtectorLib.checkIsRunningInEmulator(getContext(), null);
        adgallery = v.findViewById(R.id.adgallery);
        ll_smallcircle = v.findViewById(R.id.ll_smallcircle);
        tv_more=v.findViewById(R.id.tv_more);
        ll_more = (LinearLayout) v.findViewById(R.id.ll_more);
        ll_more.setOnClickListener(this);
        ll_ip = (LinearLayout) v.findViewById(R.id.ll_ip);
        ll_mobile = (LinearLayout) v.findViewById(R.id.ll_mobile);
        ll_idcard = (LinearLayout) v.findViewById(R.id.ll_idcard);
        ll_ip.setOnClickListener(this);
        ll_mobile.setOnClickListener(this);
        ll_idcard.setOnClickListener(this);

        lv_data =v.findViewById(R.id.lv_data);
        ListData=new ArrayList<ProductInfo>();
        // The adapter starts without rows; they arrive when the getHome response reaches
        // handleResponse.
        adapter=new ProcuctHomeAdapter(getActivity());
        lv_data.setAdapter(adapter);
        /*查询banner图*/
        if (mAdIdentInfoList == null) {
            mAdIdentInfoList = new ArrayList<String>();
        }
       if (mAdIdentInfoList.size() == 0) {
            getBanner();
        } else {
            adgallery.start(getActivity(), bannerUrls, null, 3000, ll_smallcircle, R.drawable.dot_normal,
                    R.drawable.dot_focused);
        }
        // The product list and the version check are requested on every view creation, with no
        // cache.
        getHome();
        // 查询版本更新
        getVerson();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_qcellcore:
                startActivity(new Intent(getActivity(), QueryQcellcore.class));
             break;
            case R.id.ll_dishonest:
                startActivity(new Intent(getActivity(), QueryCourtBreakfaith.class));
             break;
            case R.id.ll_more:
                // The tab index is stored before MainActivity starts and this activity finishes,
                // so it is already set when the new MainActivity is created.
                Constant.currentTab = 3;
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
                break;

            case R.id.ll_ip:
                // Login gate: without Constant.isLogin the tap only opens LoginActivity and
                // returns, so the user must tap the query again after logging in. ll_mobile,
                // ll_idcard and ll_query repeat this check.
                if (!Constant.isLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                Intent intent1 = new Intent(getActivity(), QueryQcellcore.class);
                // The type extra picks the query mode in QueryQcellcore; "ip_addredd", "telphone"
                // and "id_card" must match exactly the keys that activity reads.
                intent1.putExtra("type","ip_addredd");
                startActivity(intent1);
                break;

            case R.id.ll_mobile:
                if (!Constant.isLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                Intent intent2 = new Intent(getActivity(), QueryQcellcore.class);
                intent2.putExtra("type","telphone");
                startActivity(intent2);
                break;
          case R.id.ll_idcard:
              if (!Constant.isLogin) {
                  startActivity(new Intent(getActivity(), LoginActivity.class));
                  return;
              }
              Intent intent3 = new Intent(getActivity(), QueryQcellcore.class);
              intent3.putExtra("type","id_card");
              startActivity(intent3);
              break;

            case R.id.ll_query:
                if (!Constant.isLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // Unlike the three entries above, this opens QueryQcellcore with no type extra.
                startActivity(new Intent(getActivity(), QueryQcellcore.class));
                break;
            default:
                break;
        }
    }
    private Dialog dialog;
    /**
     * Shows an input dialog that the back key cannot close; ll_close dismisses it. btn_sure checks
     * the name first, then the ID number, and stops with a toast at the first empty field.
     */
    public void dialogInput(){
        dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setCancelable(false);
        View dialogView = View.inflate(getContext(), R.layout.dialog_input_tips, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        final EditText et_personname = (EditText) dialogView.findViewById(R.id.et_personname);
        final EditText et_idnumber = (EditText) dialogView.findViewById(R.id.et_idnumber);
        Button btn_sure = (Button) dialogView.findViewById(R.id.btn_sure);
        LinearLayout ll_close = (LinearLayout) dialogView.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_personname.getText().toString())){
                    ShowToast.showTips("请输入您的姓名", getActivity());
                    return;
                }
                if (TextUtils.isEmpty(et_idnumber.getText().toString())){
                    ShowToast.showTips("请输入您的身份证号码", getActivity());
                    return;
                }

            }
        });
        dialog.setContentView(dialogView);
        dialog.show();

    }

    /**
     * 版本更新  dialog
     */
    public void showUpdateDialog(String url,boolean isForceAPP){
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setCancelable(false);
        View dialogView = View.inflate(getActivity(), R.layout.dialog_login, null);
        final Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        final Button btn_qianwang = (Button) dialogView.findViewById(R.id.btn_ok);
        final TextView tv_name = (TextView) dialogView.findViewById(R.id.tv_name);
        final TextView tv_xian = (TextView) dialogView.findViewById(R.id.tv_xian);
        tv_name.setText("发现新版本是否更新？");
        btn_qianwang.setText("立即更新");
        btn_cancel.setText("稍后更新");
        if (isForceAPP){
            btn_cancel.setVisibility(View.GONE);
            tv_xian.setVisibility(View.GONE);
        }else {
            btn_cancel.setVisibility(View.VISIBLE);
            tv_xian.setVisibility(View.VISIBLE);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        btn_qianwang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before the download keeps a second tap from starting
                // another one. The dialog stays open while DownloadManager fetches url under the
                // file name appupdate.apk, with the app's package name as provider authority.
                btn_qianwang.setEnabled(false);
                btn_qianwang.setText("下载中");
                DownloadManager.getInstance(getActivity())
                        .setApkName("appupdate.apk")
                        .setApkUrl(url)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setShowNewerToast(true)
                        .setAuthorities(ContextUtil.getPackageName())
                        .download();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }
    /**
     * Asks for the banners of type WAP_INDEX. Success goes to handleResponse as kind "banner图",
     * and errors run the callback's own handling before HttpErrorCallback.
     */
    public void getBanner() {
        GetRequest request = OkGo.get(SysConfig.getURL("ads/banner"))
                .tag(this)
                .params("type","WAP_INDEX");
        request.execute(new DialogCallback<String>(getActivity(), String.class) {
            @Override
            public void onSuccess(String t, Call call, Response response) {
                handleResponse(t, call, response,"banner图"); //对结果单独处理
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }

        });
    }

    /**
     * Requests the home product list, which is routed to handleResponse as kind "列表".
     */
    public void getHome() {

        GetRequest request = OkGo.get(SysConfig.getURL("home"))
                .tag(this);
        request.execute(new DialogCallback<String>(getActivity(), String.class) {
            @Override
            public void onSuccess(String t, Call call, Response response) {
                handleResponse(t, call, response,"列表"); //对结果单独处理
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }

        });
    }
    /**
     * Uses a fixed absolute address instead of SysConfig.getURL, and a NoDialogCallback, so the
     * version check runs without the DialogCallback used by the other two requests.
     */
    public void getVerson() {

        GetRequest request = OkGo.get("https://www.loan-portal.example/app/update/update")
                .tag(this);
        request.execute(new NoDialogCallback<String>(getActivity(), String.class) {
            @Override
            public void onSuccess(String t, Call call, Response response) {
                handleResponse(t, call, response,"更新"); //对结果单独处理
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }

        });
    }

    /**
     * The body must be a JSON ReturnInfo with a non-null type. The kind strings are compared
     * exactly, so the callers' literals and these branches must stay identical. On any type other
     * than success, the content is shown as a toast if it is non-empty.
     */
    protected <T> void handleResponse(T t, Call call, Response response, String kind) {

        Gson gson = new Gson();
        ReturnInfo returnInfo = gson.fromJson((String) t, ReturnInfo.class);
        if (returnInfo.getType().equals("success")) {
            if (kind.equals("更新")) {
                // The content is written back to JSON and read again as VersionInfo, so whatever
                // structure Gson first gave it becomes a typed object.
                VersionInfo version = gson.fromJson(gson.toJson(returnInfo.getContent()), VersionInfo.class);
                String version_name = AndroidHelper.getApplicationVersionString(getActivity());
                // The installed version must equal "v" plus the server version. Installed "v1.2.0"
                // with server "1.2.0" shows nothing, while server "1.2.1", or any other differing
                // string, opens the dialog.
                if (!version_name.equals("v" + version.getVersion())) {
                    showUpdateDialog(version.getUrl(),version.isForceAPP());
                }
            }else if (kind.equals("banner图")) {
                mAdIdentInfoList = Utils.fromJsonList(gson.toJson(returnInfo.getContent()), String.class);
                // An empty banner list returns early and leaves mAdIdentInfoList empty, so the
                // next initView requests banners again.
                if (mAdIdentInfoList.size() == 0) {
                   return;
                }

                if (mAdIdentInfoList != null && mAdIdentInfoList.size() != 0) {
                    bannerUrls = new String[mAdIdentInfoList.size()];
                    for (int i = 0; i < mAdIdentInfoList.size(); i++) {
                        String url = mAdIdentInfoList.get(i);
                        if (!TextUtils.isEmpty(url)) {
                            // Only paths that start with /upload get the site address prefixed;
                            // for example "/upload/a.jpg" becomes an absolute address. Empty
                            // strings and other URLs are stored as received.
                            if (url.indexOf("/upload") == 0) {

                                url = "https://www.loan-portal.example" + url;
                            }
                        }
                        bannerUrls[i] = url;
                    }
                    adgallery.start(getActivity(), bannerUrls, null, 3000, ll_smallcircle, R.drawable.dot_normal,
                            R.drawable.dot_focused);
                }
                }

            else if(kind.equals("列表")) {
                List<ProductInfo> productInfoList = Utils.fromJsonList(gson.toJson(returnInfo.getContent()), ProductInfo.class);

                // With ListData holding 10 items in "上拉" mode, a 10-item response leaves 20 items
                // and switches the mode back to "下拉". In any other mode the parsed list itself
                // becomes ListData.
                if (isLoding.equals("上拉")) {
                    ListData.addAll(productInfoList);
                    isLoding = "下拉";
                } else {
                    ListData = productInfoList;
                }
                adapter.setList(ListData);
            }
        } else {

            // The error content is cast to a string, so it must be a string or null; a JSON object
            // there would throw ClassCastException.
            if(!TextUtils.isEmpty((CharSequence) returnInfo.getContent())) {
                ShowToast.showTips((String) returnInfo.getContent(), getContext());
            }
        }
    }

}
