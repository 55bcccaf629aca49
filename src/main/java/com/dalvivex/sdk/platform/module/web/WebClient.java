package com.dalvivex.sdk.platform.module.web;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaRen.support.utils.LogUtils;

public class WebClient extends WebViewClient {
    private static final String URL_KEY = "uniwebview://";

    private LoadUrlSubscriber mSubscriber;

    public void setSubscriber(LoadUrlSubscriber subscriber) {
        this.mSubscriber = subscriber;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // callback urls carry credentials in the query, so only their scheme is logged
        LogUtils.d("shouldOverrideUrlLoading url :" + (url != null && url.startsWith(URL_KEY) ? URL_KEY : url));
        if (!TextUtils.isEmpty(url) && url.startsWith(URL_KEY)) {
            Uri uri = Uri.parse(url);
            String host = uri.getAuthority();
            if ("register".equals(host) || "login".equals(host)) {
                String username = uri.getQueryParameter("username");
                String password = uri.getQueryParameter("password");
                if (mSubscriber != null) {
                    mSubscriber.onSuccess(username, password);
                }
            }
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.i("onPageFinished");
        if (mSubscriber != null) {
            mSubscriber.finish(url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        LogUtils.d("onReceivedError new:" + error);

        // With a subscriber, the error goes only to onError and the default handling is skipped.
        if (mSubscriber != null) {
            mSubscriber.onError();
        } else {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        LogUtils.d("onReceivedError new:" + errorResponse);
        super.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * finish receives each finished page URL, onSuccess the credentials from a callback URL
     * (either may be null), and onError resource load failures.
     */
    public interface LoadUrlSubscriber {

        public void onError();

        public void onSuccess(String userName, String password);

        public void finish(String url);
    }
}
