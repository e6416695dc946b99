/*
 * Stand-in for the X5/TBS IX5WebChromeClientExtension (Tencent TBS SDK, not served by any registry):
 * the callbacks an X5 core sends to a client extension, as implemented by this project's proxy.
 */
package com.tencent.smtt.export.external.extension.interfaces;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback;

import java.util.HashMap;

public interface IX5WebChromeClientExtension {
    Object getX5WebChromeClientInstance();

    void onHitTestResultForPluginFinished(IX5WebViewExtension webview, IX5WebViewBase.HitTestResult hitTestResult, Bundle msg);

    void onHitTestResultFinished(IX5WebViewExtension webview, IX5WebViewBase.HitTestResult hitTestResult);

    void computeScroll(View view);

    boolean dispatchTouchEvent(MotionEvent event, View view);

    boolean onInterceptTouchEvent(MotionEvent motionEvent, View view);

    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view);

    void onScrollChanged(int l, int t, int oldl, int oldt, View view);

    boolean onTouchEvent(MotionEvent event, View view);

    boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view);

    void openFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture);

    void onPrintPage();

    void onPromptScaleSaved(IX5WebViewExtension webview);

    void onPromptNotScalable(IX5WebViewExtension webview);

    boolean onSavePassword(ValueCallback<String> resume, String host, String username, String password,
                           String inputnamepw, String inputnamepwc, boolean ret);

    boolean onSavePassword(String host, String username, String password, boolean ret, Message resume);

    void exitFullScreenFlash();

    void jsExitFullScreen();

    void jsRequestFullScreen();

    View getVideoLoadingProgressView();

    void addFlashView(View view, ViewGroup.LayoutParams layoutParams);

    void h5videoRequestFullScreen(String s);

    void h5videoExitFullScreen(String s);

    void requestFullScreenFlash();

    boolean onPageNotResponding(Runnable runnable);

    Context getApplicationContex();

    void onAllMetaDataFinished(IX5WebViewExtension extension, HashMap<String, String> hashMap);

    void onX5ReadModeAvailableChecked(HashMap<String, String> hashMap);

    void acquireWakeLock();

    void releaseWakeLock();

    void onPrepareX5ReadPageDataFinished(IX5WebViewExtension extension, HashMap<String, String> hashMap);

    boolean onAddFavorite(IX5WebViewExtension extension, String s, String s1, JsResult jsResult);

    void onBackforwardFinished(int i);

    boolean onPermissionRequest(String origin, long requestedFlags, MediaAccessPermissionsCallback callback);

    void onColorModeChanged(long l);

    Object onMiscCallBack(String s, Bundle bundle);
}
