package com.alsavex.lululun;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric's WebView sends nothing. This one records what it is asked to POST and sends that
 * request, its URL and body, as the phone's WebView would (to the server stand-in, through the
 * proxy settings).
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {

    public String postedUrl;
    public String postedBody;

    @Implementation
    protected void postUrl(String url, byte[] body) {
        postedUrl = url;
        postedBody = new String(body, StandardCharsets.UTF_8);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // As a page that fails to load: nothing reaches the app.
        }
        loadUrl(url);
    }
}
