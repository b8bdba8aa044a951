/*
 * Shows the doctor's order list, which depends on the device location. initView builds the
 * pull-to-refresh list, registers a receiver for new-order broadcasts, attaches the location
 * listener and asks whether an unfinished visit order exists. onResume reloads the profile header
 * and order counts, then starts location. Each successful fix uploads the coordinates and reloads
 * page 1 of orders for that position. Pull-down reloads page 1 plus the header, and pull-up
 * appends the next page; both are refused until a fix exists. All these callbacks share the page
 * counter and the datas list, and the loading dialog shown in initView is closed by whichever
 * request, failure or pause comes first.
 */
package com.garmenia.muniu.doctor.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.and.base.util.Logger;
import com.and.base.util.ToastUtil;
import com.and.base.view.CircleImageView;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.adapter.MainServcieAdapter;
import com.garmenia.muniu.doctor.amap.LocationUtil;
import com.garmenia.muniu.doctor.bean.OrderBean;
import com.garmenia.muniu.doctor.bean.Page;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.bean.ServiceBean;
import com.garmenia.muniu.doctor.bean.UserBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonFragment;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.utils.ImageLoadOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MainServiceListFragment extends BaseCommonFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {


    private PullToRefreshListView listView;
    /**
     * Backing list given to the adapter; cleared when page 1 arrives and appended to for later
     * pages.
     */
    private List<OrderBean> datas;
    private MainServcieAdapter adapter;
    /**
     * 1-based page sent with the orders request: pull-up increments it, pull-down and every
     * location fix reset it to 1, and a failed request for a page above 1 steps it back.
     */
    private int page = 1;
    private TextView tv_all_num;
    private TextView tv_today_num;

    private TextView tv_name;
    private TextView tv_hospital;
    private TextView tv_status;
    private CircleImageView avatar;
    /**
     * Last successful fix, null until the first one arrives; getDatas reads its coordinates, so
     * both pull handlers check it before loading.
     */
    private AMapLocation location;
    private TextView tv_server;
    private UserBean userBean;
    private NotifyReciver notifyReciver;

    @Override
    public void onPause() {
        super.onPause();
        if(adapter != null){
            adapter.stopPlay();
        }
        LocationUtil.getInstance(getActivity()).stopLocation();
        dismissLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header and counts refresh each time the fragment becomes
        // visible.
        getUserInfo();
        getOrderCount();

        LocationUtil.getInstance(getActivity()).startLocation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_list;
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.plv);
        tv_all_num = (TextView) baseView.findViewById(R.id.tv_all_num);
        tv_today_num = (TextView) baseView.findViewById(R.id.tv_today_num);

        tv_name = (TextView) baseView.findViewById(R.id.tv_name);
        tv_hospital = (TextView) baseView.findViewById(R.id.tv_hospital);
        tv_status = (TextView) baseView.findViewById(R.id.tv_status);
        avatar = (CircleImageView) baseView.findViewById(R.id.avatar);
        tv_server = (TextView) baseView.findViewById(R.id.tv_server);

        datas = new ArrayList<>();
        adapter = new MainServcieAdapter(getActivity(), datas);
        // BOTH enables pull-down and pull-up, which route to onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(this);
        listView.getRefreshableView().setSelector(getResources().getDrawable(R.drawable.selector_main_list_item));
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ServiceDetailActivity.class);
                List<OrderBean> datas = adapter.getDatas();
                // The list counts its header as a row, so tapping the first order gives position 1
                // and index 0.
                int index = position - 1;//去掉头部
                intent.putExtra("orderNo", datas.get(index).getOrderno());
                intent.putExtra(ServiceDetailActivity.FROM, ServiceDetailActivity.FROM_MAIN);
                // The index comes back in the result so onActivityResult can drop this row.
                intent.putExtra("position", index);
                startActivityForResult(intent,100);
            }
        });

        // Registered only once per fragment instance and unregistered in onDestroy.
        if(notifyReciver == null){
            notifyReciver = new NotifyReciver();
            getActivity().registerReceiver(notifyReciver,new IntentFilter("action.order.notify"));
        }

        LocationUtil.getInstance(getActivity()).setLocationListener(locationListener);
        // getUndoData's onFinish closes this dialog; a location failure or onPause may close it
        // earlier.
        showLoadingDialog();

        getUndoData();

        tv_server.setOnClickListener(this);
    }

    @Override
    protected void click(View v) {
        if (v.getId() == R.id.tv_server) {
            Intent intent = new Intent(getActivity(), ServiceHistoryActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 获取位置回调
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    location = amapLocation;

                    if (location != null) {
                        // Every successful fix both uploads GPS and restarts from page 1, so the
                        // list is replaced on each fix, not only the first.
                        uploadGPS(getActivity(), location.getLatitude(), location.getLongitude());

                        page = 1;
                        getDatas();
                    }

                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Logger.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    // No orders request follows a failed fix, so the dialog has to be closed here.
                    dismissLoadingDialog();

                }
            } else {
                ToastUtil.toasts(getActivity(), "获取当前位置失败");
                dismissLoadingDialog();
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down refreshes the whole screen: page 1 of orders plus profile and counts.
        if (location != null) {
            page = 1;
            getDatas();
            getUserInfo();
            getOrderCount();
        } else {
            ToastUtil.toasts(getActivity(), "获取当前位置失败");
            // With no request started, no onFinish will end the pull spinner, so it is ended here.
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (location != null) {
            // Incremented before the request; if page 2 becomes 3 and the call fails, onError sets
            // it back to 2.
            page++;
            getDatas();
        } else {
            ToastUtil.toasts(getActivity(), "获取当前位置失败");
            listView.onRefreshComplete();
        }
    }

    /**
     * 显示空白视图
     */
    private void setEmptyViewVisiable(int status) {
        // status is View.GONE or View.VISIBLE for the ll_empty view.
        View emptyView = baseView.findViewById(R.id.ll_empty);
        emptyView.setVisibility(status);
    }

    /**
     * 上传GPS信息
     */
    private void uploadGPS(Context context, double latitude, double longitude) {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(getActivity()));
        params.add(new Param("lon", "" + longitude));
        params.add(new Param("lat", "" + latitude));

        BcjmHttp.postAsyn("http://203.0.113.10:15055/yiliao/doctor/uploadgps.action", params, new ResultCallback<ResultBean<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.d(TAG, "上传GPS信息失败");

            }

            @Override
            public void onResponse(ResultBean<String> response) {
                // A result of 1 is treated as success by every request in this class.
                if (response.getResult() == 1) {
                    Logger.d(TAG, "上传GPS信息成功");
                } else {
                    Logger.d(TAG, "上传GPS信息失败");
                }
            }
        });
    }

    /**
     * 个人信息
     */
    private void getUserInfo() {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(getActivity()));

        BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/getvcard.action", params, new ResultCallback<ResultBean<UserBean>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getActivity(), e.getLocalizedMessage());

            }

            @Override
            public void onResponse(ResultBean<UserBean> response) {
                // Any exception while reading the response, including a missing error object, ends
                // in the parse-error toast.
                try {
                    if (response.getResult() == 1) {

                        userBean = response.getData();
                        if (userBean != null) {
                            ImageLoader.getInstance().displayImage(userBean.getSmallavatar(), avatar, ImageLoadOptions.getInstance().getAvatarOption());
                            tv_name.setText(userBean.getName());

                            tv_hospital.setText(userBean.getHospital());

                        }
                    } else {
                        ToastUtil.toasts(getActivity(), response.getError().getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toasts(getActivity(), "数据解析错误");
                }
            }
        });

    }

    /**
     * 获取订单数量
     */
    private void getOrderCount() {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(getActivity()));

        BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/ordercount.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {

                ToastUtil.toasts(getActivity(), e.getLocalizedMessage());

            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                try {
                    if (response.getResult() == 1) {

                        JsonObject counts = response.getData();
                        // Expects both keys in the data object; a missing key throws and is
                        // swallowed by the catch, leaving the old numbers.
                        int todayCount = counts.get("todayordercount").getAsInt();
                        int allCount = counts.get("allordercount").getAsInt();
                        tv_all_num.setText("" + allCount);
                        tv_today_num.setText("" + todayCount);
                    } else {
                        Logger.e(TAG, "获取订单数量失败");
                    }

                    // Runs whether or not the counts call succeeded.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 是否有未接收完成的订单
     */
    private void getUndoData() {

        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(getActivity()));
        params.add(new Param("page", "1"));
        params.add(new Param("undo", "1"));

        BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/servicelist.action", params, new ResultCallback<ResultBean<Page<ServiceBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG, "获取未完成订单失败:" + e.getMessage());

            }

            @Override
            public void onResponse(ResultBean<Page<ServiceBean>> response) {

                if (response.getResult() == 1) {
                    // Only the first unfinished order is offered, even if several are returned.
                    List<ServiceBean> list = response.getData().getList();
                    if (list != null && list.size() > 0) {
                        final ServiceBean bean = list.get(0);

                        DialogUtil.showConfirmDialog2(getActivity(), "提示", "您有一个出诊订单正在进行", "进入", "不进入", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ServiceDetailActivity.startActivity(getActivity(), bean.getOrderno(), ServiceDetailActivity.FROM_HISTORY);
                            }
                        });

                    }

                } else {
                    Logger.e(TAG, "获取未完成订单失败:" + response.getError().getMsg());
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This is the normal close for the dialog opened in initView.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 获取订单列表
     */
    private void getDatas() {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(getActivity()));
        params.add(new Param("lon", "" + location.getLongitude()));
        params.add(new Param("lat", "" + location.getLatitude()));
        params.add(new Param("page", "" + page));

        BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/orders.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getActivity(), e.getLocalizedMessage());
                // Undoes the pull-up increment so the same page is requested next time; page 1 is
                // never decremented.
                if (page > 1) {
                    page--;
                }

            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                try {
                    if (response.getResult() == 1) {

                        // Page 1 replaces the list and later pages append; the clear happens only
                        // after a successful response, so a failed reload keeps the old rows.
                        if (page == 1) {
                            datas.clear();
                        }
                        JsonObject data = response.getData();

                        // The same response carries a status string shown in tv_status, so it
                        // updates with every page load.
                        String status = data.get("status").getAsString();
                        tv_status.setText(status);

                        JsonArray jsonArray = data.getAsJsonArray("list");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            List<OrderBean> orders = new Gson().fromJson(jsonArray, new TypeToken<List<OrderBean>>() {
                            }.getType());
                            if (orders != null && orders.size() > 0) {
                                datas.addAll(orders);
                            }
                        }

                        // The empty view follows the accumulated list, so an empty later page
                        // keeps it hidden while earlier rows remain.
                        if (datas.size() > 0) {
                            setEmptyViewVisiable(View.GONE);
                        } else {
                            setEmptyViewVisiable(View.VISIBLE);
                        }

                    } else {
                        ToastUtil.toasts(getActivity(), "获取订单列表失败:" + response.getError().getMsg());
                    }

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Runs on success and failure alike, ending both the pull spinner and the loading
                // dialog.
                listView.onRefreshComplete();
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG,"onActivityResult");
        // Result code 100 is what this branch checks; the request code is not checked. The row at
        // the returned position is removed, and an out-of-range index throws and is caught.
        if (resultCode == 100) {
            if (data.getExtras() != null) {
                try {
                    int postion = data.getExtras().getInt("position");
                    adapter.getDatas().remove(postion);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped because unregisterReceiver throws if the receiver is not registered, and
            // getActivity may be null at this point.
            LocationUtil.getInstance(getActivity()).removeLocationListener(locationListener);
            LocationUtil.getInstance(getActivity()).stopLocation();

            getActivity().unregisterReceiver(notifyReciver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //推送消息:有新的订单
    private class NotifyReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("action.order.notify".equals(intent.getAction())){
                // Starts a refresh through the list, which goes to onPullDownToRefresh and reloads
                // page 1 when a fix exists.
                listView.setRefreshing();
                ToastUtil.toasts(getActivity(),"有新的订单");
            }
        }
    }

}
