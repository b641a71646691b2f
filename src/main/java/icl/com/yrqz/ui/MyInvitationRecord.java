/*
 * Shows the signed-in account's invitation records as a paged list, loaded ten rows per page from
 * the account/recommend-records endpoint. Pull-to-refresh goes back to page 1, and load more moves
 * pageId forward. Each gesture stores its kind in isLoding before calling getRecordList.
 * handleResponse then either replaces listData (refresh) or appends to it (load more), hands it to
 * the adapter, and shows or hides the empty-state layout. pageId and isLoding are shared between
 * the listeners, the request callbacks and handleResponse, so both must be set before each request
 * is sent.
 */
package icl.com.yrqz.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import icl.com.yrqz.R;
import icl.com.yrqz.adapter.InvitationRecordAdapter;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.entity.IntvitationInfo;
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

public class MyInvitationRecord extends BaseActivity implements View.OnClickListener {
	private Gson gson = new Gson();
	private RecyclerView lv_data;
	private InvitationRecordAdapter adapter;
	/**
	 * Rows currently shown. A refresh replaces this list and a load more appends to it; the whole
	 * list is then handed to the adapter each time.
	 */
	private List<IntvitationInfo> listData;
	private RefreshLayout refreshLayout; // 上拉下拉
	/**
	 * Records which gesture started the pending request: "下拉" for a refresh or the first load,
	 * "上拉" for load more. handleResponse and onError branch on it.
	 */
	private String isLoding = "下拉";
	/**
	 * 1-based page number sent as pageNumber. After a failed or empty load more it is stepped
	 * back, so the same page is asked for again next time.
	 */
	private int pageId = 1;
	private ImageView iv_nodata;
	private TextView tv_nodata;
	private LinearLayout ll_nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invitation_record);
		setTitle("邀请记录");
		setBack();
		initView();
	}

	private void initView() {
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		lv_data = (RecyclerView) findViewById(R.id.lv_data);
		//设置布局管理器
		LinearLayoutManager manager = new LinearLayoutManager(this);
		lv_data.setLayoutManager(manager);
		adapter = new InvitationRecordAdapter(this);
		lv_data.setAdapter(adapter);
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		// Load more stays off while the list does not fill the screen, so a short first page
		// cannot trigger a second request.
		refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				isLoding = "下拉";
				pageId = 1;
				// The refresh indicator is closed before the request is sent, not when its
				// response arrives.
				refreshLayout.finishRefresh();
				getRecordList();
			}

		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				isLoding = "上拉";
				// The page is advanced before the request; onError and the empty-payload branch in
				// handleResponse undo this step.
				pageId = pageId + 1;
				refreshLayout.finishLoadmore();
				getRecordList();
			}
		});
		refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() { // 判断是否滑到顶部和底部的接口，默认会根据Scroll判断。
			public boolean canRefresh(View content) {
				if (lv_data == null) {
					return false;
				}
				// Pull-to-refresh is allowed only when the list is scrolled to its very top.
				return (lv_data.computeVerticalScrollOffset()) == 0;
			}

			public boolean canLoadMore(View content) {
				if (lv_data == null) {
					return false;
				}
				int height = lv_data.getHeight();
				int range = lv_data.computeVerticalScrollRange();
				int offset = lv_data.computeVerticalScrollOffset();
				int extent = lv_data.computeVerticalScrollExtent();

				// Example: a content range of 800 inside a view 1200 pixels high means the list
				// does not fill it, so no load more. Otherwise load more is allowed only once
				// offset plus visible extent reaches the range, that is, when the bottom row is in
				// view.
				if (height > range) {
					return false;
				} else {
					return (offset + extent) >= range;
				}
			}
		});
		// The first load is treated like a refresh of page 1.
		isLoding = "下拉";
		pageId = 1;
		getRecordList();
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * 获取邀请记录列表
	 */
	public void getRecordList() {
		// Page size is fixed at 10. Success goes to handleResponse with the "列表" tag.
		OkGo.<String> get(SysConfig.getURL("account/recommend-records"))
        .params("pageNumber", pageId + "")
        .params("pageSize", "10")
        .tag(this)
        .execute(new DialogCallback<String>(this, String.class) {
             @Override
             public void onSuccess(String str, Call call, Response response) {
                 handleResponse(str, call, response, "列表");
             }
             @Override
             public void onError(Call call, Response response, Exception exception) {
                 super.onError(call, response, exception);
                 HttpErrorCallback.handleError(call, response, exception);
                 if (isLoding.equals("上拉")) {
                     pageId = pageId - 1; // 这一页没取到，下次加载更多仍取它
                 }
             }
         });
	}

	/**
	 * Parses the reply envelope. Only a "success" reply with the "列表" tag changes the list; any
	 * other reply shows its content string as a tip if that string is not empty.
	 */
	protected <T> void handleResponse(T str, Call call, Response response, String type) {
		ReturnInfo mReturnInfo = gson.fromJson(str.toString(), ReturnInfo.class);
		if (mReturnInfo.type.equals("success")) {
			if (type.equals("列表")) {
				String detailInfo = gson.toJson(mReturnInfo.content);
				// The content is re-serialized and searched for the text "content". The page
				// payload is expected to wrap its rows under a content field; without it the page
				// is treated as empty.
				if (detailInfo.contains("content")) {
					// The content is round-tripped through JSON into a map, so its inner content
					// array can be pulled out and parsed into IntvitationInfo rows.
					Map<String, Object> orderMap = gson.fromJson(gson.toJson(mReturnInfo.content), new HashMap<String, Object>().getClass());
					List<IntvitationInfo> list = Utils.fromJsonList(gson.toJson(orderMap.get("content")), IntvitationInfo.class);
					if (pageId == 1) {
						// A first page clears any earlier no-more-data state, so load more works
						// again after a refresh.
						refreshLayout.setNoMoreData(false);
					}
					if (isLoding.equals("上拉")) {
						listData.addAll(list);
						isLoding = "下拉";
						if (list.size() == 0) {
							// An empty appended page means the end was reached. Load more is
							// disabled until a later page-1 response resets it.
							refreshLayout.finishLoadMoreWithNoMoreData();
						}
					} else {
						listData = list;
					}
					adapter.setList(listData);
					if (listData.size() > 0) {
						ll_nodata.setVisibility(View.GONE);
					} else {
						ll_nodata.setVisibility(View.VISIBLE);
					}
				} else {
					if (pageId == 1) {
						refreshLayout.setNoMoreData(false);
					}
					if (isLoding.equals("上拉")) {
						isLoding = "下拉";
						// Steps back so the next load more asks for the same page again.
						pageId = pageId - 1;
						ShowToast.showTips("暂无更多", MyInvitationRecord.this);
					} else {
						listData = new ArrayList<>();
						adapter.setList(listData);
						ll_nodata.setVisibility(View.VISIBLE);
					}
				}
				
			}
		} else {
			if (!TextUtils.isEmpty((CharSequence) mReturnInfo.getContent())) {
				ShowToast.showTips((String) mReturnInfo.getContent(), MyInvitationRecord.this);
			}
		}
	}

}
