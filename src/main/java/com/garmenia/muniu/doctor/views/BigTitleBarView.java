/*
 * Title bar that inflates view_big_title_bar into itself and holds its three text views: a left
 * button, a title and a right button. Pages change text, visibility and click handling through the
 * setters, or take the two buttons directly through getLeftBtn and getRightBtn. Until a page
 * replaces it, the left button's listener finishes the page that hosts the bar.
 */
package com.garmenia.muniu.doctor.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmenia.muniu.doctor.R;

/**
 * 标题栏: 左边按钮(默认"返回", 关闭所在页面), 标题, 右边按钮
 */
public class BigTitleBarView extends RelativeLayout {

    private TextView tv_title_left;
    private TextView tv_title_text;
    private TextView tv_title_right;

    public BigTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set to true, the layout's children are added straight into this
        // RelativeLayout, so the findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.view_big_title_bar, this, true);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        // 左边按钮默认关闭所在页面, 页面可用 setBtnLeftOnclickListener 替换
        tv_title_left.setOnClickListener(new View.OnClickListener() {
            // The cast assumes the view's context is an Activity; if the bar is inflated with any
            // other kind of context, a click throws ClassCastException.
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setTitleText(String text) {
        tv_title_text.setText(text);
    }

    public void setBtnLeftText(String text) {
        tv_title_left.setText(text);
    }

    public void setBtnRightText(String text) {
        tv_title_right.setText(text);
    }

    /**
     * A null listener removes the default finish as well, and a click then does nothing.
     */
    public void setBtnLeftOnclickListener(View.OnClickListener listener) {
        tv_title_left.setOnClickListener(listener);
    }

    public void setBtnRightOnclickListener(View.OnClickListener listener) {
        tv_title_right.setOnClickListener(listener);
    }

    /**
     * 分别设置左边按钮, 标题, 右边按钮的可见性 (View.VISIBLE / View.GONE ...)
     */
    public void setCommonTitle(int leftVisibility, int titleVisibility, int rightVisibility) {
        // Each argument is a View visibility constant; GONE also frees the view's space in the
        // RelativeLayout, while INVISIBLE keeps it.
        tv_title_left.setVisibility(leftVisibility);
        tv_title_text.setVisibility(titleVisibility);
        tv_title_right.setVisibility(rightVisibility);
    }

    /**
     * Has the same effect as passing View.GONE for the right button alone through setCommonTitle.
     */
    public void hideRightBtn() {
        tv_title_right.setVisibility(View.GONE);
    }

    public TextView getLeftBtn() {
        return tv_title_left;
    }

    public TextView getRightBtn() {
        return tv_title_right;
    }
}
