/*
 * Shows a web page inside the inherited web view layout, chosen by Intent extras. When a "post"
 * extra is given, the page is posted with it. Otherwise the "url" extra is matched against known
 * pages to pick an analytics screen name and to decide which of five bottom tab buttons shows as
 * selected; the page is then loaded together with the image extras. A PopularPageWebChromeClient
 * is bound to the web view before any load, so page alerts become native dialogs. Before Lollipop
 * a CookieSyncManager is created in onCreate and syncs only between onResume and onPause.
 */
package com.alsavex.lululun.webviews;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alsavex.lululun.R;
import com.alsavex.lululun.utills.ApplicationController;
import com.alsavex.lululun.utills.PrintLog;

@SuppressLint("SetJavaScriptEnabled")
public class AdvertisePageActivity extends WebViewLayoutActivity {

    /**
     * Intent extras read once in onCreate. check_landing and reg_gubun matter only by being
     * non-null, and loading_popup is only cleared again in onDestroy.
     */
    String imgUrl, pushlist_id, check_landing, loading_popup, reg_gubun;
    /**
     * Raw bytes of the "img" extra; stays null when the Intent carries none.
     */
    public byte[] img = null;
    String url;
    WebView mWebView ;
    PopularPageWebChromeClient client;
    /**
     * Set true by the close button, the back key and pressBackkey; this class never resets it to
     * false.
     */
    public boolean checkBack = false;

