/*
 * Hosts a full-screen game page in the SDK WebView. The WebView is configured once, and the page
 * is loaded only after the storage permission request reports back, whether or not the permission
 * was granted. Page-load events drive a shared progress dialog: each page start replaces it,
 * progress events fill its bar, and page finish dismisses it. JavaScript alerts become in-app
 * dialogs and console output goes to Logcat. The back key opens an exit dialog whose buttons close
 * the activity.
 */
package com.bravelor.mudgame;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MainActivity  extends AppCompatActivity {

    /**
     * Created in initView; the permission callback and the cache button both use it, so initView
     * must run first.
     */
    WebView webView;
    /**
     * Holds the current progress dialog; each page start replaces it and page finish dismisses it.
     * Alert and exit dialogs are local and never stored here.
     */
    Dialog dialog;
    /**
     * Bar inside the current progress dialog; it is null until the first page starts, so earlier
     * progress events are ignored.
     */
    ProgressBar progressBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        initView();
        // The URL loads only inside this callback, so nothing shows until the result arrives. Any
        // result other than 1 shows a long toast asking the user to enable storage in settings,
        // and the page still loads.
        PermissionsUtils.requestSinglePermissions(this, PermissionsUtils.PER_EXTERNAL_STORAGE, new CallBack() {
            @Override
            public void callBack(Object obj) {
                int res = (int) obj;
                if (res != 1) {
                    Toast.makeText(getApplicationContext(), "请在设置中打开存储权限", Toast.LENGTH_LONG).show();
                }
                webView.loadUrl("https://203.0.113.10/mud/Login.html");
            }
        });
    }

    private void initView() {
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小，8M
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // Passing false keeps disk files; the exit dialog's cache button passes true to remove
        // them as well.
        webView.clearCache(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e("==",String.valueOf(request.getUrl().getPath()));
                // Returning false lets the WebView load every link itself; the path is only
                // logged.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation, redirects included, builds a fresh dialog that replaces any
                // still showing.
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The checks cover a finish with no prior start and a dialog that is already
                // dismissed.
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Passes exit=false, so closing the alert leaves the activity open.
                showDialog(message, false);
                // Confirming at once lets the page script continue before the user closes the
                // dialog; returning true suppresses the default alert.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if(progressBar!=null){
                    progressBar.setProgress(progress);
                }
            }
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // 打印到 Logcat
                Log.e("log",cmsg.lineNumber() + ":" + cmsg.message());
                return true;
            }

        });
    }

    /**
     * Dismisses any progress dialog that is showing, then builds a new one and rebinds progressBar
     * to its bar. The size uses integer math: on a 1080x1920 screen, 1080*5.5/7 = 848.57, giving
     * 848, and 1920*2/11 = 3840/11, giving 349. Touching outside the dialog does not cancel it.
     */
    private void showProgressDialog(){
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        View view = View.inflate(this, R.layout.progress_dialog_layout, null);
        dialog=new Dialog(this);
        progressBar=view.findViewById(R.id.progressBar);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.transparent_blank);
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width=(int) (getScreenWidth()*5.5/7);
        lp.height=getScreenHeight()*2/11;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows msg in a one-button dialog that is 5.5/7 of the screen wide and 2/9 high (1920*2/9 =
     * 426). The button dismisses it and, if exit is true, finishes the activity.
     */
    private void showDialog(String msg,boolean exit){
        View view = View.inflate(this, R.layout.dialog_layout, null);
        final Dialog dialog=new Dialog(this);
        TextView btn=view.findViewById(R.id.btn);
        TextView title=view.findViewById(R.id.title);
        title.setText(msg);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.transparent_blank);
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width=(int) (getScreenWidth()*5.5/7);
        lp.height=getScreenHeight()*2/9;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(exit){
                    finish();
                }
            }
        });
    }

    /**
     * Exit prompt with the same size as showDialog. Both buttons dismiss it and finish the
     * activity; cache_btn first clears the WebView cache, disk files included.
     */
    private void showClearCacheDialog(String msg){
        View view = View.inflate(this, R.layout.dialog_cache_layout, null);
        final Dialog dialog=new Dialog(this);
        TextView btn=view.findViewById(R.id.btn);
        TextView cache_btn=view.findViewById(R.id.cache_btn);
        TextView title=view.findViewById(R.id.title);
        title.setText(msg);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.transparent_blank);
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width=(int) (getScreenWidth()*5.5/7);
        lp.height=getScreenHeight()*2/9;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        cache_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                webView.clearCache(true);
                finish();
            }
        });
    }

    /**
     * Reads the application context through MyApplication.getInstance(), which is null until
     * MyApplication.onCreate has run.
     */
    private int getScreenWidth(){
        return MyApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }
    private int getScreenHeight(){
        return MyApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog instead of going through WebView history or reaching super.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            showClearCacheDialog("是否退出游戏？");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
