/*
 * Lists loan products for the selected category, with pull-to-refresh and paged load-more.
 * initView sets up the product list and a four-column category grid. Without category data it
 * calls getCategory, whose response marks the category matching Constant.id and then requests page
 * 1. The refresh, load-more, error and response paths share isLoding and pageId: refresh resets to
 * page 1 and replaces the list, while load-more advances the page and appends. A receiver
 * registered in onCreate and unregistered in onDestroy can reset to page 1 and reload, gated by
 * Constant.isClick and Constant.categoryReloads.
 */
package icl.com.yrqz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import icl.com.yrqz.R;
import icl.com.yrqz.adapter.LoanAdapter;
import icl.com.yrqz.adapter.LoanTypeAdapter;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.CategoryInfo;
import icl.com.yrqz.entity.ProductInfo;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class LoanList extends BaseActivity implements View.OnClickListener {
    private RecyclerView lv_data;
    private LoanAdapter adapter;
    /**
     * Products currently shown: replaced by a page-1 result, appended to on load-more, and handed
     * to the adapter after each response.
     */
    private List<ProductInfo> ListData;
    private List<CategoryInfo> loanTypeList;
    private RecyclerView rc_category;
    private LoanTypeAdapter loanTypeAdapter;
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.transaction.list";
    private RefreshLayout refreshLayout;
    /**
     * Two-valued mode flag: the pull-down value means replace the list, the pull-up value means
     * append. It is set before each getProductlist, and the response reads it.
     */
    private String isLoding = "下拉";
    /**
     * One-based page number sent as pageNumber.
     */
    private int pageId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_list);
        setTitle("贷款");
        setBack();
        registerMessageReceiver();
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.base_title)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        lv_data = (RecyclerView) findViewById(R.id.lv_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        lv_data.setLayoutManager(linearLayoutManager);
        adapter = new LoanAdapter(this);
        lv_data.setAdapter(adapter);
        ListData = new ArrayList<>();

        rc_category = (RecyclerView) findViewById(R.id.rc_category);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rc_category.setLayoutManager(gridLayoutManager);
        loanTypeAdapter = new LoanTypeAdapter(this);
        rc_category.setAdapter(loanTypeAdapter);
        // With categories already present, the grid is filled and page 1 is loaded directly;
        // otherwise the category response triggers the first product load.
        if (loanTypeList != null && loanTypeList.size() > 0) {
            loanTypeAdapter.loadData(loanTypeList);
            loanTypeAdapter.setcheck(Constant.categoryPosition);
            isLoding = "下拉";
            pageId = 1;
            getProductlist();
        } else {
            getCategory();
        }
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Load-more does not fire while the items do not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                isLoding = "下拉";
                pageId = 1;
                // The spinner closes at once, before the request returns; the request's own
                // callback handles the result.
                refreshLayout.finishRefresh();
                getProductlist();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                isLoding = "上拉";
                // After page 1, load-more asks for page 2; if that fails, onError moves pageId
                // back to 1.
                pageId = pageId + 1;
                refreshLayout.finishLoadmore();
                getProductlist();
            }
        });
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMessageReceiver);
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority affects only ordered broadcasts of this action.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                // With Constant.isClick set, paging is reset to page 1. Once
                // Constant.categoryReloads is above zero, the receiver stops there without
                // reloading. Otherwise it clears the list, requests page 1, reattaches the adapter
                // and increments the counter. Without isClick it only clears the list.
                if (Constant.isClick) {
                    pageId = 1;
                    isLoding = "下拉";
                    if (Constant.categoryReloads > 0) return;
                    if (ListData != null && ListData.size() > 0) {
                        ListData.clear();
                    }
                    getProductlist();
                    lv_data.setAdapter(adapter);
                    Constant.categoryReloads++;
                } else {
                    if (ListData != null && ListData.size() > 0) ListData.clear();
                }
            }
        }
    }

    /**
     * Sends the selected category id as selectId; the response fills the grid and then loads
     * products.
     */
    public void getCategory() {
        OkGo.<String>get(SysConfig.getURL("pl/category"))
                .tag(this)
                .params("selectId", Constant.id + "")
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "产品分类");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                    }
                });
    }

    public void getProductlist() {
        // Requests ten products per page for the category in Constant.id.
        OkGo.<String>get(SysConfig.getURL("pl/anypays"))
                .params("pageNumber", pageId + "")
                .params("pageSize", "10")
                .params("dicWordId", Constant.id + "")
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response, "产品查询");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call, response, e);
                        if (isLoding.equals("上拉")) {
                            pageId = pageId - 1; // 这一页没取到，下次加载更多仍取它
                        }
                    }
                });
    }

    /**
     * Parses the body into ReturnInfo and branches by title on a success type; on any other type
     * it toasts the content message when non-empty.
     */
    protected <T> void handleResponse(T jsonobject, Call call, Response response, String title) {
        Gson gson = new Gson();
        ReturnInfo returnInfo = gson.fromJson((String) jsonobject, ReturnInfo.class);
        if (returnInfo.getType().equals("success")) {
            if (title.equals("产品分类")) {
                loanTypeList = Utils.fromJsonList(gson.toJson(returnInfo.getContent()), CategoryInfo.class);
                loanTypeAdapter.loadData(loanTypeList);
                // Checks the first category whose id equals Constant.id, which must therefore be
                // non-null; with no match, the adapter's selection stays unchanged.
                if (loanTypeList.size() != 0) {
                    for (int i = 0; i < loanTypeList.size(); i++) {
                        if (Constant.id.equals(loanTypeList.get(i).getId())) {
                            loanTypeAdapter.setcheck(i);
                            break;
                        }
                    }
                }
                isLoding = "下拉";
                pageId = 1;
                getProductlist();
            } else if (title.equals("产品查询")) {
                //返回的分页参数中包含content则返回的是一个列表
                Map<String, Object> pageMap = gson.fromJson(gson.toJson(returnInfo.getContent()), HashMap.class);
                List<ProductInfo> list = Utils.fromJsonList(gson.toJson(pageMap.get("content")), ProductInfo.class);
                // A page-1 result clears the no-more-data state, so load-more works again after a
                // refresh.
                if (pageId == 1) {
                    refreshLayout.setNoMoreData(false);
                }
                // Appending: if page 3 returns no items, the list stays as it was and the footer
                // switches to no more data. The mode is set back to pull-down either way.
                if (isLoding.equals("上拉")) {
                    ListData.addAll(list);
                    isLoding = "下拉";
                    if (list.size() == 0) refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    // The list reference is replaced by the new page, and later appends go into
                    // this list.
                    ListData = list;
                }
                adapter.setList(ListData);
            }
        } else {
            if (!TextUtils.isEmpty((String) returnInfo.getContent()))
                ShowToast.showTips((String) returnInfo.getContent(), this);
        }
    }
}
