package com.landaRen.support.web;

import android.webkit.WebViewClient;

/**
 * The client the SDK's page clients build on; pages load in their own web view.
 */
public class BaseWebViewClient extends WebViewClient {
}
