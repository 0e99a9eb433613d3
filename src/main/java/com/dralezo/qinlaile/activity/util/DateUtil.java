package com.dralezo.qinlaile.activity.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** Formats a time given in epoch SECONDS with the SimpleDateFormat pattern. */
	public static String longToDateTime(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
	}

	/** Parses text with the pattern; returns epoch MILLISECONDS, or 0 when it does not parse. */
	public static long DateTime2Long(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
