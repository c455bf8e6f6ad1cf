/*
 * Shared configuration constants: server base URL, preference file name and key, FTP image server
 * settings and a list page size; the non-final ones can be reassigned at runtime.
 */
package cn.mirero.utils;

public class ApiInterface {
	public static String BASEURL = "";

	public static final String PREFERENCES_NAME = "";

	public static final String PF_MESSAGE = "pf_message";
	
	public static String FTPURL = "";
	public static String FTPPORT = "21";
	public static String FTPUSER = "ftp_user";
	public static String FTPPWD = "";
	public static String FTPIMAGEPATH = "android\\image";
	public static String FTPIMAGEDIVIDE = "|";
	
	public static final int pageSize = 10;

}
