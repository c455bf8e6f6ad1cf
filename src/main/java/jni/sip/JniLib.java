/*
 * Declares the process-wide native entry points and option IDs. Loading this class loads the
 * api-native library, which the other wrappers depend on when they call LoadNatives from their
 * static blocks.
 */
package jni.sip;

public class JniLib 
{	
	static {  
		System.loadLibrary("api-native");
	}   
	
	public static native int Uninit();
	public static native boolean IsInited();
	public static native int Init(String desp);
	public static native String OptVal(int optID, String valParam); //设置SDK的全局属性
	public static native int LoadNatives(Object cls,int nModID);	
	public static native int Log(int nLevel, String logtag, String smsg);
	public static native int MediaTable();
	
	public static final int s_InvalidID 	= -1;
	public static final int OptID_EnableLog 			= 100;
	public static final int OptID_NoNetwork 			= 101;
	public static final int OptID_SetAudioCodec         = 1000;
	public static final int OptID_SetVideoCodec         = 1001;
	public static final int OptID_SetVideoAttr          = 1002;
}
