// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the fragment-hosting activities. onCreate neither sets content nor calls initView or
 * initTitleView. As a click listener it hands every click to click(View).
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(
                ((BaseApplication) getApplication()).getBackgroundColor()));
    }

    protected abstract void initView();

    protected abstract void initTitleView();

    protected abstract void click(View v);

    @Override
    public void onClick(View v) {
        click(v);
    }

    /** This stand-in has no swipe-back gesture, so there is nothing to turn on or off. */
    public void setSwipeBackEnable(boolean enable) {
    }
}
