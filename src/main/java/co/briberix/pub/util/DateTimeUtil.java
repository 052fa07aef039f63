package co.briberix.pub.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 날짜/시간 도우미. 날짜는 "yyyy-MM-dd", 일시는 "yyyy-MM-dd HH:mm:ss" 형식의 문자열로 주고받는다.
 */
public class DateTimeUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	// 오늘 날짜 (yyyy-MM-dd)
	public static String getToDay() {
		return getDay(0);
	}

	// 오늘 기준 days일 뒤(음수면 앞) 날짜 (yyyy-MM-dd)
	public static String getDay(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, days);
		return new SimpleDateFormat(DATE_FORMAT).format(cal.getTime());
	}

	// 현재 일시 (yyyy-MM-dd HH:mm:ss)
	public static String getNowDateTime() {
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
	}

	// 현재 일시의 날짜 부분 (yyyy-MM-dd)
	public static String getNowDateTimeShort() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	// "yyyy-MM-dd" 문자열을 Date로. 형식이 틀리면 null
	public static Date StringToDate(String date) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	// date에 months개월을 더한 날짜
	public static Date AddMonths(Date date, int months) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, months);
		return cal.getTime();
	}

	// from에서 to까지의 일수
	public static long DifferenceTotalDays(Date from, Date to) {
		return Math.round((to.getTime() - from.getTime()) / (double) DAY_MILLIS);
	}

	// 두 날짜(yyyy-MM-dd) 사이의 일수. 순서와 무관하며 형식이 틀리면 0
	public static int DateDiffDays(String date1, String date2) {
		Date d1 = StringToDate(date1);
		Date d2 = StringToDate(date2);
		if (d1 == null || d2 == null) return 0;
		return (int) Math.abs(DifferenceTotalDays(d2, d1));
	}

	// date(yyyy-MM-dd)에 days일을 더한 날짜 (yyyy-MM-dd). 형식이 틀리면 date 그대로
	public static String DateAddDays(String date, int days) {
		Date d = StringToDate(date);
		if (d == null) return date;
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.add(Calendar.DATE, days);
		return new SimpleDateFormat(DATE_FORMAT).format(cal.getTime());
	}
}
