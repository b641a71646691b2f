/*
 * Lists the user's loan applications page by page, ten records per request, with pull-to-refresh
 * and load-more. getList stores the page it asks for in pageId before sending, so handleResponse
 * can tell a first page, which replaces the list, from a later one, which is appended. On error
 * pageId falls back one page, so the next load-more asks for the same page again.
 */
package icl.com.yrqz.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import icl.com.yrqz.R;
import icl.com.yrqz.adapter.LoanMyAdapter;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.entity.ProductInfo;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/** 我的申请：贷款申请记录（分页） */
public class MyApplications extends BaseActivity {
    private Gson gson = new Gson();
    private LoanMyAdapter adapter;
    private List<ProductInfo> listData = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private View ll_nodata;
    private int pageId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_applications);
        setTitle("我的申请");
        setBack();
        ll_nodata = findViewById(R.id.ll_nodata);
        RecyclerView lv_data = (RecyclerView) findViewById(R.id.lv_data);
        lv_data.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LoanMyAdapter(this);
        lv_data.setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Load-more stays off while the records do not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // The pull animation ends at once; the request then runs on its own.
        refreshLayout.setOnRefreshListener(r -> { r.finishRefresh(); getList(1); });
        // After a failed refresh pageId is 0, so this asks for page 1 and the reply is handled as
        // a fresh list.
        refreshLayout.setOnLoadMoreListener(r -> { r.finishLoadmore(); getList(pageId + 1); });
        getList(1);
    }

    /** 获取申请记录 */
    public void getList(int page) {
        // Set before the request so handleResponse sees which page the reply belongs to.
        pageId = page;
        OkGo.<String>get(SysConfig.getURL("account/apply-records")).tag(this)
                .params("pageNumber", page + "").params("pageSize", "10")
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "列表");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                        pageId = page - 1; // 这一页没取到，下次加载更多仍取它
                    }
                });
    }

    protected <T> void handleResponse(T str, Call call, Response response, String type) {
        ReturnInfo info = gson.fromJson((String) str, ReturnInfo.class);
        if ("success".equals(info.getType())) {
            if ("列表".equals(type)) {
                // The envelope's content is re-serialized into a Map; its nested content array
                // becomes the page's ProductInfo list.
                Map<?, ?> map = gson.fromJson(gson.toJson(info.getContent()), Map.class);
                List<ProductInfo> list = Utils.fromJsonList(gson.toJson(map.get("content")), ProductInfo.class);
                // A first page clears old records and re-enables load-more; a later empty page
                // marks the end of the data.
                if (pageId == 1) {
                    listData.clear();
                    refreshLayout.setNoMoreData(false);
                } else if (list.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                listData.addAll(list);
                adapter.setList(listData);
                // The empty view follows the whole list, not just the last page.
                ll_nodata.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
            }
        } else if (!TextUtils.isEmpty((String) info.getContent())) {
            // A non-success reply shows its content as a tip when that string is not empty.
            ShowToast.showTips((String) info.getContent(), this);
        }
    }
}
