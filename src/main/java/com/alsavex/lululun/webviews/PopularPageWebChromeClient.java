/*
 * Replaces the WebView's JavaScript alert handling. An alert whose text starts with a <LANDING>
 * tag makes the bound WebView load the address between the tags. Every other alert is shown as a
 * non-cancelable native dialog with one OK button. The owning activity creates the client with its
 * Context and binds the WebView through setWebView before pages load.
 */
package com.alsavex.lululun.webviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alsavex.lululun.R;

public class PopularPageWebChromeClient extends WebChromeClient {

	private Context mContext;
	private WebView mWebView;

	public PopularPageWebChromeClient(Context context) {
		mContext = context;
	}

	/**
	 * Must be called before a "<LANDING>" alert arrives. Until then mWebView is null, and loading
	 * a landing URL throws inside onJsAlert, which then only confirms the alert.
	 */
	public void setWebView(WebView view) {
		mWebView = view;
	}

    /**
     * Always returns true, so the WebView shows no dialog of its own. Any exception is swallowed
     * after the alert is confirmed.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        try {
            // Only a message containing both angle brackets is tested for the tag. Such a message
            // that does not start with <LANDING> gets the same dialog as the else branch, so "a >
            // b" and "<b>hi</b>" both end up shown as dialogs.
            boolean isMatch_left = message.contains("<");
            boolean isMatch_right = message.contains(">");

            if (isMatch_left && isMatch_right) {
                AlertDialog.Builder builder = null;

                if (message.startsWith("<LANDING>"))
                    loadLandingUrl(message);
                else {
                    // From Marshmallow on, the light device-default alert theme is used; older
                    // versions get the dark device-default theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        builder = new AlertDialog.Builder(mContext,
                                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    }

                    builder.setPositiveButton(mContext.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }

                            });

                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                }

            } else {
                AlertDialog.Builder builder = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder = new AlertDialog.Builder(mContext,
                            android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                }
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                builder.setMessage(message);
                builder.show();
            }
            // confirm runs as soon as show returns, so the page's alert() call returns before the
            // user taps OK, and the dialog then stays up on its own.
            result.confirm();

        } catch (Exception e) {
            // The page script is let go on an error too.
            result.confirm();
        }

        return true;
    }

    private void loadLandingUrl(String msg) {
        int openIndex = msg.indexOf("<LANDING>");
        int closeIndex = msg.indexOf("</LANDING>");
        int begin = 0;
        // <LANDING>주소</LANDING> 형식으로 전달되므로
        // 태그 사이의 주소를 landingUrl 에 저장한다.
        if (openIndex >= 0) {
            // Example: for "<LANDING>p?a=1</LANDING>", openIndex is 0, begin is 9 and closeIndex
            // is 14, so the substring is "p?a=1".
            begin = openIndex + "<LANDING>".length();
        }
        // Without a closing tag closeIndex is -1 and nothing is loaded. Only messages starting
        // with <LANDING> reach this method, so openIndex here is 0.
        if (begin >= 0 && closeIndex > 0) {
            String landingUrl = msg.substring(begin, closeIndex);
            // The suffix starts with '&', so it is meant to join an existing query string: "p?a=1"
            // becomes "p?a=1&app=sh".
            landingUrl += "&app=sh";
            mWebView.loadUrl(landingUrl);
        }
    }
}
