/*
 * Fills each row of a recommended-user list with the user's name, phone and avatar. The base
 * adapter builds rows from the layout named by getLayoutId and calls bindView for each position.
 */
package com.garmenia.muniu.doctor.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.UserBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendListAdapter extends CommonAdapter<UserBean> {

    public RecommendListAdapter(Context context, List<UserBean> list) {
        super(context, list);
    }

    @Override
    public void bindView(ViewHolder viewHolder, int i, UserBean userBean) {

        TextView tvName = (TextView) viewHolder.findViewById(R.id.tv_name);
        TextView tvPhone = (TextView) viewHolder.findViewById(R.id.tv_phone);
        ImageView ivAvatar = (ImageView) viewHolder.findViewById(R.id.avatar);

        tvName.setText(userBean.getName());
        tvPhone.setText(userBean.getPhone());

        // The avatar goes through the shared image loader singleton, which fills the ImageView
        // once the image is available.
        ImageLoader.getInstance().displayImage(userBean.getAvatar(), ivAvatar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recommend_list;
    }
}
