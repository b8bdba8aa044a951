/*
 * Hosts a single non-cancelable alert built from the launching intent's title, message and type
 * extras, and reports the choice as a broadcast with action "dialogback". The button labelled 确认
 * (the negative button) sends the original type back. The button labelled 取消 sends
 * "installapkcancle" only when the type is "installApk" and otherwise just closes. Both buttons
 * finish the activity, so it lives only as long as the dialog.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;

public class DialogActivity extends BaseCommonAcitivty {
    /**
     * Kept in a field so both button listeners can read the intent's type after onCreate returns.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        String msg = getIntent().getStringExtra("message");
        type = getIntent().getStringExtra("type");
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Receivers of "dialogback" get the type the dialog was opened with,
                        // telling them which confirmation this was.
                        intent.putExtra("type", type);
                        intent.setAction("dialogback");
                        sendBroadcast(intent);
                        finish();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the "installApk" case announces a cancel; any other type closes
                        // silently with no broadcast.
                        if ("installApk".equals(type)) {
                            Intent intent = new Intent();
                            intent.putExtra("type", "installapkcancle");
                            intent.setAction("dialogback");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }).show();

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

    @Override
    protected boolean showTitleBar() {
        // No title bar, so only the alert is visible over this activity.
        return false;
    }
}
