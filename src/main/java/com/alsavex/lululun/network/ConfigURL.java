/*
 * Holds the fixed endpoint strings that the network code posts to or loads. Most are built by
 * appending a script path to one of two base addresses, HIDDENTAG_URL and HIDDENTAG_SUB_URL, so
 * many endpoints come in a pair with a "_SUB" variant on the second host.
 * HttpConnection.sendExecuteInfo posts to the base form first and uses the sub form only when that
 * post fails. A few constants are bare paths with no host, and some point at other hosts entirely.
 */
package com.alsavex.lululun.network;

public class ConfigURL {

	// real server
	public static final String HIDDENTAG_URL = "https://www.primary-server.example";

	// second server
	public static final String HIDDENTAG_SUB_URL = "https://backup-server.example:8416";

	/**
	 * Unlike the other endpoints on this base, this one sits under an extra "/mobile" segment.
	 */
	public static final String MAIN_AD_URL = HIDDENTAG_URL + "/mobile/mainAd.asp";


    /**
     * Ends in an open query parameter, so a search term is expected to be appended directly after
     * it; nothing here escapes it.
     */
    public static final String BARCODE_URL = "https://www.google.com/search?q=";
	public static final String QR_URL = "http://qr-short.example/otherQR.asp";

	/**
	 * A path only, with no scheme or host, so it must be joined onto a base address before use, as
	 * with ALL_NOTICE.
	 */
	public static final String CKNB_QR_LATEST_URL = "/index.asp";
	public static final String CKNB_QR_NEW_URL = "http://qr-short.example/qrmobile_result.asp";
	public static final String CKNB_QR_OLD_URL = "http://www.qr-service.example/qr.asp";

	public static final String IMAGE_QR_NEW_URL = "http://www.qr-service.example/app/mobile_result.asp";
	public static final String WATER_MARK_OLD_URL = "http://qr-service.example/hiddentag_result.asp";
	public static final String WATER_MARK_NEW_URL = "http://www.qr-partner.example/app/hiddentag_result.asp";


	/**
	 * Ends with "lang=". sendExecuteInfo appends the system language here and encrypts the whole
	 * string with EncPostData before posting it.
	 */
	public static final String COMMON_PARAM = "type=0&version=04.06.05&app_gubun=1&lang=";

	/**
	 * The same script path exists on both hosts. sendExecuteInfo tries the second address only
	 * after a failed post to the first.
	 */
	public static final String APP_EXECUTE = HIDDENTAG_URL + "/appExecute.asp";
	public static final String APP_SUB_EXECUTE = HIDDENTAG_SUB_URL + "/appExecute.asp";


	public static final String GET_USER_DATA = HIDDENTAG_URL + "/getUserData.asp";
	public static final String GET_USER_INFO = HIDDENTAG_URL + "/getUserInfo.asp";
	public static final String GET_USER_SUB_DATA = HIDDENTAG_SUB_URL + "/getUserData.asp";
	public static final String GET_USER_SUB_INFO = HIDDENTAG_SUB_URL + "/getUserInfo.asp";

	public static final String UPDATE_USER_INFO = HIDDENTAG_URL + "/updateUserInfo.asp";
	public static final String UPDATE_USER_SUB_INFO = HIDDENTAG_SUB_URL + "/updateUserInfo.asp";

	public static final String INSERT_USER_HISTORY = HIDDENTAG_URL + "/insertUserHistory.asp";
	public static final String INSERT_USER_SUB_HISTORY = HIDDENTAG_SUB_URL + "/insertUserHistory.asp";

	public static final String GET_APP_HISTORY = HIDDENTAG_URL + "/getAppHistory.asp";
	/**
	 * Differs from GET_APP_HISTORY only by the ".app" extension. getPointHistory uses this form
	 * when the stored user_master_no is not "0", and the ".asp" form when it is "0".
	 */
	public static final String GET_APP_HISTORYER = HIDDENTAG_URL + "/getAppHistory.app";
	public static final String GET_APP_SUB_HISTORY = HIDDENTAG_SUB_URL + "/getAppHistory.asp";

