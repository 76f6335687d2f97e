package app.webview;

import android.content.Context;
import android.webkit.WebView;

import app.log.Logger;

public class WebViewTimers {
    private static final String TAG = "a";

    public static void pauseWebViewTimers(Context context) {
        Logger.info(TAG, "====> WebView.pauseTimers");
        // pauseTimers and resumeTimers act on all WebViews in the process, so a throwaway instance
        // is enough; it is destroyed at once.
        WebView webView = new WebView(context);
        webView.pauseTimers();
        webView.destroy();
    }

    public static void resumeWebViewTimers(Context context) {
        Logger.info(TAG, "====> WebView.resumeTimers");
        WebView webView = new WebView(context);
        webView.resumeTimers();
        webView.destroy();
    }
}
