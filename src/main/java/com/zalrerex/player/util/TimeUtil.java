/*
 * Formats seconds as HH:MM:SS; hours are not capped at 24, so "90000" gives "25:00:00".
 */
package com.zalrerex.player.util;

import java.util.Locale;

public class TimeUtil {
	/**
	 * 秒数显示为 HH:MM:SS，如 "3725.5" 显示为 "01:02:05"；不是数字时返回 null
	 */
	public static String displayHHMMSS(String seconds) {
		try {
			// The cast drops the fraction, so "59.9" counts as 59 seconds.
			int total = (int) Double.parseDouble(seconds);
			return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total % 3600 / 60, total % 60);
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}
}
