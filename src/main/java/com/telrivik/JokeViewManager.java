/*
 * Does UI work on the main thread for message codes posted from other threads: 0 shows the
 * purchase loading dialog; 1, 3 and 4 dismiss it, clear EldaVex.isChargeing and toast any result;
 * 2 opens the url with ACTION_VIEW; and 7 shows the result in an OK dialog. initial() must build
 * loadingView for the current EldaVex.activity before any message with code 0, 1, 3 or 4 arrives.
 */
package com.telrivik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 界面管理：在主线程处理 JokeManager.postMsg 发来的消息
 */
public class JokeViewManager extends Handler {

    // 购买时显示的加载框
    private static ProgressDialog loadingView = null;

    /**
     * @description 为当前 Activity 准备加载框
     */
    public static void initial() {
        loadingView = new ProgressDialog(EldaVex.activity);
        loadingView.setMessage("loading...");
        loadingView.setCancelable(false);
    }

    public JokeViewManager() {
        // Binding to the main looper makes handleMessage run on the UI thread, whichever thread
        // posted the message.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        String url = msg.getData().getString("url");
        String result = msg.getData().getString("result");
        switch (msg.what) {
            case 0:
                loadingView.show();
                break;
            case 1:
            case 3:
            case 4:
                // 购买结束，可以发起下一次购买
                loadingView.dismiss();
                EldaVex.isChargeing = false;
                // A null result ends the charge without a toast.
                if (result != null) {
                    Toast.makeText(EldaVex.activity, result, Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                EldaVex.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            case 7:
                new AlertDialog.Builder(EldaVex.activity).setMessage(result)
                        .setPositiveButton("OK", null).show();
                break;
            default:
                break;
        }
    }
}
