/*
 * Routes a result WebView's navigations and shows its load state in the host screen, taking one of
 * two host activities. Page start, error and finish callbacks toggle the host's progress bar and
 * error flag, and on the finish callback the report button is shown or a delayed point check is
 * scheduled, with the serial number pulled from the URL. shouldOverrideUrlLoading sends phone,
 * mail, store, payment and app schemes to outside apps. It handles in-app result URLs itself, and
 * passes a "vcard:" payload to setData. setData fills the card fields and opens a dialog, and its
 * save button calls saveAddress, which builds a contact insert intent from those fields.
 */
package com.alsavex.lululun.result;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alsavex.lululun.R;
import com.alsavex.lululun.db.SmartHologramDBHelper;
import com.alsavex.lululun.history.HistoryDetailActivity;
import com.alsavex.lululun.utills.PrintLog;
import com.alsavex.lululun.webviews.AdvertisePageActivity;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class CknbWebViewClient extends WebViewClient {

	/**
	 * URL-decoded copy of the last URL seen by shouldOverrideUrlLoading, or the raw URL when
	 * decoding fails; the in-app result branches test and load this form.
	 */
	private String m_urlData;

	/**
	 * Host context; UI updates only happen when it is a ResultWebChromActivity or
	 * HistoryDetailActivity, and every external intent is started from it.
	 */
	private Context m_context;
	/**
	 * Set only by the two-argument constructor; the branches that call m_webview.loadUrl need that
	 * constructor.
	 */
	private WebView m_webview;

	/**
	 * Card values read by the plain-text fallback in setData; they start as empty strings, so a
	 * key that is never found is saved as "".
	 */
	private String m_name = "";
	private String m_company = "";
	private String m_tel = "";
	private String m_fax = "";
	private String m_handPhone = "";
	private String m_emali = "";
	private String m_note = "";

	/**
	 * Card values read from the JSON payload in setData and used by saveAddress when checkNVcard
	 * is 0.
	 */
	String name = null;
	String part = null;
	String pos = null;
	String duty = null;

	String add = null;
	String mail = null;
	String tel = null;
	String fax = null;
	String mobile = null;
	String company = null;

	/**
	 * Optional IDs; null when the JSON has no matching key, and saveAddress then adds no row for
	 * them.
	 */
	String kakaoTalkId = null;
	String lineId = null;

	/**
	 * Set to true only by the mobile_result.asp branch and to false by the other in-app branches.
	 */
	boolean l_check = false;
	/**
	 * 0 when the card JSON was parsed, 1 when the text fallback ran; saveAddress picks its field
	 * set by this.
	 */
	private int checkNVcard;

	String params = "";

	/**
	 * Dialog from the last showSaveCardDialog call, or null if show() threw.
	 */
	private AlertDialog m_dialog;
	/**
	 * Save button: builds and starts the contact insert from the fields setData filled in.
	 */
	private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 주소록 저장
			saveAddress();
		}
	};

	/**
	 * Cancel button: dismisses the dialog only if it exists and is still showing.
	 */
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (m_dialog != null && m_dialog.isShowing()) {
				m_dialog.dismiss();
			}
		}
	};

	/**
	 * Use this constructor when the in-app result URLs must load, since they go through m_webview.
	 */
	public CknbWebViewClient(Context context, WebView pWebView) {
		super();

		m_context = context;
		m_webview = pWebView;
	}

	/**
	 * Leaves m_webview null, so only the branches that don't reload the view work with this
	 * constructor.
	 */
	public CknbWebViewClient(Context context) {
		super();

		m_context = context;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// Asks for an initial zoom of 1 percent, so each page opens at the smallest scale the
		// WebView allows.
		view.setInitialScale(1);

		// Clearing checkError here stops an error from a previous page from blocking the result
		// handling in onPageFinished.
		if (m_context instanceof ResultWebChromActivity) {
			((ResultWebChromActivity) m_context).loadProgress.setVisibility(View.VISIBLE);
			((ResultWebChromActivity) m_context).checkError = false;
			((ResultWebChromActivity) m_context).btn_result_repot_button.setVisibility(View.GONE);
		} else if (m_context instanceof HistoryDetailActivity) {
			((HistoryDetailActivity) m_context).detailProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {

		// Lower-cased so the extension check ignores case, e.g. "DOC.PDF" matches ".pdf".
		String lowerUrl = url.toLowerCase(Locale.ENGLISH);

		// pdf, apk 는 다른 어플로 연동
		if (lowerUrl.endsWith(".pdf") || lowerUrl.endsWith(".apk")) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				m_context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		// The resource still loads in the WebView after the outside viewer is started.
		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		super.onReceivedError(view, errorCode, description, failingUrl);

		try {
			if (m_context instanceof ResultWebChromActivity) {
				((ResultWebChromActivity) m_context).loadProgress.setVisibility(View.GONE);
				((ResultWebChromActivity) m_context).checkError = true;
			} else if (m_context instanceof HistoryDetailActivity) {
				((HistoryDetailActivity) m_context).detailProgress.setVisibility(View.GONE);
			}
			// Replaces the failed page so the WebView shows no error page; any exception from the
			// host updates is only logged.
			view.loadUrl("about:blank");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		// 웹뷰 로딩바 연출
		if (m_context instanceof ResultWebChromActivity) {
			((ResultWebChromActivity) m_context).loadProgress.setVisibility(View.GONE);

			// Only a page that loaded without error and whose URL holds "expire" or "warning" can
			// show the report button.
			if (!((ResultWebChromActivity) m_context).checkError && (url.contains("expire") || url.contains("warning"))) {

				// 신고하기 버튼 체크 및 링크저장을 위한...
				if (url.contains("srno=")) {
					((ResultWebChromActivity) m_context).btn_result_repot_button.setVisibility(View.VISIBLE);

					// Label text is the imitation message followed by the report label in square
					// brackets.
					String buffer = m_context.getString(R.string.txt_imitation_message) + " [" + m_context.getString(R.string.txt_report)
							+ "]";
					((ResultWebChromActivity) m_context).m_event_button_txt2.setText(buffer);

					// For ".../x?srno=A12&lang=ko", temp[1] is "A12&lang=ko" and serial[0] is
					// "A12"; the -1 limit keeps an empty tail, so "srno=" at the end gives "".
					String[] temp = url.split("srno=", -1);

					try {
						String serial_number = temp[1];
						String[] serial = serial_number.split("&");
						((ResultWebChromActivity) m_context).serial_number = serial[0];
					} catch (Exception e) {
						((ResultWebChromActivity) m_context).serial_number = temp[1];
						e.printStackTrace();
					}
				}

			} else if (!((ResultWebChromActivity) m_context).checkError && url.contains("srno=") && !url.contains(":8416")) {
				((ResultWebChromActivity) m_context).mHandler.sendEmptyMessageDelayed(ResultWebChromActivity.POINT_CHECK, 3000L);

				// Same serial extraction as above, after a point check message is queued on the
				// host handler for 3000 ms later; URLs containing ":8416" skip this branch.
				String[] temp = url.split("srno=", -1);
				try {
					String serial_number = temp[1];
					String[] serial = serial_number.split("&");
					((ResultWebChromActivity) m_context).serial_number = serial[0];
				} catch (Exception e) {
					((ResultWebChromActivity) m_context).serial_number = temp[1];
					e.printStackTrace();
				}
			} else {
				((ResultWebChromActivity) m_context).btn_result_repot_button.setVisibility(View.GONE);
			}
		} else if (m_context instanceof HistoryDetailActivity) {
			((HistoryDetailActivity) m_context).detailProgress.setVisibility(View.GONE);
		}

		super.onPageFinished(view, url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		try {
			// URLDecoder also turns each '+' into a space; the scheme checks below use the raw url
			// and the in-app branches use this decoded copy.
			m_urlData = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// A URL that can't be decoded, e.g. a '%' without two hex digits, is checked as it is.
			e.printStackTrace();
			m_urlData = url;
		}

		// Opens a fixed channel link; if no app handles that scheme, the store page of the
		// messenger package opens instead.
		if (url.startsWith("intent://plusfriend/")) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("kakaoplus://plusfriend/friend/@examplechannel"));
				m_context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
				m_context.startActivity(i);
			}
			return true;
		}

		// Returning true from any branch keeps the WebView from loading the URL itself.
		if (url.startsWith("tel:")) {
			Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			m_context.startActivity(tel);

			return true;
		} else if (url.startsWith("mailto:")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			m_context.startActivity(i);
			return true;
		}

		// 라인 인식한 명함
		else if (url.contains("line.me/R/ti")) {
			// The whole URL is handed to the system, which opens it in an app or browser that
			// handles it.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			m_context.startActivity(i);
			return true;
		}

		// 위쳇 인식한 명함
		else if (url.startsWith("weixin://")) {
			try {
				// Only the bare scheme is opened, so the path and query of the original URL are
				// not passed on.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"));
				m_context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tencent.mm"));
				m_context.startActivity(i);
			}
			return true;
		}

		// QQ 인식한 명함
		else if (url.contains("mqqopensdkapi")) {
			try {
				// getLaunchIntentForPackage returns null when the package isn't installed, so
				// setAction throws and the catch opens the store page.
				Intent i = m_context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
				i.setAction(Intent.ACTION_MAIN);
				m_context.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tencent.mobileqq"));
				m_context.startActivity(i);
			}
			return true;
		}

		// 알리페이
		else if (url.contains("alipays://")) {

			try {
				// Same pattern as the previous branches: try the URL itself, fall back to a store
				// page when no activity handles it.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				m_context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eg.android.AlipayGphone"));
				m_context.startActivity(i);
			}
			return true;
		}

		// 페이코
		else if (url.contains("payco://")) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				m_context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhnent.payapp"));
				m_context.startActivity(i);
			}
			return true;
		}


		// 현대카드 앱카드 (intent 형식)
		else if (url.startsWith("intent:hdcardappcardansimclick")) {

			Intent i = null;
			url = url.replace(":hdcardappcardansimclick", "");
			url = url.replace("end;", "scheme=hdcardappcardansimclick;end;");

			try {
				i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				Uri uri = Uri.parse(i.getDataString());
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			} catch (URISyntaxException ex) {
				PrintLog.PrintDebug("URISyntaxException");
				return false;
			} catch (ActivityNotFoundException e1) {
				PrintLog.PrintDebug("ActivityNotFoundException");
				if (null == i) return false;
				// The store fallback needs a "package=" part in the intent URI; without it the
				// method returns false.
				String packageName = i.getPackage();
				if (null != packageName) {
					m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					return true;
				}
			}
			// Returning false lets the WebView try to load the URL itself.
			return false;

		}

		// other
		else if (url.contains("intent://")) {
			Intent i = null;

			try {
				i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

				Uri uri = Uri.parse(i.getDataString());
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			} catch (URISyntaxException ex) {
				PrintLog.PrintDebug("URISyntaxException");
				return false;
			} catch (ActivityNotFoundException e1) {
				PrintLog.PrintDebug("ActivityNotFoundException");
				if (null == i) return false;
				String packageName = i.getPackage();
				if (null != packageName) {
					m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					return true;
				}
			}

			return false;
		}

		// ahnlab v3
		else if (url.contains("ahnlabv3mobileplus")) {

			// Used only for the store fallback if no activity handles the URL; a different
			// exception returns false so the WebView loads it.
			String packageName = "com.ahnlab.v3mobileplus";
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				m_context.startActivity(intent);

				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		// 현대카드
		else if (url.startsWith("hdcardappcardansimclick")) {
			// Raw scheme without the "intent:" prefix; same try-then-store pattern as above.
			String packageName = "com.hyundaicard.appcard";
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				m_context.startActivity(intent);

				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		// droidx
		else if (url.startsWith("droidx3web")) {
			// Same try-then-store pattern, keyed on the URL prefix.
			String packageName = "net.nshc.droidx3web";
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				m_context.startActivity(intent);

				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}


		// shinhan
		else if (url.startsWith("shinhan-sr-ansimclick")) {
			// Same try-then-store pattern, keyed on the URL prefix.
			String packageName = "com.shcard.smartpay";
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				m_context.startActivity(intent);

				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		// mpocket
		else if (url.startsWith("mpocket.online.ansimclick")) {
			// Same try-then-store pattern, keyed on the URL prefix.
			String packageName = "kr.co.samsungcard.mpocket";
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				m_context.startActivity(intent);

				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		// vguard
		else if (url.startsWith("vguardstart")) {
			// Same try-then-store pattern, keyed on the URL prefix.
			String packageName = "com.samsung.android.spaylite";
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				m_context.startActivity(intent);

				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		// citi
		else if (url.startsWith("mvaccinestartbg")) {
			// Same try-then-store pattern, keyed on the URL prefix.
			String packageName = "kr.co.citibank.citimobile";
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				m_context.startActivity(intent);

				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		String lowerUrl = url.toLowerCase(Locale.ENGLISH);

		// Store schemes, document or package files and any URL containing the app's download_url
		// string are handed to an outside app.
		if (url.startsWith("market://") || url.startsWith("tstore://") || url.startsWith("onestore://") ||    // 스토어 관련
				lowerUrl.endsWith(".pdf") || lowerUrl.endsWith(".apk") ||                                               // pdf or apk 파일 관련
				url.contains(m_context.getString(R.string.download_url))) {                                           // 다운로드 URL 인 경우
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				m_context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// Returns true even when no activity was found, so such URLs never load in the
			// WebView.
			return true;
		} else {
			// URL에  qr.do 가 있을때..
			if (m_urlData.indexOf("qr.do") != -1) {
				// The decoded URL becomes the host's result and is re-processed by
				// cknbQrTypeResult; with another host the URL is swallowed.
				if (m_context instanceof ResultWebChromActivity) {
					l_check = false;

					((ResultWebChromActivity) m_context).g_result = m_urlData;
					((ResultWebChromActivity) m_context).cknbQrTypeResult();
				}

				return true;
			} else if (m_urlData.indexOf("otherQR.jsp") != -1) {
				l_check = false;
				// Loading the decoded form makes the WebView fetch the target with its escapes
				// already resolved.
				m_webview.loadUrl(m_urlData);

				return true;
			} else if (m_urlData.indexOf("otherQR.do") != -1) {
				l_check = false;
				m_webview.loadUrl(m_urlData);

				return true;
			}

			// mobile_result.asp 는 웹뷰에서 로드
			else if (m_urlData.indexOf("mobile_result.asp") != -1) {
				// The only branch that sets l_check to true.
				l_check = true;
				m_webview.loadUrl(m_urlData);

				return true;
			}

			// vcard: 명함일 경우..
			else if (m_urlData.startsWith("vcard:")) {
				l_check = false;
				// setData parses the card and then shows the save dialog.
				setData(m_urlData);

				return true;
			}

			// QR코드 인식한 값이 tel: 일때..
			else if (m_urlData.startsWith("tel:")) {
				l_check = false;
				// ACTION_DIAL opens the dialer with the number filled in without placing the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(m_urlData));
				m_context.startActivity(intent);

				return true;
			}

			// QR코드 인식한 값이 mailto: 일때..
			else if (m_urlData.startsWith("mailto:")) {
				l_check = false;

				try {
					Uri uri = Uri.parse(m_urlData);
					// SENDTO with a mailto URI; if no mail app exists a short toast is shown
					// instead.
					Intent iEmail = new Intent(Intent.ACTION_SENDTO, uri);
					m_context.startActivity(iEmail);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(m_context, m_context.getString(R.string.txt_no_mail), Toast.LENGTH_SHORT).show();
				}

				return true;
			}

			// QR코드 인식한 값이 sms일때..
			else if (m_urlData.startsWith("smsto:")) {
				l_check = false;

				// This reads "smsto:<addr>:<msg>", with or without a closing colon. For
				// "smsto:123:hi:" and "smsto:123:hi", addr is "123" and msg is "hi".
				int idx = m_urlData.indexOf("smsto:");
				int idx2 = m_urlData.indexOf(":", idx + 6);
				int idx3 = m_urlData.indexOf(":", idx2 + 1);
				if (idx3 == -1) idx3 = m_urlData.length();

				String addr = m_urlData.substring(idx + 6, idx2);
				String msg = m_urlData.substring(idx2 + 1, idx3);

				Uri smsUri = Uri.parse("smsto:" + addr);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);

				intent.putExtra("sms_body", msg);

				m_context.startActivity(intent);

				return true;
			} else if (m_urlData.startsWith("sms:")) {
				l_check = false;

				// Reads "sms:<addr>;<msg>" with an optional closing ';': "sms:123;hi" gives addr
				// "123" and msg "hi"; the address must be followed by a ';'.
				int idx = m_urlData.indexOf("sms:");
				int idx2 = m_urlData.indexOf(";", idx + 4);
				int idx3 = m_urlData.indexOf(";", idx2 + 1);
				if (idx3 == -1) idx3 = m_urlData.length();

				String addr = m_urlData.substring(idx + 4, idx2);
				String msg = m_urlData.substring(idx2 + 1, idx3);

				Uri smsUri = Uri.parse("smsto:" + addr);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);

				intent.putExtra("sms_body", msg);

				m_context.startActivity(intent);

				return true;
			}

			// History 쪽 광고페이지는 별도 화면으로 처리
			else if (m_context instanceof HistoryDetailActivity) {

				// Landing pages load in place; every other link from the history screen opens in
				// AdvertisePageActivity with the URL as the "url" extra.
				if (url.contains("iqr.com/landing") || url.contains("iqr.com/mlanding") || url.contains("bizlanding")) {
					return super.shouldOverrideUrlLoading(view, url); // 랜딩 페이지는 기존처럼 바로 연결
				} else {
					Intent intent = new Intent(m_context, AdvertisePageActivity.class);
					intent.putExtra("url", url);
					m_context.startActivity(intent);
					return true;
				}

			}

			// Everything else uses the default handling, which lets the WebView load it.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * Fills the card fields from a "vcard:" string: first as JSON after the marker, then, on any
	 * failure, by scanning for "KEY:value;" pairs. Either way it ends by opening the save dialog.
	 */
	private void setData(String contents) {

		// Reset on every call so a previous fallback result does not make saveAddress use stale
		// text fields.
		checkNVcard = 0;

		try {
			checkNVcard = 0;

			// vcard:포함된 명함
			String[] temp = contents.split("vcard:");

			// JSON 을 풀어서 표시
			JSONObject object = new JSONObject(temp[1]);

			// 명함 데이터
			name = object.getString("name");
			// getString throws when a key is missing, which drops into the text fallback; fields
			// already assigned keep their new values.
			part = object.getString("part");
			pos = object.getString("position");
			duty = object.getString("duty");

			add = object.getString("address");
			mail = object.getString("email");
			tel = object.getString("tel");
			fax = object.getString("fax");
			mobile = object.getString("mobile");
			company = object.getString("company");

			// These two keys are optional, so a missing one only sets its field to null instead of
			// failing the parse.
			try {
				kakaoTalkId = object.getString("kakaoid");
			} catch (Exception e) {
				kakaoTalkId = null;
			}
			try {
				lineId = object.getString("lineid");
			} catch (Exception e) {
				lineId = null;
			}
		} catch (Exception e) {
			// Marks that saveAddress must use the m_ fields filled below.
			checkNVcard = 1;

			e.printStackTrace();
			// Each key that is found must have a ';' after it, since that index ends the
			// substring: "N:Kim;TEL:010;" gives m_name "Kim" and m_tel "010".
			int index = contents.indexOf("N:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				m_name = contents.substring(index + 2, endIdx);
			}
			index = contents.indexOf("TEL:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				m_tel = contents.substring(index + 4, endIdx);
			}
			index = contents.indexOf("EMAIL:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				m_emali = contents.substring(index + 6, endIdx);
			}
			index = contents.indexOf("NOTE:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				m_note = contents.substring(index + 5, endIdx);
			}
			index = contents.indexOf("URL:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				String url = contents.substring(index + 4, endIdx);
			}
			index = contents.indexOf("ADR:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				String adr = contents.substring(index + 4, endIdx);
			}
			// Short keys are plain substring searches, so they also match inside other text, such
			// as a name or value that holds "O:".
			index = contents.indexOf("O:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				m_company = contents.substring(index + 2, endIdx);
			}
			index = contents.indexOf("H:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				m_handPhone = contents.substring(index + 2, endIdx);
			}
			// Runs after the "TEL:" scan, so a "T:" entry overwrites m_tel.
			index = contents.indexOf("T:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				m_tel = contents.substring(index + 2, endIdx);
			}
			index = contents.indexOf("F:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				m_fax = contents.substring(index + 2, endIdx);
			}
			// "M:" holds the mail address and overwrites the "EMAIL:" value when both are present.
			index = contents.indexOf("M:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				m_emali = contents.substring(index + 2, endIdx);
			}
			index = contents.indexOf("U:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				String urlname = contents.substring(index + 2, endIdx);
			}
			index = contents.indexOf("A:");
			if (index != -1) {
				int endIdx = contents.indexOf(";", index);
				String address = contents.substring(index + 2, endIdx);
			}
		}

		// 명함 저장 다이얼로그 출력
		showSaveCardDialog();
	}

	/**
	 * Builds a non-cancelable confirm dialog whose save button calls saveAddress and whose cancel
	 * button closes it.
	 */
	private void showSaveCardDialog() {
		AlertDialog.Builder builder = null;

		// API 23 and later get the light device alert theme; older versions get the dark device
		// theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			builder = new AlertDialog.Builder(m_context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(m_context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		}

		// Only the two buttons can close the dialog; back and outside taps are ignored.
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.history_detail_save_address);
		builder.setPositiveButton(R.string.history_detail_save, okListener);
		builder.setNegativeButton(R.string.history_detail_cancel, cancelListener);

		m_dialog = builder.create();
		m_dialog.setTitle(R.string.history_detail_address_save);
		try {
			// If show throws, m_dialog is set to null so cancelListener's check skips it.
			m_dialog.show();
		} catch (Exception e) {
			m_dialog = null;
			e.printStackTrace();
		}
	}

	/**
	 * Starts the system contact insert screen; the user confirms there, so nothing is written to
	 * contacts here.
	 */
	private void saveAddress() {

		Intent v_intent = new Intent(ContactsContract.Intents.Insert.ACTION);

		// 0 means the JSON fields are filled; otherwise the text-scanned m_ fields are used.
		if (checkNVcard == 0) {
			v_intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

			v_intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
			v_intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
			// Joined as part, duty, position: "Sales", "Lead", "Manager" gives "Sales, Lead,
			// Manager"; a null field appears as "null".
			v_intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, part + ", " + duty + ", " + pos);
			v_intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
			v_intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			v_intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, tel);
			v_intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			v_intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, fax);
			v_intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
			v_intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mail);
			v_intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
			v_intent.putExtra(ContactsContract.Intents.Insert.POSTAL, add);
			v_intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);

			// Makes sure history_table exists before reading it, then takes the image column of
			// its last row as the contact photo.
			SQLiteDatabase db = SmartHologramDBHelper.getInstance(m_context).getWritableDatabase();
			SmartHologramDBHelper.createHistoryTable(db);

			Cursor cursor = db.query("history_table", new String[]{"image"}, null, null, null, null, null);
			// Needs at least one row in history_table, since getBlob reads from the row the cursor
			// is on.
			cursor.moveToLast();

			byte[] image = cursor.getBlob(0);
			cursor.close();

			ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();

			// The photo goes in as a raw Data row, because the insert intent has no plain extra
			// for a photo.
			ContentValues photoRow = new ContentValues();
			photoRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			photoRow.put(ContactsContract.CommonDataKinds.Photo.PHOTO, image);

			contactData.add(photoRow);

			// Each ID is added as a custom-protocol IM row only when setData found it.
			if (kakaoTalkId != null && !kakaoTalkId.equals(null)) {
				ContentValues kakaoRow = new ContentValues();
				kakaoRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				kakaoRow.put(ContactsContract.CommonDataKinds.Im.DATA, kakaoTalkId);
				kakaoRow.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
				kakaoRow.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, "kakaotalk");
				contactData.add(kakaoRow);
			}

			if (lineId != null && !lineId.equals(null)) {
				ContentValues lineRow = new ContentValues();
				lineRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				lineRow.put(ContactsContract.CommonDataKinds.Im.DATA, lineId);
				lineRow.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
				lineRow.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, "line");
				contactData.add(lineRow);
			}

			// Extra rows passed through the DATA extra are added to the new contact together with
			// the plain extras above.
			v_intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData);

		} else {

			// Text fallback: no photo, company, job title or IM rows; values that were never found
			// go in as empty strings.
			v_intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

			v_intent.putExtra(ContactsContract.Intents.Insert.NAME, m_name);
			v_intent.putExtra(ContactsContract.Intents.Insert.PHONE, m_handPhone);
			v_intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			v_intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, m_tel);
			v_intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			v_intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, m_fax);
			v_intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
			v_intent.putExtra(ContactsContract.Intents.Insert.EMAIL, m_emali);
			v_intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
			v_intent.putExtra(ContactsContract.Intents.Insert.NOTES, m_note);
		}

		// Started from m_context, the same host that showed the dialog.
		m_context.startActivity(v_intent);
	}
}
