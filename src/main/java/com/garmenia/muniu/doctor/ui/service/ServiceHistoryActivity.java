/*
 * Shows a paged list of service records that the user can pull down to reload or pull up to load
 * the next page. The "type" extra chosen in startActivity is sent as the "undo" query parameter.
 * currentPage chooses which page getData requests. Page 1 replaces the list, while later pages are
 * appended. A failed request moves the page counter back so the next pull-up retries the same
 * page.
 */
package com.garmenia.muniu.doctor.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.adapter.ServiceHistoryAdapter;
import com.garmenia.muniu.doctor.bean.Page;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.bean.ServiceBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ServiceHistoryActivity extends BaseCommonAcitivty implements PullToRefreshBase.OnRefreshListener2<ListView> {


    private PullToRefreshListView plv;
    private ServiceHistoryAdapter adapter;
    private List<ServiceBean> datas;
    /**
     * The page number starts at 1 and is sent as text on every request.
     */
    private int currentPage = 1;
    private Handler mHandler = new Handler();
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_history);
        // Defaults to 0 when the caller gave no type.
        type = getIntent().getIntExtra("type",0);
        initView();
        initTitleView();
        getData();
    }

    public static void startActivity(Context context,int type){
        Intent intent = new Intent(context,ServiceHistoryActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the list into its refreshing state each time the screen is shown.
        plv.setRefreshing();
    }

    @Override
    protected void initView() {

        plv = (PullToRefreshListView)findViewById(R.id.plv);

        datas = new ArrayList<>();
        adapter = new ServiceHistoryAdapter(this,datas);
        plv.setAdapter(adapter);
        // BOTH lets the user pull down to reload page 1 and pull up for the next page.
        plv.setMode(PullToRefreshBase.Mode.BOTH);
        plv.setOnRefreshListener(this);
        plv.setRefreshing();
    }

    @Override
    protected void initTitleView() {
        titleBarView.setTitleText("服务记录");

        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void getData(){
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("page",currentPage + ""));
        params.add(new Param("undo",type + ""));
        BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/servicelist.action",params,new ResultCallback<ResultBean<Page<ServiceBean>>>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(),e.getLocalizedMessage());
                // Undoes the increment from onPullUpToRefresh so that page is requested again.
                // Page 1 is never lowered.
                if (currentPage > 1) {
                    currentPage--;
                }
            }

            @Override
            public void onResponse(ResultBean<Page<ServiceBean>> response) {
                if(response.getResult()==1){
                    // Page 1 replaces the current rows; any later page is appended to them.
                    if (currentPage==1){
                        datas.clear();
                    }

                    List<ServiceBean> items = response.getData().getList();
                    if(items.size()>0){
                        datas.addAll(items);
                    }
                }else{
                    ToastUtil.toasts(getApplicationContext(),"获取服务列表失败:"+response.getError().getMsg());
                }
                adapter.notifyDataSetChanged();
                // Warns on every response that leaves the list empty, including a failed first
                // page.
                if ((datas==null)||(datas.size()==0))
                    ToastUtil.toasts(ServiceHistoryActivity.this,"暂时没有订单");
            }

            @Override
            public void onFinish() {
                // Ends the refresh animation whether the request succeeded or failed.
                plv.onRefreshComplete();
            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        currentPage = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Moves to the next page before requesting it; onError rolls this back on failure.
        currentPage++;
        getData();
    }

    @Override
    protected void click(View v) {

    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }
}
