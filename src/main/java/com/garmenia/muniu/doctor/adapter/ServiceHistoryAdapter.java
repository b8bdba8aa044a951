/*
 * Renders a service-order history. Each row shows the order number, date, amount and a status
 * label whose color, and whether a detail arrow shows, depend on the status text. A badge marks
 * first visits. Tapping a row opens the service detail screen with the order number and a flag
 * saying it came from the history list. Status is matched by its exact display string, so any
 * other text falls into the final gray, no-arrow branch.
 */
package com.garmenia.muniu.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ServiceBean;
import com.garmenia.muniu.doctor.ui.service.ServiceDetailActivity;

import java.util.List;

public class ServiceHistoryAdapter extends CommonAdapter<ServiceBean> {


    public ServiceHistoryAdapter(Context context, List<ServiceBean> list) {
        super(context, list);
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, final ServiceBean item) {
        TextView id = (TextView) viewHolder.findViewById(R.id.tv_id);
        TextView date = (TextView) viewHolder.findViewById(R.id.tv_date);
        TextView money = (TextView) viewHolder.findViewById(R.id.tv_money);
        TextView state = (TextView) viewHolder.findViewById(R.id.tv_state);
        TextView tvProcess = (TextView) viewHolder.findViewById(R.id.tv_process);
        ImageView rightArrow = (ImageView) viewHolder.findViewById(R.id.right_arrow);
        ImageView ivFirst = (ImageView) viewHolder.findViewById(R.id.iv_first);


        date.setText(item.getDatetime());
        id.setText(item.getOrderno());
        money.setText(item.getAmount());
        /**
         * 待审核、已完成、未出诊、审核不通过、已取消
         */
        state.setText(item.getStatus2());
        // The arrow is reset to visible on every bind because rows are reused; only the cancelled
        // and unmatched branches below hide it again.
        rightArrow.setVisibility(View.VISIBLE);

        // Putting the constant first means a null status does not throw and lands in the final
        // else. Example: "审核不通过" gives red text and keeps the arrow, while "已取消" gives gray and
        // hides it.
        if("未出诊".equals(item.getStatus2())){
            state.setTextColor(context.getResources().getColor(R.color.yellow));
        }else if("已完成".equals(item.getStatus2())){
            state.setTextColor(context.getResources().getColor(R.color.color_green));
        }else if("待审核".equals(item.getStatus2())){
            state.setTextColor(context.getResources().getColor(R.color.color_green));
        }else if("审核不通过".equals(item.getStatus2())){
            state.setTextColor(context.getResources().getColor(R.color.red));
        }else if("已取消".equals(item.getStatus2())){
            state.setTextColor(context.getResources().getColor(R.color.gray));
            rightArrow.setVisibility(View.GONE);
        }else{
            state.setTextColor(context.getResources().getColor(R.color.gray));
            rightArrow.setVisibility(View.GONE);
        }

        /**
         * 判断是否是初诊
         */
        if(item.getFirst()==1){
            ivFirst.setVisibility(View.VISIBLE);
        }else{
            ivFirst.setVisibility(View.GONE);
        }

        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ServiceDetailActivity.class);
                // The detail screen gets the order under "orderNo", and the FROM extra tells it
                // the request came from the history list.
                intent.putExtra("orderNo",item.getOrderno());
                intent.putExtra(ServiceDetailActivity.FROM,ServiceDetailActivity.FROM_HISTORY);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_service_history;
    }
}
