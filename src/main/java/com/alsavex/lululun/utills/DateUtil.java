package com.alsavex.lululun.utills;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
		
	/** 날짜 포멧 */
	public static String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";
	public static String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
		
	/**
	 * 오늘날짜에서 주어진 일수만큼 이전/이후의 날짜를 주어진 포맷의 String으로 반환한다.
	 * @return 정형화된 String날짜 타입
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDate(int days, String pattern){
		// days is added as a number of days, and Calendar.DATE carries across month and year
		// boundaries. pattern is the SimpleDateFormat pattern, and an invalid pattern throws
		// IllegalArgumentException.
		Calendar calendar = Calendar.getInstance(); // 현재 날짜/시간 등의 각종 정보 얻기 
		SimpleDateFormat dateFormat = new SimpleDateFormat (pattern); 
		String date = null; 
	
		calendar.add(Calendar.DATE, days);
		date = dateFormat.format(calendar.getTime());
		
		return date;
	}
	
	public static String getTodayDate() {
	    // 현재 날짜/시간 등의 각종 정보 얻기 
        Calendar cal = Calendar.getInstance();
        String currentYear = String.valueOf(cal.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, hence +1. The result takes the form yyyy.MM.dd with a
        // zero-padded month and day.
        String currentMonth = ConvertData.convertTimeToString(cal.get(Calendar.MONTH)+1);
        String currentDate = ConvertData.convertTimeToString(cal.get(Calendar.DAY_OF_MONTH));
        
        return (currentYear + "." + currentMonth + "." + currentDate);
	}

    public static String getDayOfTheWeek() {
        String day = "";
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each value maps to a fixed label.
        // Any other value returns "".
        int dayNum = cal.get(Calendar.DAY_OF_WEEK);

        switch (dayNum) {
            case 1:
                day = "?\uc52a";
                break;
            case 2:
                day = "?\uc361";
                break;
            case 3:
                day = "?\uc195";
                break;
            case 4:
                day = "?\ub2d4";
                break;
            case 5:
                day = "\uf9cf?";
                break;
            case 6:
                day = "\u6e72?";
                break;
            case 7:
                day = "?\ub117";
                break;

        }

        return day;
    }

    public static String getNowTime() {
        Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour clock, and each field is zero-padded: 9:05:03 becomes
        // "09:05:03".
        String currentHour = ConvertData.convertTimeToString(cal.get(Calendar.HOUR_OF_DAY));
        String currentMinute = ConvertData.convertTimeToString(cal.get(Calendar.MINUTE));
        String currentSecond = ConvertData.convertTimeToString(cal.get(Calendar.SECOND));
        
        return (currentHour + ":" + currentMinute + ":" + currentSecond);
    }
}
