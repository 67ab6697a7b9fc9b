/*
 * Lazily builds and caches a shared instance holding the application context, which in turn lazily
 * builds one Google Analytics Tracker configured from res/xml/global_tracker. Callers go through
 * getInstance and then getDefaultTracker; the first tracker call creates and configures the
 * tracker and later calls return the same object. The class also carries screen-name strings and
 * tracker-name constants for callers to report with.
 */
package com.alsavex.lululun.utills;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.alsavex.lululun.R;

public class ApplicationController {

    /**
     * Built from context.getApplicationContext(), so the cached instance does not keep the
     * caller's Activity alive.
     */
    private static ApplicationController m_Instance;
    Context mContext;

    /**
     * Returns the cached instance, creating it on the first call.
     */
    public static ApplicationController getInstance(Context context) {
        if( m_Instance == null ) {
            synchronized (ApplicationController.class) {
                m_Instance = new ApplicationController(context.getApplicationContext());
            }
        }
        return m_Instance;
    }
    
    public static final String PROPERTY_ID = "UA-00000000-0";
    /**
     * Mutable static screen names; REVIEWS_SCREEN and REVIEW_SCREEN hold the same text, so both
     * report as one screen.
     */
    public static String MAIN_SCREEN = "Main Screen";
    public static String LOGIN_SCREEN = "Login Screen";
    public static String BEST_SCREEN = "Best Screen";
    public static String STORE_SCREEN = "Store Screen";
    public static String REPORT_SCREEN = "Report Screen";
    public static String REPORT_SCREEN2 = "Report2 Screen";
    public static String ACCOUNT_SCREEN = "Account Screen";
    public static String SCAN_SCREEN = "Scan Screen";
    public static String QUIZ_SCREEN = "Quiz Screen";
    public static String CHECK_SCREEN = "Check Screen";
    public static String RESULT_SCREEN = "Result Screen";
    public static String NOTICE_SCREEN = "Notice Screen";
    public static String POINTMALL_SCREEN = "PointMall Screen";
    public static String GETACCOUNT_SCREEN = "GetAccount Screen";
    public static String RANKING_SCREEN = "Ranking Screen";
    public static String HISTORY_SCREEN = "History Screen";
    public static String HISTORYDETAIL_SCREEN = "HistoryDetail Screen";
    public static String EVENT_SCREEN = "Event Screen";
    public static String CONTENTS_SCREEN = "Contents Screen";
    public static String SETTING_SCREEN = "Setting Screen";
    public static String INBOX_SCREEN = "Inbox Screen";
    public static String REVIEWS_SCREEN = "Reviews Screen";
    public static String REVIEW_SCREEN = "Reviews Screen";
    public static String ATTEND_SCREEN = "Attendance Screen";
    public static String UNIQUECODE_SCREEN = "UniqueCode Screen";
    public static String TOS_SCREEN = "TOS Screen";
    public static String FEEDBACK_SCREEN = "Feedback Screen";
    public static String BRANDS_SCREEN = "Brands Screen";
    public static String NICKNAME_SCREEN = "Nickname Screen";
    public static String PASSWORD_SCREEN = "Password Screen";
    public static String CONTACT_SCREEN = "Contact Screen";
    public static String AD_SCREEN = "AD Screen";
    public static String MYINFO_SCREEN = "MyInfo Screen";


    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Built on the first getDefaultTracker call and reused afterwards.
     */
    private Tracker mTracker;

    public ApplicationController(Context context) {
        mContext = context;
    }

    /**
     * Gets the default {@link Tracker}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {

        // The method is synchronized on this instance, so concurrent first calls build only one
        // tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            // Queued hits go out every 30 seconds, and dispatchLocalHits sends any already queued
            // at once.
            analytics.setLocalDispatchPeriod(30);

            analytics.dispatchLocalHits();

            // res/xml/global_tracker.xml 을 사용하여 GoogleAnalytics 설정 내용을 불러옴.
            mTracker = analytics.newTracker(R.xml.global_tracker);
            // Advertising-id collection is turned on for hits sent through this tracker.
            mTracker.enableAdvertisingIdCollection(true);
        }

        return mTracker;
    }

}
