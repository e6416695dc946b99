/*
 * Decides which link navigations the WebView loads itself and which it hands off. http and https
 * load normally. intent: URLs go to a matching installed app or to their browser_fallback_url, and
 * other schemes are sent to the system through an ACTION_VIEW intent. Both
 * shouldOverrideUrlLoading overloads pass the URL to handleUrl. They defer to the default
 * WebViewClient behaviour only when handleUrl returns false, and returning true stops the WebView
 * from loading the URL.
 */
package com.iap.common.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

public final class PaymentUrlViewClient extends WebViewClient {

    public Context context;
    public List<String> allowedSchemes = Arrays.asList("http", "https");

    public PaymentUrlViewClient(Context context) {
        this.context = context;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request or URL becomes an empty string, which handleUrl rejects, so the default
        // behaviour decides.
        return handleUrl(view, request != null && request.getUrl() != null
                ? request.getUrl().toString()
                : "")
                || super.shouldOverrideUrlLoading(view, request);
    }

    public final boolean handleUrl(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            final Uri uri = Uri.parse(url);
            if (uri != null) {
                if ("intent".equals(uri.getScheme())) {
                    try {
                        // URI_INTENT_SCHEME parses the intent:...#Intent;...;end form, including
                        // string extras such as browser_fallback_url.
                        final Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            final PackageManager packageManager = context.getPackageManager();
                            final ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                // A fresh copy is launched with component and selector cleared and
                                // the BROWSABLE category added, so resolution goes through intent
                                // filters that accept browsable intents rather than a component
                                // named in the URL.
                                final Intent intent2 = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                                intent2.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent2.setComponent(null);
                                intent2.setSelector(null);
                                context.startActivity(intent2);
                                return true;
                            } else {
                                final String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (!TextUtils.isEmpty(fallbackUrl)) {
                                    if (fallbackUrl.startsWith("market://")) {
                                        launchPreferringStore(context, fallbackUrl);
                                    } else if (allowedSchemes.contains(Uri.parse(fallbackUrl).getScheme())) {
                                        view.loadUrl(fallbackUrl);
                                    }
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                if (!allowedSchemes.contains(uri.getScheme())) {
                    openInBrowser(context, url);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Launch Application while preferring Play Store version of the app.
     */
    public static void launchPreferringStore(Context activity, String url) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            final PackageManager packageManager = activity.getPackageManager();
            // If any handler of the market URL belongs to com.android.vending, the intent is
            // pinned to that package. Otherwise the system chooses among the handlers.
            final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean installedFromPlayStore = false;
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo.packageName.equals("com.android.vending")) {
                    installedFromPlayStore = true;
                    break;
                }
            }
            if (installedFromPlayStore) {
                intent.setPackage("com.android.vending");
            }
            // NEW_TASK is needed because the context passed in need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // If starting fails, for example because no handler exists, the same URL goes to
            // openInBrowser, and any failure there is ignored too.
            try {
                openInBrowser(activity, url);
            } catch (Exception ex) {
            }
        }
    }

    public static void openInBrowser(final Context context, String url) {
        // A null context or an empty URL does nothing. A missing handler's exception is caught, so
        // callers never see a failure.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

}