    /**
     * Fetched again from the application's default tracker in each url branch, just before that
     * branch sends its screen view.
     */
    private Tracker mTracker;
    String review, post, AD;
    public DialogInterface.OnDismissListener popupDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface arg0) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	PrintLog.PrintDebug("3");
        super.onCreate(savedInstanceState);

        // Before Lollipop, cookies are persisted only through CookieSyncManager, and its
        // getInstance in onResume throws unless createInstance ran first. From Lollipop on,
        // CookieManager syncs by itself.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            CookieSyncManager.createInstance(this);
        }

        Intent intent = getIntent();
        img = intent.getByteArrayExtra("img");
        imgUrl = intent.getStringExtra("imgUrl");
        url = intent.getStringExtra("url");
        pushlist_id = intent.getStringExtra("pushlist_id");
        check_landing = intent.getStringExtra("check_landing");

        // Any non-null check_landing marks the window secure, which keeps its content out of
        // screenshots and off non-secure displays.
        if(check_landing != null){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        loading_popup = intent.getStringExtra("loading_popup");
        reg_gubun =  intent.getStringExtra("reg_gubun");

        // The chrome client needs this WebView before any page loads, because a landing alert from
        // the very first page calls loadUrl on it.
        mWebView = getWebView();
        client = new PopularPageWebChromeClient(AdvertisePageActivity.this);
        client.setWebView(mWebView);
        setWebChromeClient(client);
        post = intent.getStringExtra("post");

        // A post extra takes precedence: the page is posted with it, no screen view is sent and no
        // tab button changes.
        if(post != null){
            postUrl(url,post);
        } else {
        	// With neither a post nor a url extra nothing is loaded, and only the close button
        	// below gets wired.
        	if (url != null) {
        		// The branches are tested in order and only the first match runs. A url containing
        		// both the brands_url string and "bestMain" therefore counts as the brand screen,
        		// and reordering the branches changes which screen and tab win. The resource
        		// strings are also matched as substrings, not as whole addresses.
        		if (url.contains(getString(R.string.brands_url))) {
                 	// The brand tab gets its _on drawable and is disabled so it ignores taps. The
                 	// other four tabs get their plain drawables and are re-enabled, and later
                 	// branches mark their selected tab the same way.
                 	mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.BRANDS_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                    ((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setBackgroundResource(R.drawable.brand_on);
                    ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setBackgroundResource(R.drawable.attendance);
                    ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setBackgroundResource(R.drawable.point_mall);
                    ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setBackgroundResource(R.drawable.genuine_store);
                    ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setBackgroundResource(R.drawable.ranking);
                                        
                    ((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setEnabled(false);
                    ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setEnabled(true);
                    ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setEnabled(true);
                    ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setEnabled(true);
                    ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setEnabled(true);        			
        		} else if(url.contains("http://www.app-host.example/getProductAdvMain.store?")) {
        			// This branch matches a fixed store page path on the app host rather than a
        			// string resource, and it selects the store tab.
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.STORE_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                    ((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setBackgroundResource(R.drawable.brand);
                    ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setBackgroundResource(R.drawable.attendance);
                    ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setBackgroundResource(R.drawable.point_mall);
                    ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setBackgroundResource(R.drawable.genuine_store_on);
                    ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setBackgroundResource(R.drawable.ranking);
                                        
                    ((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setEnabled(true);
                    ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setEnabled(true);
                    ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setEnabled(true);
                    ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setEnabled(false);
                    ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setEnabled(true); 
        		} else if (url.contains(getString(R.string.report_url))) {
        			// The report_url, hiddentag_check_url, noticeList and service_url branches
        			// only send a screen view and leave the tab buttons as they are. The later
        			// main.acc, quizStart.jsp and report_start branches do the same.
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.REPORT_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());        			
        		} else if (url.contains(getString(R.string.hiddentag_check_url))) {
                 	mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.CHECK_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());        			
        		} else if (url.contains("http://www.app-host.example/noticeList.asp")) {
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.NOTICE_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());          			
        		} else if (url.contains(getString(R.string.service_url))){
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.TOS_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        		} else if (url.contains("bestMain")) { // 랭킹
        			((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setBackgroundResource(R.drawable.brand);
	                ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setBackgroundResource(R.drawable.attendance);
	                ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setBackgroundResource(R.drawable.point_mall);
	                ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setBackgroundResource(R.drawable.genuine_store);
	                ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setBackgroundResource(R.drawable.ranking_on);
	                                    
	                ((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setEnabled(false);                        	
        			
        			// The ranking tab has already been marked selected and disabled above; only
        			// after that is RANKING_SCREEN sent.
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.RANKING_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        		} else if (url.contains("attdMain")) { // 출석부
        			((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setBackgroundResource(R.drawable.brand);
	                ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setBackgroundResource(R.drawable.attendance_on);
	                ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setBackgroundResource(R.drawable.point_mall);
	                ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setBackgroundResource(R.drawable.genuine_store);
	                ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setBackgroundResource(R.drawable.ranking);
	                                    
	                ((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setEnabled(false);
	                ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setEnabled(true);
	                        			
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.ATTEND_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        		} else if (url.contains("entryMain")) { // 포인트몰
        			((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setBackgroundResource(R.drawable.brand);
	                ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setBackgroundResource(R.drawable.attendance);
	                ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setBackgroundResource(R.drawable.point_mall_on);
	                ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setBackgroundResource(R.drawable.genuine_store);
	                ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setBackgroundResource(R.drawable.ranking);
	                                    
	                ((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setEnabled(false);
	                ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setEnabled(true);
        			
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.POINTMALL_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());         			
        		} else if (url.contains("http://www.app-host.example/main.acc")) { // 로그인
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.LOGIN_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());          			
        		} else if (url.contains("main.evnt")) { // 이벤트
        			((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setBackgroundResource(R.drawable.brand);
	                ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setBackgroundResource(R.drawable.attendance);
	                ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setBackgroundResource(R.drawable.point_mall_on);
	                ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setBackgroundResource(R.drawable.genuine_store);
	                ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setBackgroundResource(R.drawable.ranking);
	                                    
	                ((WebViewLayoutActivity)context).findViewById(R.id.brandBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.checkBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.pointMallBtn).setEnabled(false);
	                ((WebViewLayoutActivity)context).findViewById(R.id.storeBtn).setEnabled(true);
	                ((WebViewLayoutActivity)context).findViewById(R.id.rankingBtn).setEnabled(true);
        			        			
        			// main.evnt highlights and disables the point mall tab exactly as entryMain
        			// does; only the screen name differs, with EVENT_SCREEN sent here.
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.EVENT_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());          			
        		} else if (url.contains("quizStart.jsp")) { // 퀴즈
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.QUIZ_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());          			
        		} else if (url.contains("report_start")) {
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.REPORT_SCREEN2);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());        			
        		} else {
        			// Any url matching none of the tests above is counted as CONTENTS_SCREEN, and
        			// the tabs are not touched.
        			mTracker = ApplicationController.getInstance(this.context).getDefaultTracker();
                 	mTracker.setScreenName(ApplicationController.CONTENTS_SCREEN);
                 	mTracker.send(new HitBuilders.ScreenViewBuilder().build());          			
        		}
        		
        		// Reached only for a non-null url without a post extra, after the screen view has
        		// been recorded. imgUrl is null when the Intent carries no such extra.
        		setImgAndLoadUrl(imgUrl, url);				
			}
        }

        // Registered on every path, even when nothing was loaded. Unlike the back key, the close
        // button marks checkBack and finishes without consulting the web history.
        setCloseBtnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				checkBack = true;
				finish();
			}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same version test as onCreate, so getInstance runs only where createInstance
        // already ran. Syncing happens only while the activity is in the foreground.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the sync that onResume started.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; every other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                checkBack = true;
            	// A non-null reg_gubun makes back close the activity at once. Otherwise
            	// pressBackkey may first step back through the web history.
            	if (reg_gubun != null) {
            		finish();
            	} else {
            		pressBackkey();
            	}
                // Returning true without calling super consumes the key, so the default back
                // handling does not run for it as well.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Applies the same reg_gubun rule to back presses delivered here rather than through
        // onKeyDown. The finish path does not set checkBack, while pressBackkey does.
        if (reg_gubun != null)
            finish();
        else
    	    pressBackkey();
    }

    @Override
    protected void onDestroy() {
    	if(loading_popup != null){
    		loading_popup = null;
    	}
    	super.onDestroy();
    }
    
	@Override
	protected void pressBackkey() {
		
		// reportPage and webview are inherited, and a report page always closes instead of going
		// back. Example: after following two links from the first page, two back presses go back
		// twice and a third one finishes.
		checkBack = true;
		if(reportPage)
			finish();
		else if(webview.canGoBack()) 
			webview.goBack();
		else 
			finish();
	}
}
