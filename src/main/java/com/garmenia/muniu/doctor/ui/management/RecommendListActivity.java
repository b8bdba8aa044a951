/*
 * Shows a paged list of referred users of one type (all, effective or uneffective), taken from the
 * intent extra that startAcvity sets. Pull-down resets to page 1 and clears the list; pull-up
 * moves to the next page. Both call getList, which posts the page and type and appends parsed
 * UserBean items to datas, the list the adapter shows. On a failed load the page number is stepped
 * back, and the refresh indicator is closed by a timer in stopRefresh.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.adapter.RecommendListAdapter;
import com.garmenia.muniu.doctor.bean.UserBean;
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

public class RecommendListActivity extends BaseCommonAcitivty implements PullToRefreshBase.OnRefreshListener2<ListView> {
	public PullToRefreshListView plv;
	private RecommendListAdapter adapter;
	public List<UserBean> datas;
	private int currentPage = 1;
	private Handler mHandler = new Handler();
	public static final String TYPE_EFFECTIVE = "effective";
	public static final String TYPE_ALL = "all";
	public static final String TYPE_UNEFFECTIVE = "uneffective";
	/**
	 * Sent with every request as the type parameter and used to pick the title.
	 */
	private String type;// all / effective / uneffective

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_history);
		type = getIntent().getStringExtra("type");
		// Views and title are set up only when a type was passed in the intent.
		if (!TextUtils.isEmpty(type)) {
			initView();
			initTitleView();
		}
	}

	/**
	 * Used by MyRecommendActivity; puts the type into the extra that onCreate reads.
	 */
	public static void startAcvity(Context context, String type) {
		Intent intent = new Intent(context, RecommendListActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Entering the refreshing state fires the pull-down callback in this library, so the list
		// reloads from page 1 each time the screen returns to the front.
		plv.setRefreshing();
	}

	@Override
	protected void initView() {
		plv = (PullToRefreshListView) findViewById(R.id.plv);
		// 设置适配器
		datas = new ArrayList<UserBean>();
		adapter = new RecommendListAdapter(this, datas);
		plv.setAdapter(adapter);
		plv.setMode(PullToRefreshBase.Mode.BOTH);
		plv.setOnRefreshListener(this);
	}

	@Override
	protected void initTitleView() {
		// Any type other than all or effective, including an unknown one, gets the uneffective
		// title.
		if (TYPE_ALL.equals(type))
			titleBarView.setTitleText("历史总推荐人数");
		else if (TYPE_EFFECTIVE.equals(type))
			titleBarView.setTitleText("可提现推荐人数");
		else
			titleBarView.setTitleText("不合格推荐人数");
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected boolean showTitleBar() {
		return true;
	}

	@Override
	protected void click(View view) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 1;
		// Cleared before the request so page 1 replaces the old rows rather than following them.
		datas.clear();
		adapter.notifyDataSetChanged();
		getList();
		stopRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage++;
		getList();
		stopRefresh();
	}

	private void stopRefresh() {
		// Closes the indicator after a fixed 1000 ms, independent of when the response arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				plv.onRefreshComplete();
			}
		}, 1000);
	}

	public void getList() {
		List<Param> params = new ArrayList<Param>();
		params.addAll(CommonHttpParams.getParams(this));
		params.add(new Param("page", currentPage + ""));
		params.add(new Param("type", type));
		BcjmHttp.postAsyn("http://203.0.113.10:15055/yiliao/setting/recommendlist.action", params, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(RecommendListActivity.this, "操作失败！");
				// From page 2 a pull-up asks for 3; on error the page returns to 2 so the next
				// pull-up asks for 3 again; page 1 stays 1.
				if (currentPage > 1) currentPage--;
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String result = json.getString("result");
					if ("1".equals(result)) {
						Gson gson = new Gson();
						JSONObject data = json.getJSONObject("data");
						// The list value is read as text and parsed again into a JSON array, so
						// Gson can map it item by item.
						JsonArray asJsonArray = new JsonParser().parse(data.getString("list")).getAsJsonArray();
						for (JsonElement jsonElement : asJsonArray) {
							UserBean node = gson.fromJson(jsonElement, UserBean.class);
							datas.add(node);
						}
						adapter.notifyDataSetChanged();
					} else {
						JSONObject error = json.getJSONObject("error");
						ToastUtil.toasts(RecommendListActivity.this, error.getString("msg"));
						if (currentPage > 1) currentPage--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toasts(RecommendListActivity.this, "操作失败!");
				}

			}
		});
	}
}
