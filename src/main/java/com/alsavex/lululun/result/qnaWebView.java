/*
 * Shows one fixed inquiry page in the shared WebView screen. The close button finishes the
 * activity.
 */
package com.alsavex.lululun.result;

import android.os.Bundle;
import android.view.View;

import com.alsavex.lululun.webviews.WebViewLayoutActivity;

/**
 * The inquiry page in the common WebView screen.
 */
public class qnaWebView extends WebViewLayoutActivity {

    private static final String INQUIRY_URL = "http://www.app-host.example/info/inquiry";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadURL(INQUIRY_URL);

        setCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void pressBackkey() {
        // Back walks the WebView's own history and closes the screen only once there is no earlier
        // page.
        if (webview.canGoBack())
            webview.goBack();
        else
            finish();
    }
}
