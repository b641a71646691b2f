/*
 * Shows the notification tab, with two rows that give the latest system and personal message text,
 * each opening MessageActivity with its own type. onCreateView inflates the layout, stores the
 * host activity in the shared Constant.nowContext and calls initView. initView binds the views and
 * fires getNoticeIndex. The response goes through handleResponse, which parses ReturnInfo and then
 * either fills both rows or shows the server's error text as a toast.
 */
package icl.com.yrqz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.MessageAllInfo;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.ui.MessageActivity;
import icl.com.yrqz.utils.AndroidChengjingshiUtils;
import icl.com.yrqz.utils.ShowToast;

import okhttp3.Call;
import okhttp3.Response;

public class FragmentMsg extends Fragment implements View.OnClickListener {

    /**
     * One Gson instance is reused for every response this fragment parses.
     */
    private Gson gson = new Gson();
    private View rootView;
    private LinearLayout ll_system_message;
    private LinearLayout ll_person_message;
    private TextView tv_system_message;
    private TextView tv_person_message;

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
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_msg, container, false);
        // This static context is shared across the app; JpushAlias reads it for toasts and JPush
        // calls, so whichever screen set it last is the one used.
        Constant.nowContext = getActivity();
        initView();

        return rootView;
    }

    private void initView() {
        new AndroidChengjingshiUtils(getActivity()).setImmerseLayout(rootView.findViewById(R.id.base_top), true);
        TextView base_title = (TextView) rootView.findViewById(R.id.base_title);
        base_title.setText("通知");
        ll_system_message = (LinearLayout) rootView.findViewById(R.id.ll_system_message);
        ll_person_message = (LinearLayout) rootView.findViewById(R.id.ll_person_message);
        tv_system_message = (TextView) rootView.findViewById(R.id.tv_system_message);
        tv_person_message = (TextView) rootView.findViewById(R.id.tv_person_message);
        // Both rows route to onClick, which tells them apart by view id.
        ll_system_message.setOnClickListener(this);
        ll_person_message.setOnClickListener(this);
        // The previews are fetched once per view creation, not on resume, so they stay as loaded
        // until the view is recreated.
        getNoticeIndex();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_system_message:
                intent = new Intent(getActivity(), MessageActivity.class);
                // Both branches start the same activity, and only the type extra differs:
                // SYSTEM_MESSAGE here, USER_MESSAGE below.
                intent.putExtra("type", "SYSTEM_MESSAGE");
                startActivity(intent);
                break;
            case R.id.ll_person_message:
                intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("type", "USER_MESSAGE");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void getNoticeIndex() {
        // Tagging the request with the fragment lets OkGo cancel it by that tag.
        OkGo.<String>get(SysConfig.getURL(SysConfig.noticeIndex))
                .tag(this)
                .execute(new DialogCallback<String>(getActivity(), String.class) {
                    @Override
                    public void onSuccess(String str, Call call, Response response) {
                        // This label must match the one handleResponse compares against; with any
                        // other label the body is parsed but no row is filled.
                        handleResponse(str, call, response, "公告");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The base callback's own error handling runs first, then the shared
                        // HttpErrorCallback handler.
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    /**
     * Parses the raw body as ReturnInfo. Type success leads to the notice branch. Any other type
     * shows the content as a toast, but only when it is a non-empty string.
     */
    protected <T> void handleResponse(T str, Call call, Response response, String functionName) {
        ReturnInfo returnInfo = gson.fromJson((String) str, ReturnInfo.class);
        if (returnInfo.getType().equals("success")) {
            if (functionName.equals("公告")) {
                // Writing the content back to JSON and parsing it again maps whatever structure
                // the first parse produced onto MessageAllInfo.
                String jsonObject = gson.toJson(returnInfo.getContent());
                MessageAllInfo messageAllInfo = gson.fromJson(jsonObject, MessageAllInfo.class);
                // Null or empty text falls back to the 暂无消息 placeholder. For example, a system
                // value of "" shows the placeholder while a non-empty user preview is shown
                // unchanged.
                if (!TextUtils.isEmpty(messageAllInfo.getSystem())) {
                    tv_system_message.setText(messageAllInfo.getSystem());
                } else {
                    tv_system_message.setText("暂无消息");
                }
                if (!TextUtils.isEmpty(messageAllInfo.getUser())) {
                    tv_person_message.setText(messageAllInfo.getUser());
                } else {
                    tv_person_message.setText("暂无消息");
                }

            }
        } else {
            if (!TextUtils.isEmpty((String) returnInfo.getContent())) {
                ShowToast.showTips((String) returnInfo.getContent(), getActivity());
            }
        }
    }
}
