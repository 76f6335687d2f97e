package f.a.b.webview;

import android.content.Context;
import android.webkit.WebView;

import f.a.b.log.Logger;

public class WebViewTimers {
    private static final String TAG = "a";

    public static void pauseWebViewTimers(Context context) {
        Logger.info(TAG, "====> WebView.pauseTimers");
        // pauseTimers and resumeTimers act on all WebViews in the process, so a throwaway instance
        // is enough.
        new WebView(context).pauseTimers();
    }

    public static void resumeWebViewTimers(Context context) {
        Logger.info(TAG, "====> WebView.resumeTimers");
        new WebView(context).resumeTimers();
    }
}
