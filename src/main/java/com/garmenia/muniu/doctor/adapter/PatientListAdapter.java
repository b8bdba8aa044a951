/*
 * Shows the doctor's patients, one row each with an avatar loaded through the shared image loader
 * and the patient's name. Tapping a row opens the message list for that patient. The adapter's
 * context is used both to build that screen's intent and to start it.
 */
package com.garmenia.muniu.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.patient.PatientListBean;
import com.garmenia.muniu.doctor.ui.management.MessageListActivity;
import com.garmenia.muniu.doctor.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Description:我的病人
 */
public class PatientListAdapter extends CommonAdapter<PatientListBean> {

    public PatientListAdapter(Context context, List<PatientListBean> list) {
        super(context, list);
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, final PatientListBean item) {

        CircleImageView avatar = (CircleImageView) viewHolder.findViewById(R.id.civ);
        TextView name = (TextView) viewHolder.findViewById(R.id.tv_name);

        // The image loader fills the circular view from the avatar URL; a reused row gets the
        // current item's URL on every bind.
        ImageLoader.getInstance().displayImage(item.getAvatar(), avatar);

        name.setText(item.getName());

        // A new listener is attached on every bind, so a reused row always opens the patient it
        // now shows; item is final so the anonymous class can capture it.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessageListActivity.class);
                // The message list screen gets the patient's id under the key "uid".
                intent.putExtra("uid", item.getUid());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_patients;
    }
}
