/*
 * Launches BaseWebViewActivity with a fixed title and web address for the service agreement or the
 * privacy policy, or with any title and URL given by the caller.
 */
package com.gensee.ui.webview;

import android.content.Context;
import android.content.Intent;

public class WebViewJumpUtils {
    public static void jumpServiceAgreement(Context context) {
        jumpWebViewActivity(context, "服务协议", "http://www.vendor.example/terms.html");
    }

    public static void jumpPrivacyPolicy(Context context) {
        jumpWebViewActivity(context, "隐私政策", "http://www.vendor.example/product_privacy.html#school");
    }

    /**
     * The extras use BaseWebViewActivity's own key constants, so the activity's onCreate reads
     * back exactly these values.
     */
    public static void jumpWebViewActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra(BaseWebViewActivity.KEY_TITLE, title);
        intent.putExtra(BaseWebViewActivity.KEY_URL, url);
        context.startActivity(intent);
    }
}
