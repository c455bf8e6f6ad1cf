/*
 * Holds Android UI and logging helpers: one shared Toast, and native SDK logging routed through
 * initlogFolder. The log file is set up lazily on first use, and only when debugging is enabled
 * and external storage is mounted.
 */
package jni.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jni.sip.JniLib;

import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;

public class Utils {

    /**
     * Reused across calls, so each new message replaces the text of the previous toast instead of
     * stacking a new one.
     */
    private static Toast toast; 
    
	public static void DisplayToast(Context context, String str) {
		if (toast == null) {
			toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		} else {
			toast.setText(str);
		}
		
		toast.show();
	}

	public static void DisplayToast(Context context, int strId) {
		if (toast == null) {
			toast = Toast.makeText(context, context.getString(strId), Toast.LENGTH_SHORT);
		} else {
			toast.setText(strId);
		}
		
		toast.show();
	}
	
	public static void PrintLog(int level, String logtag, String description) {
		do {
			if (description == null || description.length() == 0) {
				break;
			}
	
			if (logtag == null) {
				break;
			}

			// The empty folder name falls back to RtcConst.logDefaultFolder. After the first
			// successful setup this call returns at once.
			initlogFolder("");
			JniLib.Log(level,logtag,description);
		} while (false);
	}
	
	private static String getTodayString(){
	        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
	        return df.format(new Date());
	}
	
	private static boolean	binit = false;
	public static boolean initlogFolder(String logFolder){
		
		if (!RtcConst.bEnableDebug) {
			return false;
		}
		
		if (binit) {
			return true;
		}
		
		Log.e("Utils initlogFolder", "bInit:"+binit);
		
		String state = Environment.getExternalStorageState();;
        if(!state.equals(Environment.MEDIA_MOUNTED)){
        	// With debug turned off, every later call returns false at the first check, so the
        	// mount state is never checked again.
        	RtcConst.bEnableDebug = false;  //内存卡未挂载，则关闭日志。
        	Log.e("Utils initlogFolder", "no sdcard");
            return false;
        }

        binit = true;  //只有在SDCard挂载情况下，才设置为true

		if(logFolder == null || logFolder.length() == 0){
			logFolder = RtcConst.logDefaultFolder;
		}

			File sdcard = Environment.getExternalStorageDirectory();
			File logDir = new File(sdcard,logFolder+"/log/");
			if (!logDir.exists()) {
				logDir.mkdirs();
			}

			// The file name is the current time formatted as yyyyMMdd-HHmmss followed by
			// _rtcsdk.log, placed inside <storage>/<folder>/log.
			String sdklogpath = logDir.getAbsolutePath()+"/"+getTodayString()+"_rtcsdk.log";
			RtcConst.LogSaveFolder = logDir.getAbsolutePath();
			try{
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("file",sdklogpath);
				jsonobj.put("enable",1);
				JniLib.OptVal(JniLib.OptID_EnableLog, jsonobj.toString());

				Log.e("Utils initlogFolder", "OptVal sdkpath:"+sdklogpath);
			}catch(JSONException e){
				e.printStackTrace();
			}

			//删除日志文件
			RtcConst.delLog();
        return true;
	}
}
