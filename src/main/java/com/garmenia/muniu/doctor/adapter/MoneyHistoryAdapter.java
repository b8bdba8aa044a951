/*
 * Binds each money-history record into one list row: the base adapter supplies a row built from
 * the layout named by getLayoutId, and bindView copies the record's description, time and amount
 * into its three labels.
 */
package com.garmenia.muniu.doctor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.MoneyHistoryBean;

import java.util.List;

public class MoneyHistoryAdapter extends CommonAdapter<MoneyHistoryBean> {

    public MoneyHistoryAdapter(Context context, List<MoneyHistoryBean> list) {
        super(context, list);
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, MoneyHistoryBean item) {
        TextView mTitle = (TextView) viewHolder.findViewById(R.id.tv_title);
        TextView mTime = (TextView) viewHolder.findViewById(R.id.tv_time);
        TextView mMoney = (TextView) viewHolder.findViewById(R.id.tv_money);

        // Each value is shown exactly as the record stores it, with no formatting done here.
        mTitle.setText(item.getDesc());
        mTime.setText(item.getDatetime());
        mMoney.setText(item.getAmount());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_money_history;
    }
}
