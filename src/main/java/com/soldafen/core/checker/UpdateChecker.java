/*
 * Checks on a background thread whether a newer build of this app has been published and, if so,
 * shows an update dialog on the thread of the supplied Handler. run() loops: fetchVersionJson
 * downloads the version JSON, parseVersionJson stores it in versionJson, updateVersionInfo reads
 * currentVersionCode from it and downloads the change log, and isNewVersion compares the two
 * codes. The worker thread writes changeLog and apkUrl before handler.post, and the posted dialog
 * code reads them afterwards. A failed fetch or parse waits 30 seconds and tries again, while a
 * successful one ends the thread whether or not an update exists.
 */
package com.soldafen.core.checker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.soldafen.core.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class UpdateChecker extends Thread {
    private Context context;
    private String packageName;
    private int localVersionCode;
    /**
     * Version code read from the remote JSON. It stays 0 if updateVersionInfo cannot parse it, so
     * isNewVersion is then false for any non-negative local code.
     */
    private int currentVersionCode;
    /**
     * The dialog Runnable is posted to this Handler, so the dialog is built on the Handler's
     * thread and not on this worker thread.
     */
    private Handler handler;
    private JSONObject versionJson;
    private String changeLog;
    private String apkUrl;

    /**
     * The context is kept for the thread's whole life because it is used to read the URL
     * resources, build the dialog and start activities.
     */
    public UpdateChecker(Context context, int localVersionCode, Handler handler){
        packageName = context.getPackageName();
        this.localVersionCode = localVersionCode;
        this.handler = handler;
        this.context = context;
    }

    /** 判断是否有版本更新 */
    private boolean isNewVersion(){
        // The comparison is strict, so a remote code of 5 against a local code of 5 shows no
        // dialog.
        return currentVersionCode > localVersionCode;
    }

    /** 解析版本信息 */
    private boolean parseVersionJson(String value){
        // JSONObject throws on malformed text, and returning false sends run() into its retry
        // branch.
        try {
            versionJson = new JSONObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /** 获取版本信息 */
    private String fetchVersionJson(String packageName){
        StringBuilder versionJson = new StringBuilder();
        URL url;
        try {
            // The json_path resource is a format pattern, and the package name fills its
            // placeholder.
            url = new URL(String.format(context.getString(R.string.json_path), packageName));

            URLConnection connection = url.openConnection();
            connection.connect();

            // Lines are joined with no separator because readLine strips line ends; JSON parsing
            // does not need them.
            try (BufferedReader appJsonReader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                String tempStr;
                while ((tempStr = appJsonReader.readLine()) != null){
                    versionJson.append(tempStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionJson.toString();
    }

    /** 获取版本号以及包地址 */
    private void updateVersionInfo(){
        try {
            // A missing key makes get throw, and non-numeric text makes parseInt throw. Either way
            // apkUrl and changeLog below stay unset because they share this try. A value of "12"
            // gives 12.
            currentVersionCode = Integer.parseInt(versionJson.get("currentVersionCode").toString());
            // Unlike json_path and log_path, apk_path is concatenated with the package name rather
            // than used as a format pattern.
            apkUrl = context.getString(R.string.apk_path) + context.getPackageName();
            changeLog = fetchChangeLog(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取更新日志 */
    private String fetchChangeLog(String packageName){
        StringBuilder versionLog = new StringBuilder();
        URL url;
        try {
            // The change log is fetched the same way as the JSON. Its lines are joined and later
            // loaded into a WebView as HTML, where markup rather than line breaks sets the layout.
            url = new URL(String.format(context.getString(R.string.log_path),
                    packageName));

            URLConnection connection = url.openConnection();
            connection.connect();

            try (BufferedReader changeLogReader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                String tempStr;
                while ((tempStr = changeLogReader.readLine()) != null){
                    versionLog.append(tempStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionLog.toString();
    }

    @Override
    public void run(){
        String _json;
        // The loop is left only through the return after a successful parse. Every other path
        // sleeps and fetches again.
        while (true){
            // The fetched text is assigned inside the condition. An empty string short-circuits
            // the check, so parsing is skipped.
            if (!(_json= fetchVersionJson(packageName)).equals("") && parseVersionJson(_json)){
                updateVersionInfo();
                if (isNewVersion()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View alertDialogView = inflater.inflate(R.layout.alert_dailog,
                                    null);
                            WebView webView = alertDialogView.findViewById(R.id.webview);
                            webView.loadDataWithBaseURL(null, changeLog, "text/html", "utf-8", null);

                            alertDialog.setTitle("检测到新版本")
                                    .setView(alertDialogView)
                                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            // startActivity throws ActivityNotFoundException when
                                            // the explicitly named market activity is not
                                            // installed. The catch then falls back to a plain
                                            // ACTION_VIEW of the same URL, so the system chooses a
                                            // handler.
                                            try {
                                                // 以下代码为优先选择酷安客户端下载
                                                intent.setClassName("com.coolapk.market", "com.coolapk.market.view" +
                                                        ".AppLinkActivity");
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(apkUrl));

                                                context.startActivity(intent);
                                            } catch (Exception e) {
                                                // 以下为不支持跳转酷安客户端的设备手动下载
                                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));

                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .setCancelable(true)
                                    .show();
                        }
                    });
                }
                // This is reached after any successful parse, newer version or not, so the update
                // check runs only once in that case.
                return;
            }else {
                // json获取失败或解析失败,程序暂停30s后继续尝试
                Log.v("联网失败"+packageName,"网络错误，30s后自动重试");
                try {
                    // The wait is 30000 ms, that is 30 s. An interrupt only cuts this wait short,
                    // and the loop keeps going.
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
