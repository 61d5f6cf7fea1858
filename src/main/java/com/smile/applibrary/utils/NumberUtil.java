package com.smile.applibrary.utils;

/**
 * 数字转换
 */
public class NumberUtil {
	private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
	private static final String[] UNITS = {"", "十", "百", "千"};

	/**
	 * Reads the digits as a number and writes it in Chinese numerals, e.g. "3" gives 三, "10" gives
	 * 十, "21" gives 二十一, "105" gives 一百零五, "10000" gives 一万. Text that is not a whole
	 * number comes back unchanged.
	 */
	public static String toChineseCharI(String digits) {
		long n;
		try {
			n = Long.parseLong(digits.trim());
		} catch (Exception e) {
			return digits;
		}
		if (n == 0) {
			return DIGITS[0];
		}
		String sign = n < 0 ? "负" : "";
		n = Math.abs(n);
		if (n >= 10000000000000000L) {
			return digits;
		}
		String[] big = {"", "万", "亿", "万亿"};
		int[] parts = new int[4];
		for (int g = 0; g < 4; g++, n /= 10000) {
			parts[g] = (int) (n % 10000);
		}
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int g = 3; g >= 0; g--) {
			if (parts[g] == 0) {
				zero = sb.length() > 0;
				continue;
			}
			if (sb.length() > 0 && (zero || parts[g] < 1000)) {
				sb.append(DIGITS[0]);
			}
			sb.append(section(parts[g])).append(big[g]);
			zero = false;
		}
		String r = sb.toString();
		if (r.startsWith("一十")) {
			r = r.substring(1);
		}
		return sign + r;
	}

	private static String section(int part) {
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int u = 3; u >= 0; u--) {
			int d = (int) (part / Math.pow(10, u)) % 10;
			if (d == 0) {
				zero = sb.length() > 0;
			} else {
				if (zero) {
					sb.append(DIGITS[0]);
					zero = false;
				}
				sb.append(DIGITS[d]).append(UNITS[u]);
			}
		}
		return sb.toString();
	}
}
