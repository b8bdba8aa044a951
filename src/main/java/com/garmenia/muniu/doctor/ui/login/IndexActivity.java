/*
 * Declares a screen that returns false from showTitleBar and leaves its title setup, view setup
 * and click handling empty.
 */
package com.garmenia.muniu.doctor.ui.login;

import android.view.View;

import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;

public class IndexActivity extends BaseCommonAcitivty {

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void click(View v) {

    }

}
