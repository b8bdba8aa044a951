/*
 * Lets the user choose medical-knowledge push texts and returns the choice to the caller. onCreate
 * sets up the title, list and confirm button, then fetches the texts, which replace the contents
 * of pushList shown by the adapter. Checkbox clicks keep the adapter's selected list up to date,
 * and confirm returns it in the "data" extra with RESULT_OK. startActivity opens the screen for a
 * result under the caller's request code.
 */
package com.garmenia.muniu.doctor.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class PushListActivity extends BaseCommonAcitivty {
    private ListView listView;
    private Button btn_confirm;
    /**
     * Shared with the adapter; created in initView and refilled in place by getPushList.
     */
    private ArrayList<String> pushList;

    private PushListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushlist);
        initTitleView();
        initView();
        getPushList();
    }

    public static void startActivity(Activity activity,int requestCode){
        Intent intent = new Intent(activity,PushListActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }


    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        if(pushList == null){
            pushList = new ArrayList<>();
        }
        adapter = new PushListAdapter(this,pushList);
        listView.setAdapter(adapter);

        btn_confirm.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        if(titleBarView != null){
            titleBarView.setTitleText("医疗知识推送");
            titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void click(View v) {
        if(v.getId() == R.id.btn_confirm && adapter !=null){
            Intent intent = getIntent();
            // The selected ArrayList is added as a Serializable extra on the incoming intent, in
            // the order the boxes were ticked.
            intent.putExtra("data",adapter.selected);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private class PushListAdapter extends CommonAdapter<String>{
        /**
         * Selection is kept by text, so identical texts in the list share one checked state.
         */
        private ArrayList<String> selected = new ArrayList<String>();
        public PushListAdapter(Context context, List<String> datas) {
            super(context, datas);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_push_listitem;
        }

        @Override
        public void bindView(ViewHolder holder, int position, final String item) {
            final TextView tv_content = (TextView) holder.findViewById(R.id.tv_content);
            final CheckBox checkBox = (CheckBox) holder.findViewById(R.id.cb_check);

            tv_content.setText(item);
            // Rows are reused, so the check state is reset from selected on every bind; otherwise
            // a reused row would keep another item's tick.
            if(selected.contains(item)){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled when onClick runs, so isChecked gives the new
                    // state; the contains checks keep each text in the list at most once.
                    if(checkBox.isChecked()){
                        if(!selected.contains(item)){
                            selected.add(item);
                        }
                    }else{
                        if(selected.contains(item)){
                            selected.remove(item);
                        }
                    }
                }
            });
        }

    }

    private void getPushList(){
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));

        BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/pushcontent.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast("获取推送内容失败");
            }

            @Override
            public void onResponse(ResultBean<JsonObject>  response) {
                try {
                    if (response.getResult() == 1) {
                        // A missing data object or "list" key leaves the current list unchanged.
                        if(response.getData() != null && response.getData().has("list")){
                            List<String> list = new Gson().fromJson(response.getData().get("list").getAsJsonArray(), new TypeToken<List<String>>(){}.getType());
                            if(list != null ){
                                // Cleared before adding, so a repeated fetch replaces the texts
                                // instead of duplicating them.
                                pushList.clear();
                                pushList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        if(response.getError() != null){
                            showToast(response.getError().getMsg());
                        }
                    }
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    showToast("数据解析错误");
                }
            }
        });

    }
}