	public static final String HISTORY_INFO = HIDDENTAG_URL + "/history.asp";
	public static final String HISTORY_SUB_INFO = HIDDENTAG_SUB_URL + "/history.asp";
	public static final String HISTORY_WEBVIEW = HIDDENTAG_URL + "/history_landing.asp";
	public static final String HISTORY_WEBVIEW_SUB = HIDDENTAG_SUB_URL + "/history_landing.asp";

	/**
	 * PUSH_INFO_INSERT below resolves to this same address.
	 */
	public static final String PUSH_INFO = HIDDENTAG_URL + "/noticeDevice.asp";
	public static final String PUSH_SUB_INFO = HIDDENTAG_SUB_URL + "/noticeDevice.asp";
	public static final String PUSH_LIST = HIDDENTAG_URL + "/push_list.asp";

	/**
	 * postMyPoint uses the ".app" insert endpoint when user_master_no is not "0", and
	 * INSERT_USER_HISTORY when it is "0".
	 */
	public static final String GET_LOGINUSER_INFO = HIDDENTAG_URL + "/getUserInfo.app";
	public static final String UPDATE_LOGINUSER_INFO = HIDDENTAG_URL + "/updateUserInfo.app";
	public static final String INSERT_LOGINUSER_HISTORY = HIDDENTAG_URL + "/insertUserHistory.app";

	public static final String NOTICE_LIST = HIDDENTAG_URL + "/newNotice.asp";
	public static final String NOTICE_DETAIL = HIDDENTAG_URL + "/newNoticeList.asp";
	public static final String NOTICE_SUB_LIST = HIDDENTAG_SUB_URL + "/newNotice.asp";

	public static final String PUSH_INFO_INSERT = HIDDENTAG_URL + "/noticeDevice.asp";

	/**
	 * checkHttpConnection probes this page. A 200 reply counts as the primary host being
	 * reachable, and its Date header is kept in HttpConnection.time.
	 */
	public static final String CHECK_HIDDENTAG = HIDDENTAG_URL + "/check_connectivity.html";
	public static final String CHECK_HIDDENTAG_SUB = HIDDENTAG_SUB_URL + "/check_connectivity.html";

	public static final String VERSION_CHECK = HIDDENTAG_URL + "/version_check.asp";

	public static final String SEND_USER_PW = HIDDENTAG_URL + "/getUserPW.asp";
	public static final String SEND_USER_SUB_PW = HIDDENTAG_SUB_URL + "/getUserPW.asp";

	public static final String MOVE_USER_PW = HIDDENTAG_URL + "/moveUserData.asp";
	public static final String MOVE_USER_SUB_PW = HIDDENTAG_SUB_URL + "/moveUserData.asp";


	public static final String MAIN_ALL_NOTICE = HIDDENTAG_URL + "/noticeList.asp";
	public static final String ALL_NOTICE = "/noticeList.asp";

	public static final String MOVE_LOGIN = HIDDENTAG_URL + "/main.acc";

	/**
	 * For the ad endpoints the pairing is reversed: the unsuffixed names use the second host, and
	 * the "_IQR" names use the primary base.
	 */
	public static final String AD_EXPOSURE = HIDDENTAG_SUB_URL + "/adExposure.asp";
	public static final String AD_EXPOSURE_IQR = HIDDENTAG_URL + "/adExposure.asp";
    public static final String AD_POPUP = HIDDENTAG_SUB_URL + "/adPopup.asp";
    public static final String AD_POPUP_IQR = HIDDENTAG_URL + "/adPopup.asp";
	public static final String AD_CLICK = HIDDENTAG_SUB_URL + "/adClick.asp";
	public static final String AD_CLICK_IQR = HIDDENTAG_URL + "/adClick.asp";

	/**
	 * Both end in "?", so a query string is appended straight after them.
	 */
	public static final String STORE_LINK_URL = HIDDENTAG_URL + "/getProductAdvMain.store?";
	public static final String MAP_LINK_URL = HIDDENTAG_URL + "/main.map?";

	/**
	 * Same address as GET_USER_DATA.
	 */
	public static final String MY_PRODUCT = HIDDENTAG_URL + "/getUserData.asp";
	public static final String MY_RANKING = HIDDENTAG_URL + "/getMyRank.asp";

}
