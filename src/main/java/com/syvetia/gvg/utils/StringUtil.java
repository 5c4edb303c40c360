/*
 * Static helpers for strings, numbers, dates, locations and files; apart from the shared date
 * formatters declared first, they keep no state. Strings are compared by equality, by an emptiness
 * test that also counts blank text and the literal text null, and by a similarity ratio built on a
 * longest-common-subsequence count. Numbers are rounded half up through BigDecimal. Elapsed
 * seconds and coordinates become display text with minute and second marks. Files are copied from
 * assets or the file system, and getCurrentLanguage narrows the app locale to the supported codes.
 */
package com.syvetia.gvg.utils;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.syvetia.gvg.base.GVGApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * SDF and sdf_full share one pattern: getHMS parses with SDF and compareTime with sdf_full.
	 * All formatters use the default locale and are shared by every caller.
	 */
	public static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat sdf_hh_mm = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat sdf_ymdhm = new SimpleDateFormat("yyyyMMddHHmmss");
	public static SimpleDateFormat sdf_ymdh = new SimpleDateFormat("yyyyMMddHH");
	public static SimpleDateFormat sdf_full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat sdf_hmsf = new SimpleDateFormat("HmsS");
	private static final String TAG = "StringTools";
	/**
	 * Language codes getCurrentLanguage may return; any other code falls back to en.
	 */
	private static final String[] language = new String[]{"en", "zh"};
	public static boolean isNotEmpty(String str) {

		return !isEmpty(str);
	}

	public static boolean isEmpty(String str) {

		// True for null, for text that is empty after trimming, and for the exact text null, so
		// isEmpty("null") is true while isEmpty("NULL") is false.
		return !(!(str == null) && !(str.trim().length() == 0)
				&& !TextUtils.equals(str, "null"));
	}

	/**
	 * 不相等
	 */
	public static boolean notEquals(String str1, String str2) {

		// Two nulls count as equal, and a null and a non-null value count as different.
		if (str1 == null) {
			return (str2 == null) ? false : true;
		}
		return !str1.equals(str2);
	}

	/**
	 * 相等
	 */
	public static boolean isEquals(String str1, String str2) {

		return !notEquals(str1, str2);
	}

	/**
	 * The two strings are first cut down by removeSign. The result is the length of their longest
	 * common subsequence divided by the length of the longer one; e.g. abc and abd share ab,
	 * giving 2 / 3. If neither string keeps a character, this is 0 / 0 and the result is NaN. Null
	 * input throws NullPointerException.
	 */
	public static double isSimilar(String strA, String strB) {

		strA = removeSign(strA);
		strB = removeSign(strB);
		String temp;
		if (strA.length() < strB.length()) {
			temp = strA;
			strA = strB;
			strB = temp;
		}
		return getLCSlen(strA, strB) * 1.0 / strA.length();
	}

	private static String removeSign(String str) {

		StringBuffer sb = new StringBuffer();
		for (char item : str.toCharArray())
			if (charReg(item))
				sb.append(item);
		return sb.toString();
	}

	private static boolean charReg(char charValue) {

		// Keeps only characters from U+4E00 to U+9FA5 and ASCII letters, so digits, spaces and
		// punctuation are dropped.
		return (charValue >= 0x4E00 && charValue <= 0X9FA5)
				|| (charValue >= 'a' && charValue <= 'z')
				|| (charValue >= 'A' && charValue <= 'Z');
	}

	private static int getLCSlen(String a, String b) {

		int al = a.length();
		String[] arr_a = new String[al];
		for (int i = 0; i < a.length(); i++)
			arr_a[i] = a.substring(i, i + 1);
		int bl = b.length();
		String[] arr_b = new String[bl];
		for (int i = 0; i < b.length(); i++)
			arr_b[i] = b.substring(i, i + 1);

		// maxlen[i][j] holds the LCS length of the first i characters of a and the first j of b;
		// row and column 0 stay 0 for empty prefixes.
		int[][] maxlen = new int[al + 1][bl + 1];
		for (int i1 = 1; i1 <= al; i1++) {
			for (int j1 = 1; j1 <= bl; j1++) {
				if (arr_a[i1 - 1].equals(arr_b[j1 - 1]))
					maxlen[i1][j1] = maxlen[i1 - 1][j1 - 1] + 1;
				else
					maxlen[i1][j1] = Math.max(
							Math.max(maxlen[i1][j1 - 1], maxlen[i1 - 1][j1]),
							maxlen[i1 - 1][j1 - 1]);
			}
		}
		return maxlen[al][bl];
	}

	/**
	 * True only when time1 is strictly later than time2; equal times and text that does not parse
	 * as yyyy-MM-dd HH:mm:ss both give false.
	 */
	public static boolean compareTime(String time1, String time2) {

		try {
			Date dt1 = sdf_full.parse(time1);
			Date dt2 = sdf_full.parse(time2);
			if (dt1.getTime() > dt2.getTime()) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}

	}

	public static double nround(float number, int scale) {

		// new BigDecimal(float) takes the exact binary value, which for 2.675f lies slightly below
		// 2.675, so it rounds to 2.67 at scale 2.
		BigDecimal b = new BigDecimal(number);

		return b.setScale(scale,

				BigDecimal.ROUND_HALF_UP).doubleValue();

	}

	public static double round4(double values, int scale) {

		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		// Double.toString gives the shortest decimal form, so 1.005 stays the decimal 1.005 and
		// rounds half up to 1.01 at scale 2. Dividing by 1 only applies the scale and rounding
		// mode.
		BigDecimal b1 = new BigDecimal(Double.toString(values));
		BigDecimal b2 = new BigDecimal("1");
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 四色五入
	 * 
	 * @param mValues
	 *            :要操作的值
	 * @param scale
	 *            :需要要保留的小数点位数
	 */
	public static double round4(float mValues, int scale) {

		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		// Same as the double overload but via Float.toString, so 2.675f rounds to 2.68 here.
		BigDecimal b1 = new BigDecimal(Float.toString(mValues));
		BigDecimal b2 = new BigDecimal("1");
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double nround(double number, int scale) {

		// The exact binary value is rounded, so 1.005 at scale 2 yields 1.0, unlike round4.
		BigDecimal b = new BigDecimal(number);

		return b.setScale(scale,

				BigDecimal.ROUND_HALF_UP).doubleValue();

	}

	public static String convertDMS(double dir) {

		// Location.convert returns degrees:minutes:seconds. The first two colons become the degree
		// and minute marks and a second mark is appended, so 30.5 gives 30°30′0″.
		String str = Location.convert(dir, Location.FORMAT_SECONDS);
		return str.replaceFirst(":", "°").replaceFirst(":", "′") + "″";
	}

	public static String getAddressbyGeoPoint(Context context, Location p) {

		if (p == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Uses the device default locale and requests only the first match.
		Geocoder gc = new Geocoder(context, Locale.getDefault());
		List<android.location.Address> locationAddress = null;
		try {
			locationAddress = gc.getFromLocation(p.getLatitude(),
					p.getLongitude(), 1);
		} catch (IOException e) {
			// The failure is logged and the method goes on to return an empty string.
			Log.e("HangzhouBike", e.getMessage());
		}
		if (locationAddress != null && locationAddress.size() > 0) {
			android.location.Address address = locationAddress.get(0);
			if (address.getAddressLine(1) != null) {
				sb.append(address.getAddressLine(1));
				sb.append(" ");
			}
			if (address.getAddressLine(2) != null) {
				sb.append(address.getAddressLine(2));
				sb.append(" ");
			}
		}
		return sb.toString();
	};

	/**
	 * Copies an asset to destPath in 1 KB chunks, overwriting any existing file; exceptions from
	 * opening or copying reach the caller.
	 */
	public static void copyAssets(String filename, String destPath, Context c)
			throws IOException {
		InputStream is;
		is = c.getAssets().open(filename);
		OutputStream os = new FileOutputStream(destPath);
		int len = -1;
		byte[] buffer = new byte[1024];
		while ((len = is.read(buffer)) > 0) {
			os.write(buffer, 0, len);
		}
		os.flush();
		os.close();
		is.close();
	}

	public static boolean copy(String fileFrom, String fileTo) {

		try {
			// Double slashes are collapsed first so the parent path taken up to the last slash is
			// clean. A target with no slash makes substring throw, which is caught and gives
			// false.
			fileTo = replace(fileTo, "//", "/");
			String sub = fileTo.substring(0, fileTo.lastIndexOf("/"));
			File dir = new File(sub);
			if (!dir.exists())
				dir.mkdirs();
			FileInputStream in = new FileInputStream(fileFrom);
			FileOutputStream out = new FileOutputStream(fileTo);
			BufferedInputStream datain = new BufferedInputStream(in);
			BufferedOutputStream dataout = new BufferedOutputStream(out);
			int data = 0;
			// Copies one byte at a time; the buffered streams batch the disk access, and closing
			// dataout flushes what remains.
			while ((data = datain.read()) != -1) {
				dataout.write(data);
			}
			datain.close();
			dataout.close();
		} catch (Exception e) {
			// Any failure, including a missing source file, is logged and reported as false.
			Log.e(TAG, "复制文件异常.", e);
			return false;
		}
		return true;
	}
	/** 替换指定字符串为另一个字符串 */
	public static String replace(String mSource, String oldStr, String newStr) {

		// Replaces every non-overlapping match from left to right by recursing on the text after
		// each match. Replacement text is not rescanned, so replace("a///b", "//", "/") gives
		// a//b.
		int index = mSource.indexOf(oldStr);
		StringBuffer bf = new StringBuffer();
		if (index == -1) {
			return mSource;
		}
		bf.append(mSource.substring(0, index) + newStr);
		if (index + oldStr.length() < mSource.length()) {
			bf.append(replace(mSource.substring(index + oldStr.length(),
					mSource.length()), oldStr, newStr));
		}
		return bf.toString();
	}
	/**
	 *  两个时间之间的时时分分秒秒
	 */
	public static String getHMS(String start, String end) {

		// Placeholder returned when either text fails to parse with SDF.
		String hms = "-- -- --";

		try {
			hms = StringUtil.getHMS(SDF.parse(start), SDF.parse(end));
		} catch (Exception e) {
			Log.w(TAG, "解析开始结束日期错误.");
		}
		return hms;
	}
	public static String getHMS(Date start, Date end) {

		String hms = "-- -- --";

		try {
			// Whole seconds between the dates: 3725 gives 1 hour, 2 minutes and 5 seconds, shown
			// as 1:2′5″. The hour and its colon appear only when the hour is not zero, so 125
			// gives 2′5″. Parts are not zero-padded, and an end before start gives negative parts.
			long l = (end.getTime() - start.getTime()) / 1000;
			long hh = l / 3600;
			long hm = l % 3600 / 60;
			long hs = l % 60;
			String h = "";
			String m = "";
			String s = "";
			if (hh != 0) {
				h = hh + ":";
			}
			m = hm + "′";
			s = hs + "″";
			hms = h + m + s;
		} catch (Exception e) {
			// A null date throws in the try and leaves the placeholder as the result.
			Log.w(TAG, "解析开始结束日期错误.");
		}
		return hms;
	}

	/**
	 *  时时分分秒秒
	 *  传入的是秒
	 */
	public static String getHMs(String time) {

		String hms = "--:--";

		if (StringUtil.isEmpty(time)) {
			return hms;
		}
		// Empty text gives --:--. Text that is not a whole number throws NumberFormatException to
		// the caller. The parts are built as in getHMS(Date, Date).
		long l = Long.parseLong(time);
		long hh = l / 3600;
		long hm = l % 3600 / 60;
		long hs = l % 60;
		String h = "";
		String m = "";
		String s = "";
		if (hh != 0) {
			h = hh + ":";
		}
		m = hm + "′";
		s = hs + "″";
		hms = h + m + s;

		return hms;
	}
	public static String replaceSD(String str) {

		if (StringUtil.isEmpty(str)) {
			return null;
		}
		// Every occurrence of the external storage path is replaced with the SD卡 label; empty
		// input gives null, not an empty string.
		String sd = Environment.getExternalStorageDirectory().getPath();
		return str.replace(sd, "SD卡");
	}
	/**验证手机号是否合法*/
	public static boolean isMobileNO(String mobiles) {

		if (!StringUtil.isNotEmpty(mobiles)) {
			return false;
		}
		// Only the length is checked: any non-empty text of exactly 11 characters passes, digits
		// or not.
		return mobiles.length() == 11;
	}
	/**验证电子邮箱是否合法*/
	public static boolean checkEmail(String email) {

		boolean flag = false;
		try {
			String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	/**去掉地址中省、市、县、区及其之前的部分*/
	public static String getFormatAdress(String fullAddress) {

		if (StringUtil.isEmpty(fullAddress)) {
			return "";
		}
		// Each marker cuts at its first occurrence in what is left, in the order 省, 市, 县, 区. For
		// example, 浙江省杭州市西湖区文三路 becomes 杭州市西湖区文三路, then 西湖区文三路, then 文三路.
		int index = fullAddress.indexOf("省");
		if (index != -1) {
			fullAddress = fullAddress.substring(index + 1);
		}
		index = fullAddress.indexOf("市");
		if (index != -1) {
			fullAddress = fullAddress.substring(index + 1);
		}
		index = fullAddress.indexOf("县");
		if (index != -1) {
			fullAddress = fullAddress.substring(index + 1);
		}
		index = fullAddress.indexOf("区");
		if (index != -1) {
			fullAddress = fullAddress.substring(index + 1);
		}
		return fullAddress;
	}

	/**
	 * 格式如下:"38/1,52/1,25/1";
	 */
	public static String gpsExifInfoConvert(double gpsInfo) {

		// The sign is dropped and the seconds fraction is cut off, not rounded. So 30.5 gives
		// 30/1,30/1,0/1 as the degree, minute and second rationals.
		String[] time = Location
				.convert(Math.abs(gpsInfo), Location.FORMAT_SECONDS).split(":");
		String[] secondMillis = time[2].split("\\.");
		String second = "";
		if (secondMillis.length == 0) {
			second = time[2];
		} else {
			second = secondMillis[0];
		}
		return time[0] + "/1," + time[1] + "/1," + second + "/1";

	}
	public static String getCurrentLanguage() {
		Locale locale;
		// From Android N the configuration holds a locale list, and its first entry is the primary
		// locale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)  {
			locale = GVGApplication.getAppContext().getResources().getConfiguration().getLocales().get(0);
		} else{
			locale = GVGApplication.getAppContext().getResources().getConfiguration().locale;
		}
		String language = locale.getLanguage(); //获取语言代码
		// Only codes listed in language are returned, so any other code, such as fr, gives en.
		if(hasCurrentLanguage(language)){
			return language;
		}else{
			return "en";
		}
	}
	private static boolean hasCurrentLanguage(String locale){
		if(TextUtils.isEmpty(locale)){
			return false;
		}
		for(String l:language){
			if(TextUtils.equals(l,locale)){
				return true;
			}
		}
		return false;
	}
	public static String ensureNoNull(String string){
		return string == null ? "" : string;
	}
}
