/*
 * Robolectric tests start MainActivity, drive its WebView through hand-called client callbacks,
 * back-key events and replayed permission results, then check the toasts, dialogs, log entries and
 * loaded URLs that follow. Each test calls start first, which fills activity, view and web; answer
 * and pressBack both need that started activity. Toasts, dialogs and logs are read back from
 * Robolectric's shared shadow records, so assertions name the latest dialog or a log index.
 */
package com.bravelor.mudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page the activity loads once storage permission is settled, whether it was granted or
     * denied.
     */
    static final String LOGIN = "https://203.0.113.10/mud/Login.html";

    MainActivity activity;
    WebView view;
    ShadowWebView web;

    /**
     * Runs the activity up to resumed and keeps its WebView and that view's shadow, which the
     * callback and URL assertions read.
     */
    void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        view = (WebView) activity.webView.getView();
        web = shadowOf(view);
    }

    /** The system's answer to the last permission request, delivered as the system delivers it. */
    void answer(String[] names, int[] results) {
        // The permission request appears as an activity started for result, so answer only works
        // while such a request is still pending.
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // Results come back as an intent with the names and codes extras in matching order, the
        // same shape the platform's request delivers.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void startWithStorageGrantedConfiguresWebViewAndLoadsLogin() {
        // With storage granted before start, the check passes at once, so login loads during setup
        // and no request or toast appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtils.PER_EXTERNAL_STORAGE);
        start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        assertEquals(LOGIN, web.getLastLoadedUrl());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void startWithStorageDeniedToastsAndStillLoadsLogin() {
        start();
        // Without the grant, nothing loads until the system's answer arrives.
        assertNull(web.getLastLoadedUrl());

        answer(new String[]{PermissionsUtils.PER_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        // A denial still ends in the login load, right after the toast.
        assertEquals("请在设置中打开存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals(LOGIN, web.getLastLoadedUrl());
    }

    @Test
    public void pageLoadShowsProgressDialogUntilFinished() {
        start();
        // The callbacks are called by hand in the order a real page load fires them, since no page
        // is really fetched here.
        web.getWebViewClient().onPageStarted(view, LOGIN, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        ProgressBar bar = dialog.findViewById(R.id.progressBar);
        // Progress values reach the dialog's bar unchanged: 30 shows as 30, then 80 as 80.
        web.getWebChromeClient().onProgressChanged(view, 30);
        assertEquals(30, bar.getProgress());
        web.getWebChromeClient().onProgressChanged(view, 80);
        assertEquals(80, bar.getProgress());

        web.getWebViewClient().onPageFinished(view, LOGIN);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageAlertShowsMessageAndIsConfirmed() {
        start();
        // A JsResult with an empty receiver; getResult turns true only once the alert handler
        // confirms it.
        JsResult result = new JsResult(r -> { });
        assertTrue(web.getWebChromeClient().onJsAlert(view, LOGIN, "密码错误", result));
        assertTrue(result.getResult());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("密码错误", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.btn).performClick();
        assertFalse(dialog.isShowing());
        // Closing the alert dialog leaves the activity running, unlike the button of the back
        // dialog.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageConsoleIsLoggedAsLineAndMessage() {
        start();
        web.getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("ready", LOGIN, 12, ConsoleMessage.MessageLevel.LOG));
        assertEquals("12:ready", ShadowLog.getLogsForTag("log").get(0).msg);
    }

    /**
     * A main-frame GET with a gesture and no headers, so only the URL differs between calls.
     */
    WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void linkIsLoggedAndLeftToWebView() {
        start();
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, link(LOGIN)));
        // For a web URL only the path is logged, not the scheme or host.
        assertEquals("/mud/Login.html", ShadowLog.getLogsForTag("==").get(0).msg);
        // A non-web scheme is also left to the WebView; its log entry is only checked to hold some
        // text.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, link("tel:10086")));
        assertNotNull(ShadowLog.getLogsForTag("==").get(1).msg);
    }

    /**
     * Sends the full down/up pair; the activity must stay open and show a confirmation dialog,
     * which is returned.
     */
    Dialog pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backAsksThenLeaves() {
        start();
        Dialog dialog = pressBack();
        assertEquals("是否退出游戏？", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // The plain confirm button leaves without clearing the disk cache.
        assertFalse(web.didClearCacheIncludeDiskFiles());
    }

    @Test
    public void backCacheButtonClearsCacheAndLeaves() {
        start();
        pressBack().findViewById(R.id.cache_btn).performClick();
        assertTrue(web.didClearCacheIncludeDiskFiles());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestPermissionsCallsBackOneForGrantedTwoForDenied() {
        // Camera is granted up front so it answers at once, while the two location permissions go
        // to the system.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionsUtils.PER_EXTERNAL_STORAGE, PermissionsUtils.PER_CAMERA);
        start();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PermissionsUtils.PER_FINE_LOCATION, true);
        List<Object> results = new ArrayList<>();

        PermissionsUtils.requestPermissions(activity, results::add,
                PermissionsUtils.PER_CAMERA, PermissionsUtils.PER_FINE_LOCATION, PermissionsUtils.PER_LOCATION);
        // The granted camera permission has already delivered 1 before any system answer.
        assertEquals(List.of(1), results);

        answer(new String[]{PermissionsUtils.PER_FINE_LOCATION, PermissionsUtils.PER_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Each denied permission adds 2 after the earlier 1, even fine location with its rationale
        // flag set, giving [1, 2, 2].
        assertEquals(List.of(1, 2, 2), results);
    }
}
