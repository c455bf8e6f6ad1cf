/*
 * Converts between date-time strings, epoch milliseconds and Timestamps, measures the gap between
 * two "yyyy-MM-dd HH:mm:ss" strings, and maps integer codes to Chinese display labels. Every
 * method is static and keeps no state, and each formatter is built inside its call, so none is
 * shared between calls. Most parsing methods catch failures, print the stack trace and return a
 * default (current time, 0, false, empty string or null) instead of throwing, so callers cannot
 * tell bad input from a real zero result. Dates are read and written in the default locale and
 * time zone.
 */
package cn.mirero.model;

import android.content.Context;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConvertUtil {

    /**
     * Timestamp.valueOf expects the JDBC form "yyyy-[m]m-[d]d hh:mm:ss[.f...]"; if it throws, the
     * current time assigned beforehand is returned instead.
     */
    public static Timestamp string2timestamp(Context context, String string) {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		try {
			ts = Timestamp.valueOf(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ts;
	}
    
    /**
     * Returns the epoch milliseconds of a JDBC-form timestamp string, or 0 when parsing fails,
     * because milliseconds is assigned only after valueOf succeeds.
     */
    public static long string2ms(Context context, String string) {
    	long milliseconds = 0;
    	Timestamp ts = new Timestamp(System.currentTimeMillis());
    	try {
    		ts = Timestamp.valueOf(string);
    		milliseconds = ts.getTime();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return milliseconds;
    }

	/**
	 * 计算时间差
	 * @param strStart yyyy-MM-dd HH:mm:ss
	 * @param strEnd yyyy-MM-dd HH:mm:ss
	 * @return 时间差描述
	 * @throws ParseException
	 */
	public static String getBetweenTime(String strStart, String strEnd)  throws ParseException{

			// If either string fails to parse, betweenTime stays 0 and strNote stays empty, so the
			// method returns an empty string rather than throwing.
			String strBetween = "";
			String strNote = "";
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			//定义两个时间
			Date beginTime;
			Date endTime;
			long betweenTime = 0;
			try{
				beginTime = dateFormat.parse(strStart);
				endTime = dateFormat.parse(strEnd);
				betweenTime = endTime.getTime() - beginTime.getTime();
				if(betweenTime > 0){// 结束时间大于开始时间
					strNote = "还有";
				}else if(betweenTime < 0){// 结束时间小于开始时间
					strNote = "推迟";
					// The direction is carried by strNote, so only the magnitude feeds the
					// breakdown below.
					betweenTime = Math.abs(betweenTime);
				}else if(betweenTime == 0){// 结束时间等于开始时间
					strNote = "按时完成";
				}else{
					strNote = "糟糕";
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			//毫秒差换算为天、小时、分、秒、毫秒
			long day = betweenTime/(24*60*60*1000);
			long hour = (betweenTime/(60*60*1000)-day*24);
			long min = ((betweenTime/(60*1000))-day*24*60-hour*60);
			long s = (betweenTime/1000-day*24*60*60-hour*60*60-min*60);
			long ms = (betweenTime-day*24*60*60*1000-hour*60*60*1000-min*60*1000-s*1000);
			System.out.println(strNote + day+"天"+hour+"小时"+min+"分"+s+"秒"+ms+"毫秒");
			// Seconds and milliseconds never reach the result, so any gap under a minute yields an
			// empty string; leading zero units are dropped, but a zero hour after a nonzero day is
			// kept. The example above gives the note followed by " 1天1小时1分".
			if(day == 0 && hour == 0 && min == 0){
				strBetween = "";
			}else{
				if(day == 0 && hour == 0){
					strBetween = strNote + " " + min + "分";
				}else{
					if(day == 0){
						strBetween = strNote + " " + hour + "小时" + min + "分";
					}else{
						strBetween = strNote + " " + day + "天" + hour + "小时" + min + "分";
					}
				}
			}
			return strBetween;
	}
	
	/**
	 * Same layout as getBetweenTime, but from a signed minute count: positive means ahead of plan,
	 * negative behind, zero on time.
	 */
	public static String getMinTimes(int minutes)  throws ParseException{

		String strBetween = "";
		String strNote = "";

		try{
			if(minutes > 0){
				strNote = "比计划提前";
			}else if(minutes < 0){
				strNote = "比计划晚";
				minutes = Math.abs(minutes);
			}else if(minutes == 0){
				strNote = "按时完成";
			}else{
				strNote = "糟糕";
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		//分钟数换算为天、小时、分
		long day = minutes/(24*60);
		long hour = (minutes/(60)-day*24);
		long min = (minutes-day*24*60-hour*60);
		System.out.println(strNote + day+"天"+hour+"小时"+min+"分");
		if(day == 0 && hour == 0 && min == 0){
			strBetween = "";
		}else{
			if(day == 0 && hour == 0){
				strBetween = strNote + " " + min + "分";
			}else{
				if(day == 0){
					strBetween = strNote + " " + hour + "小时" + min + "分";
				}else{
					strBetween = strNote + " " + day + "天" + hour + "小时" + min + "分";
				}
			}
		}
		return strBetween;
	}
	
	public static int getBetweenSeconds(String strStart, String strEnd) throws ParseException {

		int mBetweenSeconds = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date beginTime;
		Date endTime;
		long betweenTime = 0;
		try{
			beginTime = dateFormat.parse(strStart);
			endTime = dateFormat.parse(strEnd);
			betweenTime = endTime.getTime() - beginTime.getTime();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		// Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1; a
		// parse failure leaves betweenTime at 0 and returns 0.
		mBetweenSeconds = (int) (betweenTime/1000);
		return mBetweenSeconds;
	}
	
	public static int getBetweenHours(String strStart, String strEnd) throws ParseException {

		int mBetweenHour = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date beginTime;
		Date endTime;
		long betweenTime = 0;
		try{
			beginTime = dateFormat.parse(strStart);
			endTime = dateFormat.parse(strEnd);
			betweenTime = endTime.getTime() - beginTime.getTime();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		// Whole hours only, truncated: 5400000 ms (90 minutes) returns 1.
		mBetweenHour = (int) (betweenTime/(60*60*1000));
		return mBetweenHour;
	}

	/**
	 * 比较时间大小
	 *
	 * @param strStart yyyy-MM-dd HH:mm:ss
	 * @param strEnd yyyy-MM-dd HH:mm:ss
	 * @return Boolean,true:endTime > startTime,false:endTime <= startTime
	 * @throws ParseException
	 */
	public static boolean compareTime(String strStart, String strEnd) throws ParseException {

		// Starts false so a parse failure also reports false, which looks the same as an end time
		// not after the start.
		boolean bBetween = false;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date beginTime;
		Date endTime;
		try{
			beginTime = dateFormat.parse(strStart);
			endTime = dateFormat.parse(strEnd);
			long betweenTime = endTime.getTime() - beginTime.getTime();
			if(betweenTime > 0){// 结束时间大于开始时间
				bBetween = true;
			}else if(betweenTime < 0){// 结束时间小于开始时间
				bBetween = false;
			}else if(betweenTime == 0){// 结束时间等于开始时间
				bBetween = false;
			}else{
				bBetween = false;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return bBetween;
	}


	/**
	 * Expects a decimal string of epoch milliseconds, e.g. "0" formats as the epoch in the default
	 * time zone; a non-numeric or null argument is caught and null is returned.
	 */
	public static String ms2string(String milliseconds) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String strTime = null;
		try{
			Date date=new Date();
			date.setTime(Long.valueOf(milliseconds));
			strTime = dateFormat.format(date);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return strTime;
	}

	/**
	 * 将时:分换算为毫秒
	 * @param string	HH:mm
	 * @return 毫秒数
	 */
	public static long string2ms(String string) {

		String str[] = string.split(":");
		for (int i = 0; i < str.length; i++) {

		}
		// Only the first and last colon-separated fields are used: "02:30" gives 2*3600000 +
		// 30*60000 = 9000000, and input with no colon uses the same field as both hours and
		// minutes. Non-numeric fields throw NumberFormatException, which is not caught here.
		long m = Integer.parseInt( str[0] );
		long n = Integer.parseInt( str[str.length - 1] );
		long mTime = Long.valueOf(m * 60 * 60 * 1000
				+ n * 60 * 1000);// 返回值是毫秒

		return mTime;
	}
	public static Date stringToDate(String dateString)
	{
		// Parsing with a ParsePosition returns null on failure instead of throwing, and stops
		// after the minutes, so trailing seconds are ignored rather than rejected.
		ParsePosition position = new ParsePosition(0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Date dateValue = simpleDateFormat.parse(dateString,position);
		return dateValue;
	}

	/**
	 * Maps state codes 1 to 19 and 34 to their labels; any other value, including 0 and negatives,
	 * returns the "unknown state" label.
	 */
	public static String convertState(int state) {

		String stateStr = null;
		switch (state)
		{
			case 1:
				stateStr = "启程提货";
				break;
			case 2:
				stateStr = "到达待提";
				break;
			case 3:
				stateStr = "提货";
				break;
			case 4:
				stateStr = "验货";
				break;
			case 5:
				stateStr = "装货";
				break;
			case 6:
				stateStr = "提货结算";
				break;
			case 7:
				stateStr = "启程送货";
				break;
			case 8:
				stateStr = "拿还柜单";
				break;
			case 9:
				stateStr = "到达待卸";
				break;
			case 10:
				stateStr = "卸货";
				break;
			case 11:
				stateStr = "还柜";
				break;
			case 12:
				stateStr = "签收";
				break;
			case 13:
				stateStr = "资料交接";
				break;
			case 14:
				stateStr = "运货结算";
				break;
			case 15:
				stateStr = "酉阳驿站";
				break;
			case 16:
				stateStr = "临武驿站";
				break;
			case 17:
				stateStr = "到达";
				break;
			case 18:
				stateStr = "签到";
				break;
			case 19:
				stateStr = "验箱";
				break;
			case 34:
				stateStr = "提柜";
				break;
			default:
				stateStr = "未知状态";
				break;
		}

		return stateStr;
	}

	/**
	 * Treats 1 as Monday through 7 as Sunday; values outside 1 to 7 return an empty string.
	 */
	public static String convertWeek(int i) {

		String strWeek = "";

		switch (i)
		{
			case 1:
				strWeek = "星期一";
				break;
			case 2:
				strWeek = "星期二";
				break;
			case 3:
				strWeek = "星期三";
				break;
			case 4:
				strWeek = "星期四";
				break;
			case 5:
				strWeek = "星期五";
				break;
			case 6:
				strWeek = "星期六";
				break;
			case 7:
				strWeek = "星期日";
				break;

			default:
				break;
		}

		return strWeek;
	}

	/**
	 * Null or empty input returns an empty string; other text goes through Integer.parseInt, which
	 * throws NumberFormatException for non-numeric input, and is then mapped as in the int
	 * overload.
	 */
	public static String convertWeek(String string) {

		String strWeek = "";

		if(string != null && !string.isEmpty()){
			int i = Integer.parseInt(string);

			switch (i)
			{
				case 1:
					strWeek = "星期一";
					break;
				case 2:
					strWeek = "星期二";
					break;
				case 3:
					strWeek = "星期三";
					break;
				case 4:
					strWeek = "星期四";
					break;
				case 5:
					strWeek = "星期五";
					break;
				case 6:
					strWeek = "星期六";
					break;
				case 7:
					strWeek = "星期日";
					break;

				default:
					break;
			}
		}

		return strWeek;
	}
	
	/**
	 * Codes 0 to 3 select single or multiple loading and unloading points (one-to-one,
	 * many-to-one, one-to-many, many-to-many); other codes return an empty string.
	 */
	public static String convertNewOrderType(int i) {

		String strNewOrderType = "";

		switch (i)
		{
			case 0:
				strNewOrderType = "一装一卸";
				break;
			case 1:
				strNewOrderType = "多装一卸";
				break;
			case 2:
				strNewOrderType = "一装多卸";
				break;
			case 3:
				strNewOrderType = "多装多卸";
				break;

			default:
				break;
		}

		return strNewOrderType;
	}

}
