/*
 * Shows a web page inside the activity with a row of five buttons, four of which load site
 * sections while the fifth opens the scanning screen. Each click swaps all five button backgrounds
 * so only the chosen one shows its selected drawable, and CustomWebViewClient repeats that
 * highlighting when links inside the page lead to a section. The same client shows the loading
 * indicator when a page starts and hides it when it finishes.
 */
package com.alsavex.lululun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alsavex.lululun.scan.ScanActivity;
import com.wang.avi.AVLoadingIndicatorView;

public class MainActivity extends Activity {
    private WebView mWebView;
    private WebSettings mWebViewSettings;
    /**
     * Navigation buttons; each click handler touches all five, so every one must be assigned in
     * onCreate before the user can click.
     */
    private Button qrreader,contents,product,faq,shop;
    private LinearLayout linear3;
    private AVLoadingIndicatorView avi;

    /**
     * Set to this activity in onCreate and used as the Intent context inside the click listeners,
     * where this refers to the listener object.
     */
    Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mContext=this;

        mWebView = (WebView) findViewById(R.id.mainWebview);
        mWebViewSettings = mWebView.getSettings();
        // JavaScript and DOM storage let the loaded site's scripts run; wide viewport together
        // with overview mode scales the page to the screen width.
        mWebViewSettings.setJavaScriptEnabled(true);
        mWebViewSettings.setUseWideViewPort(true);
        mWebViewSettings.setDomStorageEnabled(true);

        mWebViewSettings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE loads each page from the network rather than the HTTP cache.
        mWebViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebViewSettings.setLoadWithOverviewMode(true);                                 //缩放至屏幕的大小
        mWebViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //适应内容大小
        linear3=(LinearLayout)findViewById(R.id.linear3);
        avi=(AVLoadingIndicatorView)findViewById(R.id.avi);
        // Installed before the first load so the loading indicator also covers the home page.
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.loadUrl("https://www.brand-site.example/");

        contents=(Button)findViewById(R.id.contents);
        // This listener is created before product, qrreader, shop and faq are looked up; that
        // works only because clicks arrive after onCreate has assigned them all.
        contents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlight pattern shared by every handler: the clicked button gets its select
                // drawable and the other four get their plain one.
                contents.setBackgroundResource(R.drawable.contents_select);
                product.setBackgroundResource(R.drawable.product);
                qrreader.setBackgroundResource(R.drawable.qr_reader);
                shop.setBackgroundResource(R.drawable.shop);
                faq.setBackgroundResource(R.drawable.faq);
                mWebView.loadUrl("https://brand-site.example/about/");
                // A fresh client is set after each section load; it behaves the same as the one
                // installed in onCreate.
                mWebView.setWebViewClient(new CustomWebViewClient());
            }
        });
        product=(Button)findViewById(R.id.product);
        product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product.setBackgroundResource(R.drawable.product_select);
                contents.setBackgroundResource(R.drawable.contents);
                qrreader.setBackgroundResource(R.drawable.qr_reader);
                shop.setBackgroundResource(R.drawable.shop);
                faq.setBackgroundResource(R.drawable.faq);
                mWebView.loadUrl("https://www.brand-site.example/series/");
                mWebView.setWebViewClient(new CustomWebViewClient());
            }
        });
        qrreader=(Button)findViewById(R.id.qrreader);
        qrreader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrreader.setBackgroundResource(R.drawable.qr_select);
                contents.setBackgroundResource(R.drawable.contents);
                product.setBackgroundResource(R.drawable.product);
                shop.setBackgroundResource(R.drawable.shop);
                faq.setBackgroundResource(R.drawable.faq);
                // Opens the scanning screen with the int extra decode_type set to 2.
                Intent intent=new Intent(mContext,ScanActivity.class);
                intent.putExtra("decode_type",2);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0,0);
                // Reset in the same click handler, so on return from the scan screen every button
                // shows its plain drawable.
                qrreader.setBackgroundResource(R.drawable.qr_reader);
            }
        });
        shop=(Button)findViewById(R.id.shop);
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shop.setBackgroundResource(R.drawable.shop_select);
                contents.setBackgroundResource(R.drawable.contents);
                product.setBackgroundResource(R.drawable.product);
                qrreader.setBackgroundResource(R.drawable.qr_reader);
                faq.setBackgroundResource(R.drawable.faq);
                mWebView.loadUrl("https://shop.brand-store.example/");
                mWebView.setWebViewClient(new CustomWebViewClient());

            }
        });
        faq=(Button)findViewById(R.id.faq);
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faq.setBackgroundResource(R.drawable.faq_select);
                contents.setBackgroundResource(R.drawable.contents);
                product.setBackgroundResource(R.drawable.product);
                qrreader.setBackgroundResource(R.drawable.qr_reader);
                shop.setBackgroundResource(R.drawable.shop);
                // Only this handler forces the WebView visible; no other code here hides it.
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl("https://www.brand-site.example/contact/");
                mWebView.setWebViewClient(new CustomWebViewClient());
            }
        });
    }
    /**
     * Keeps the button highlight in step with in-page navigation and drives the loading indicator.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The home URL prefix matches the section pages too, so it is checked last
            if(url.contains("https://brand-site.example/about/")){
                contents.setBackgroundResource(R.drawable.contents_select);
                product.setBackgroundResource(R.drawable.product);
                qrreader.setBackgroundResource(R.drawable.qr_reader);
                shop.setBackgroundResource(R.drawable.shop);
                faq.setBackgroundResource(R.drawable.faq);
            }else if(url.contains("https://www.brand-site.example/series/")){
                contents.setBackgroundResource(R.drawable.contents);
                product.setBackgroundResource(R.drawable.product_select);
                qrreader.setBackgroundResource(R.drawable.qr_reader);
                shop.setBackgroundResource(R.drawable.shop);
                faq.setBackgroundResource(R.drawable.faq);
            }else if(url.contains("https://www.brand-site.example/contact/")){
                contents.setBackgroundResource(R.drawable.contents);
                product.setBackgroundResource(R.drawable.product);
                qrreader.setBackgroundResource(R.drawable.qr_reader);
                shop.setBackgroundResource(R.drawable.shop);
                faq.setBackgroundResource(R.drawable.faq_select);
            }else if(url.contains("https://shop.brand-store.example/")){
                contents.setBackgroundResource(R.drawable.contents);
                product.setBackgroundResource(R.drawable.product);
                qrreader.setBackgroundResource(R.drawable.qr_reader);
                shop.setBackgroundResource(R.drawable.shop_select);
                faq.setBackgroundResource(R.drawable.faq);
            }else if(url.contains("https://www.brand-site.example/")){
                contents.setBackgroundResource(R.drawable.contents);
                product.setBackgroundResource(R.drawable.product);
                qrreader.setBackgroundResource(R.drawable.qr_reader);
                shop.setBackgroundResource(R.drawable.shop);
                faq.setBackgroundResource(R.drawable.faq);
            }
            // Returns the default decision, so the WebView itself still loads the URL; this method
            // only updates the buttons.
            return super.shouldOverrideUrlLoading(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at each page start and hidden again in onPageFinished.
            avi.show();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            avi.hide();
        }
    }

}
