/*
 * Displays a web page in an X5WebView under a title bar, taking the title and URL from the
 * launching intent's extras keyed by KEY_TITLE and KEY_URL. The back icon finishes the activity.
 */
package com.gensee.ui.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.ui.BaseActivity;
import com.gensee.widget.x5webview.X5WebView;

public class BaseWebViewActivity extends BaseActivity {

    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_URL = "KEY_URL";
    private X5WebView baseWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentResId());
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String title = getIntent().getStringExtra(KEY_TITLE);
        String url = getIntent().getStringExtra(KEY_URL);
        // A missing or empty title leaves whatever text the layout gives the title view.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tvTitle)).setText(title);
        }

        baseWebView = (X5WebView) findViewById(R.id.baseWebView);
        // With a missing or empty URL no page is loaded and the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            baseWebView.loadUrl(url);
        }
    }


    /**
     * This is the single place that picks the layout, and it must contain iv_back, tvTitle and
     * baseWebView.
     */
    private int getContentResId() {
        return R.layout.activity_base_webview;
    }
}
