/*
 * Loads the doctor's patient list once when the screen is created and shows it in a plain
 * ListView. getData sends the common parameters. On a result of 1 it maps each element of
 * data.list to a PatientListBean with Gson, appends it to datas and refreshes the adapter that
 * shares that list. Any other result shows the server's error message.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.adapter.PatientListAdapter;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.bean.patient.PatientListBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 功能：我的病人列表
 * */
public class PatientListActivity extends BaseCommonAcitivty {
	private ListView listView;
	private PatientListAdapter adapter;
	/**
	 * Shared by reference with the adapter, so items appended here show after
	 * notifyDataSetChanged.
	 */
	private List<PatientListBean> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_list);
		initTitleView();
		initView();
		// getData is called only here, so the list is loaded once per creation and never cleared.
		getData();
	}

	@Override
	protected void initView() {
		datas = new ArrayList<>();
		listView = (ListView) findViewById(R.id.listView);
		adapter= new PatientListAdapter(PatientListActivity.this,datas);
		listView.setAdapter(adapter);

	}

	@Override
	protected void initTitleView() {
		titleBarView.setTitleText("病人留言");
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData(){
		showLoadingDialog();
		List<Param> params = new ArrayList<>();
		params.addAll(CommonHttpParams.getParams(PatientListActivity.this));
		// The callback receives an already parsed ResultBean whose data is a JsonObject.
		BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/userlist.action", params, new ResultCallback<ResultBean<JsonObject>>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(PatientListActivity.this,"获取数据失败！");
			}

			@Override
			public void onResponse(ResultBean<JsonObject> result) {
				if(result.getResult()==1){
					//操作成功
					JsonObject data = result.getData();
					JsonArray l = data.get("list").getAsJsonArray();
					// An empty list adds no rows, but the adapter is still notified.
					if(l.size()>0){
						Gson gson=new Gson();
						for (int i = 0; i < l.size(); i++) {
							PatientListBean patientBean = gson.fromJson(l.get(i), PatientListBean.class);
							datas.add(patientBean);
						}
					}
					adapter.notifyDataSetChanged();
				}else{
					//操作失败,提示原因
					String msg = result.getError().getMsg();
					ToastUtil.toasts(PatientListActivity.this,msg);
				}
			}

			@Override
			public void onFinish() {
				// Closes the dialog opened at the start of getData.
				dismissLoadingDialog();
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

}
