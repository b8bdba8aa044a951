/*
 * Shows one of four agreement or information pages in a WebView under a title bar. A caller passes
 * a type through enterWebViewActivity, and onCreate reads it back from the "tag" extra. That type
 * picks both the title and the URL from two parallel arrays. The title bar's left button closes
 * the screen.
 */
package com.garmenia.muniu.doctor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;

public class WebViewActivity extends BaseCommonAcitivty {

    /**
     * Each TYPE_RULE_* value is an index into titles and urls, so the two arrays must stay in this
     * order and any type used must be 0 to 3.
     */
    public static final int TYPE_RULE_SERVICE = 0;
    public static final int TYPE_RULE_HOME_DOCTOR = 1;
    public static final int TYPE_RULE_REGISTER = 2;
    public static final int TYPE_RULE_PUBLIC_HEALTH = 3;

    private String[] titles = {"服务协议","家庭医生协议","注册协议","公共卫生"};
    private String[] urls = {
            "http://203.0.113.10:9801/index.php/Info/get/file/show1",
            "http://203.0.113.10:9801/index.php/Info/get/file/show2",
            "http://203.0.113.10:9801/index.php/Info/get/file/show3",
            "http://203.0.113.10:9801/index.php/Info/get/file/show4"
    };

    private WebView webview;

    private int type = TYPE_RULE_SERVICE;

    /**
     * The type travels as the "tag" extra and must be one of the TYPE_RULE_* constants.
     */
    public static void enterWebViewActivity(Context context,int type){
        Intent i = new Intent(context,WebViewActivity.class);
        i.putExtra("tag",type);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initTitleView, because the base class creates titleBarView while
        // wrapping this layout (showTitleBar returns true).
        setContentView(R.layout.activity_webview);
        // Read before initTitleView and initView, since both index the arrays with type. A missing
        // extra falls back to the service agreement.
        type = getIntent().getIntExtra("tag",TYPE_RULE_SERVICE);
        initTitleView();
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings=webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // LOAD_NO_CACHE makes every opening fetch the page from the network rather than from the
        // WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl(urls[type]);
    }

    @Override
    protected void click(View view) {

    }

    @Override
    protected void initTitleView() {
        titleBarView.setTitleText(titles[type]);
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }
}
