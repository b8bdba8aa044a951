/*
 * Shows withdrawal records with the amount, date and a review status. bindView maps status 0, 1
 * and 2 to in-review, approved and failed labels in blue, success and failure colors.
 */
package com.garmenia.muniu.doctor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.WithdrawHistoryBean;

import java.util.List;

public class WithdrawHistoryAdapter extends CommonAdapter<WithdrawHistoryBean> {

    public WithdrawHistoryAdapter(Context context, List<WithdrawHistoryBean> list) {
        super(context, list);
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, WithdrawHistoryBean item) {
        TextView mMoney = (TextView) viewHolder.findViewById(R.id.tv_money);
        TextView mDate = (TextView) viewHolder.findViewById(R.id.tv_date);
        TextView mStatus = (TextView) viewHolder.findViewById(R.id.tv_status);

        // For any status other than 0, 1 or 2, this block sets neither text nor color, so the
        // label keeps what it had from its previous bind.
        int status = item.getStatus();
        if(status==0){
            mStatus.setText("审核中");
            mStatus.setTextColor(context.getResources().getColor(R.color.blue));
        }else if(status==1){
            mStatus.setText("审核通过");
            mStatus.setTextColor(context.getResources().getColor(R.color.audit_success));
        }else if(status==2){
            mStatus.setText("审核失败");
            mStatus.setTextColor(context.getResources().getColor(R.color.audit_fail));
        }

        mDate.setText(item.getDatetime());
        mMoney.setText(item.getMoney());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_withdraw_history;
    }
}
