/*
 * Drives the recommend tab: creating the view stores the host activity in Constant.nowContext,
 * sets the immersive top bar and bold title, attaches an empty ProcuctRefferAdapter and requests
 * the product list once. The success callback passes the body to handleResponse with kind "产品查询",
 * which parses RefferInfo items and hands a non-empty list to the adapter. Any other response type
 * shows its content as a toast.
 */
package icl.com.yrqz.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import icl.com.yrqz.R;
import icl.com.yrqz.adapter.ProcuctRefferAdapter;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.RefferInfo;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.AndroidChengjingshiUtils;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class FragmentLoan extends Fragment implements View.OnClickListener {
    private View v;
    /**
     * 列表
     */
    private ListView lv_data;
    private ProcuctRefferAdapter loanTypeAdapter;
    private List<RefferInfo> loanTypeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_loan, container, false);
        Constant.nowContext = getActivity();
        initView();
        return v;
    }

    @Override
    public void onClick(View view) {
    }

    private void initView() {
        AndroidChengjingshiUtils t = new AndroidChengjingshiUtils(getActivity());
        t.setImmerseLayout(v.findViewById(R.id.base_top), true);
        TextView tv = (TextView) v.findViewById(R.id.base_title);
        tv.setText("推荐");
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        lv_data = (ListView) v.findViewById(R.id.lv_data);
        // The adapter starts empty; rows appear only after the getProductlist response is handled.
        loanTypeAdapter = new ProcuctRefferAdapter(getActivity());
        lv_data.setAdapter(loanTypeAdapter);
        getProductlist();
    }


    /*
     *  贷款类型列表
     */
    public void getProductlist() {

        GetRequest request = OkGo.get(SysConfig.getURL("pl/index "))
                .tag(this);
        // Success goes to handleResponse as kind "产品查询", and errors run the callback's own
        // handling before HttpErrorCallback.
        request.execute(new DialogCallback<String>(getActivity(), String.class) {
            @Override
            public void onSuccess(String t, Call call, Response response) {
                handleResponse(t, call, response,"产品查询"); //对结果单独处理
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                HttpErrorCallback.handleError(call, response, e);
            }

        });
    }


    /**
     * The body must parse as a ReturnInfo with a non-null type, and the kind string must match the
     * literal passed by getProductlist exactly.
     */
    protected <T> void handleResponse(T t, Call call, Response response,String kind) {

        Gson gson = new Gson();
        ReturnInfo returnInfo = gson.fromJson((String) t, ReturnInfo.class);
        if (returnInfo.getType().equals("success")) {
            if (kind.equals("产品查询")){
                loanTypeList = Utils.fromJsonList(gson.toJson(returnInfo.getContent()), RefferInfo.class);
                // An empty result skips setList, so rows from an earlier response, if any, stay on
                // screen.
                if (loanTypeList.size() != 0) {
                    loanTypeAdapter.setList(loanTypeList);
                }
            }
        }else {

            // The error content is cast to a string, so it must be a string or null for the toast
            // to show.
            if(!TextUtils.isEmpty((CharSequence) returnInfo.getContent())) {
                ShowToast.showTips((String) returnInfo.getContent(), getContext());
            }
        }
    }

}
