package com.bravelor.mudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String LOGIN = "http://203.0.113.10/mud/Login.html";

    MainActivity activity;
    WebView view;
    ShadowWebView web;

    void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        view = (WebView) activity.webView.getView();
        web = shadowOf(view);
    }

    /** The system's answer to the last permission request, delivered as the system delivers it. */
    void answer(String[] names, int[] results) {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void startWithStorageGrantedConfiguresWebViewAndLoadsLogin() {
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
        assertNull(web.getLastLoadedUrl());

        answer(new String[]{PermissionsUtils.PER_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("请在设置中打开存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals(LOGIN, web.getLastLoadedUrl());
    }
}
