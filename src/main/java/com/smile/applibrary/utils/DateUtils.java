/*
 * Turns the time elapsed since a timestamp into relative Chinese text such as "N天前", "N小时前" or
 * "N分钟前", choosing the largest non-zero unit, or "刚刚" when under a minute. Every method goes
 * through the pattern yyyy-MM-dd HH:mm:ss, so precision is whole seconds, and a parse failure
 * yields "未知". parseDateNumber prints Arabic digits, while both parseDateString overloads pass the
 * number through NumberUtil.toChineseCharI.
 */
package com.smile.applibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 获取当前的时间
	 */
	public static String getCurTime(){
		Date date = new Date();// 获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String curTime =  sdf.format(date);
		return curTime;
	}

	public static String parseDateNumber(String uploadTime){
		String reStr = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The current time is formatted and then parsed again, so it is cut to whole seconds
			// just like the parsed input.
			Date now = df.parse(getCurTime());

			Date topData = df.parse(uploadTime);
			long l = now.getTime() - topData.getTime();
			// Example: l = 90,061,000 ms gives day 1, hour 25 - 24 = 1 and min 1501 - 1440 - 60 =
			// 1, so the result is "1天前".
			long day = l / (24 * 60 * 60 * 1000);
			long hour = (l / (60 * 60 * 1000) - day * 24);
			long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
			// A future timestamp makes l negative, so every unit is zero or below and the result
			// is "刚刚".
			if(day > 0){
				reStr = day + "天前";
			}else{
				if(hour > 0){
					reStr = hour+"小时前";
				}else{
					if(min > 0){
						reStr = min+"分钟前";
					}else{
						reStr = "刚刚";
					}
				}
			}
		} catch (ParseException e) {
			reStr = "未知";
			e.printStackTrace();
		}
		return reStr;
	}


	public static String parseDateString(long uploadTime){
		String s = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String curTime = df.format(new Date()).toString();

		// The long input is taken as epoch milliseconds; formatting and parsing it again drops the
		// milliseconds so both ends match.
		String oldTime = df.format(new Date(uploadTime));
		try {
			// 输入日期
			java.util.Date begin=df.parse(oldTime);
			// 系统当前日期
			java.util.Date end = df.parse(curTime);
			// Works in seconds with modulo; for example, between = 3,725 gives day 0, hour 1 and
			// minute 2, so the result is one hour ago.
			long between=(end.getTime()-begin.getTime())/1000;//除以1000是为了转换成秒

			long day=between/(24*3600);
			long hour=between%(24*3600)/3600;
			long minute=between%3600/60;

			if(day > 0){
				s = NumberUtil.toChineseCharI(String.valueOf(day)) + "天前";
			}else{
				if(hour > 0){
					s = NumberUtil.toChineseCharI(String.valueOf(hour)) + "小时前";
				}else{
					if(minute > 0){
						s = NumberUtil.toChineseCharI(String.valueOf(minute)) + "分钟前";
					}else{
						s = "刚刚";
					}
				}
			}

		} catch (Exception e) {
			s = "未知";
			e.printStackTrace();
		}
		return s;
	}

	public static String parseDateString(String uploadTime){
		String reStr = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = df.parse(getCurTime());

			Date topData = df.parse(uploadTime);
			long l = now.getTime() - topData.getTime();
			long day = l / (24 * 60 * 60 * 1000);
			long hour = (l / (60 * 60 * 1000) - day * 24);
			// Same breakdown as parseDateNumber; only the way the number is written differs.
			long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
			if(day > 0){
				reStr = NumberUtil.toChineseCharI(String.valueOf(day))+"天前";
			}else{
				if(hour > 0){
					reStr = NumberUtil.toChineseCharI(String.valueOf(hour))+"小时前";
				}else{
					if(min > 0){
						reStr = NumberUtil.toChineseCharI(String.valueOf(min))+"分钟前";
					}else{
						reStr = "刚刚";
					}
				}
			}
		} catch (ParseException e) {
			reStr = "未知";
			e.printStackTrace();
		}
		return reStr;
	}

}
