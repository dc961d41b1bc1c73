/*
 * Static string helpers for display: line breaks to <br/>, cutting date strings to a length, the
 * null-or-empty test, parsing yyyy-MM-dd, normalising several date styles to yyyy-MM-dd, and month
 * numbers to Chinese month names. None of them keeps state, and most turn null or empty input into
 * "" or null rather than throwing.
 */
package com.lanlevio.scc.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	public static String replaceToBr(String strData) {
		if (strData == null) {
			return "";
		} else {
			// "\r\n" is a real CRLF pair, while "\\r" and "\\n" match the literal two-character
			// text backslash-r and backslash-n. A lone real \r or \n character is left as it is.
			return strData.replace("\r\n", "<br/>").replace("\\r", "<br/>")
					.replace("\\n", "<br/>");
		}
	}

	/*
	 * 格式化日期 2014-01-01 01:01:01
	 */
	public static String formatDate(String strDate) {
		// A length of 16 keeps "2014-01-01 01:01" from "2014-01-01 01:01:01".
		return formatDate(strDate, 16);
	}

	public static String formatDate(String strDate, int nLength) {
		if (strDate == null) {
			strDate = "";
		} else if (strDate.length() >= nLength) {
			// Strings shorter than nLength come back unchanged.
			strDate = strDate.substring(0, nLength);
		}

		return strDate;
	}

	/**
	 * 是否空字符串
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}

		return false;
	}

	// strDate格式为yyyy-MM-dd
	public static Date strToDateLong(String strDate) {
		Date date;
		
		if (isEmpty(strDate)) {
			date = null;
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			ParsePosition pos = new ParsePosition(0);
			// Because a ParsePosition is passed, a mismatch returns null instead of throwing. Text
			// after the date is ignored, so "2014-08-06 10:00" gives 6 Aug 2014.
			date = formatter.parse(strDate, pos);
		}
		return date;
	}
	
	/**
	 * 根据时间格式计算获取正确时间
	 * @param strTime
	 * @return
	 */
	public static String getTimeByStyle(String strTime)
	{
		// Stays null when no branch matches or the year is not four characters, and a null strTime
		// throws at contains.
		String strResult = null;
		String strRetTime = "";
		
		//  2015-4-1-x x:x:x
		if(strTime.contains("-"))
		{
			// Only the text before the first space is used, so the time of day is dropped:
			// "2015-4-1 10:00:00" gives "2015-04-01".
			String[] spl1 = strTime.split(" ");
			
			String[] spl = spl1[0].split("-");
			if (spl.length >= 3 && spl[0].length() == 4) {
				strRetTime += spl[0] + "-";

				if (spl[1].length() == 2) {
					strRetTime += spl[1] + "-";
				} else {
					// Any month whose length is not 2 gets a "0" prefix, so one-digit months are
					// padded.
					strRetTime += "0" + spl[1] + "-";
				}

				if (spl[2].length() == 2) {
					strRetTime += spl[2];
				} else if(spl[2].length() == 1) {
					strRetTime += "0" + spl[2];
				}
				else if(spl[2].length() > 2)
				{
					// A day longer than two characters is cut to its first two, so "2015-4-01x"
					// gives "2015-04-01".
					spl[2] = spl[2].substring(0, 2);
					strRetTime +=  spl[2];
				}
				strResult = strRetTime;
			}
		}
		else if(strTime.contains("/"))
		{
			String[] spl1 = strTime.split(" ");
			
			// Same steps as the dash branch, but the output still uses "-", so "2015/4/1" gives
			// "2015-04-01".
			String[] spl = spl1[0].split("/");
			if (spl.length >= 3 && spl[0].length() == 4) {
				strRetTime += spl[0] + "-";

				if (spl[1].length() == 2) {
					strRetTime += spl[1] + "-";
				} else {
					strRetTime += "0" + spl[1] + "-";
				}

				if (spl[2].length() == 2) {
					strRetTime += spl[2];
				} else if(spl[2].length() == 1) {
					strRetTime += "0" + spl[2];
				}
				else if(spl[2].length() > 2)
				{
					spl[2] = spl[2].substring(0, 2);
					strRetTime +=  spl[2];
				}
				strResult = strRetTime;
			}
		}
		else if(strTime.contains("年"))
		{
			String[] spl = strTime.split("日");
			if(spl.length >= 1)
			{
				//2014年8月6日
				spl[0] = spl[0].replace("年", "-");
				spl[0] = spl[0].replace("月", "-");
				
				// "2014年8月6日" becomes "2014-8-6" and then, through the dash branch, "2014-08-06".
				strResult = getTimeByStyle(spl[0]);
			}
		}
		

		return strResult;
	}
	
	/**
	 * 格式化月份输出
	 * @param numMouth
	 * @return
	 */
	public static String numMouth2Chinese(String numMouth)
	{
		// Accepts "1" to "9" with or without a leading zero, plus "10" to "12". Anything else,
		// including null or empty input, gives "".
		String strMouth = "";
		if (isEmpty(numMouth)) {
			strMouth = "";
		} else if (numMouth.equals("01") || numMouth.equals("1")) {
			strMouth = "一月";
		} else if (numMouth.equals("02") || numMouth.equals("2")) {
			strMouth = "二月";
		} else if (numMouth.equals("03") || numMouth.equals("3")) {
			strMouth = "三月";
		} else if (numMouth.equals("04") || numMouth.equals("4")) {
			strMouth = "四月";
		} else if (numMouth.equals("05") || numMouth.equals("5")) {
			strMouth = "五月";
		} else if (numMouth.equals("06") || numMouth.equals("6")) {
			strMouth = "六月";
		} else if (numMouth.equals("07") || numMouth.equals("7")) {
			strMouth = "七月";
		} else if (numMouth.equals("08") || numMouth.equals("8")) {
			strMouth = "八月";
		} else if (numMouth.equals("09") || numMouth.equals("9")) {
			strMouth = "九月";
		} else if (numMouth.equals("10")) {
			strMouth = "十月";
		} else if (numMouth.equals("11")) {
			strMouth = "十一月";
		} else if (numMouth.equals("12")) {
			strMouth = "十二月";
		}
		return strMouth;
	}

}
