/*
 * Shows the doctor's withdrawal history as a paged list in a pull-to-refresh list. Resuming the
 * screen or pulling down resets to the first page, clears the shared datas list and fetches again.
 * Pulling up advances currentPage and fetches the next page. getMoneyHistory sends the common
 * parameters plus the page number and appends the parsed records to datas, which the adapter
 * shows. currentPage is shared between the pull handlers and the async callbacks, which step it
 * back when a page fails.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.adapter.WithdrawHistoryAdapter;
import com.garmenia.muniu.doctor.bean.WithdrawHistoryBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawHistoryActivity extends BaseCommonAcitivty implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private WithdrawHistoryAdapter adapter;
	public PullToRefreshListView plv;
	public List<WithdrawHistoryBean> datas;
	/**
	 * Posts the delayed end of the refresh animation back to the thread that created the activity.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One-based page sent to the server; after two pull-ups from a fresh load it is 3.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_history);
		initView();
		initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts the list into its refreshing state so the registered listener reloads the data each
		// time the screen comes back into view.
		plv.setRefreshing();
	}


	@Override
	protected void click(View v) {

	}

	@Override
	protected void initView() {
		plv = (PullToRefreshListView) findViewById(R.id.plv);
		datas = new ArrayList<WithdrawHistoryBean>();
		adapter = new WithdrawHistoryAdapter(this, datas);
		plv.setAdapter(adapter);
		// BOTH enables pull-down to reload and pull-up to load the next page.
		plv.setMode(PullToRefreshBase.Mode.BOTH);
		plv.setOnRefreshListener(this);
	}

	@Override
	protected void initTitleView() {
		titleBarView.setTitleText("明细");
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WithdrawHistoryActivity.this.finish();
			}
		});
	}



	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset the page and empty the list before fetching, so the response is appended to an
		// empty list instead of duplicating old rows.
		currentPage = 1;
		datas.clear();
		adapter.notifyDataSetChanged();
		getMoneyHistory();
		// The indicator is hidden after a fixed one-second delay, whether or not the request has
		// finished.
		stopRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request; the failure paths in the callback step it back.
		currentPage++;
		getMoneyHistory();
		stopRefresh();
	}

	private void stopRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				plv.onRefreshComplete();
			}
		}, 1000);
	}


	public void getMoneyHistory() {
		List<Param> params = new ArrayList<Param>();

		params.addAll(CommonHttpParams.getParams(WithdrawHistoryActivity.this));
		params.add(new Param("page", "" + currentPage));
		String url = "http://203.0.113.10:15055/yiliao/user/withdrawhistory.action";
		BcjmHttp.postAsyn(url, params, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(WithdrawHistoryActivity.this, "操作失败！");
				// Undo the pull-up increment but never go below 1; if page 3 fails, currentPage
				// returns to 2, so the next pull-up asks for 3 again.
				if (currentPage > 1) currentPage--;
			}

			@Override
			public void onResponse(String response) {

				try {
					JSONObject jo = new JSONObject(response);
					// A result of "1" means success; data.list is read as text, parsed into a Gson
					// array, and each element is mapped to a bean and appended.
					if ("1".equals(jo.getString("result"))) {
						Gson gson = new Gson();
						JSONObject data = jo.getJSONObject("data");
						JsonParser parser = new JsonParser();
						JsonArray list = parser.parse(data.getString("list"))
								.getAsJsonArray();
						for (JsonElement element : list) {
							WithdrawHistoryBean historyBean = gson.fromJson(element,
									WithdrawHistoryBean.class);
							datas.add(historyBean);
						}
						adapter.notifyDataSetChanged();
					} else {
						// On any other result, the server's error.msg is shown and the page is
						// rolled back as in onError.
						JSONObject jsonObject = jo.getJSONObject("error");
						ToastUtil.toasts(WithdrawHistoryActivity.this, jsonObject.getString("msg"));
						if (currentPage > 1) currentPage--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toasts(WithdrawHistoryActivity.this, "操作失败!");
				}
			}

		});
	}

	@Override
	protected boolean showTitleBar() {
		return true;
	}
}
