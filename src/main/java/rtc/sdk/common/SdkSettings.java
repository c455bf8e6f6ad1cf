/*
 * Builds the JSON settings passed into the SDK from RtcConst values: getEnvSetting returns
 * transport, agent and ICE settings as a string, and defaultDeviceSetting returns registration,
 * keep-alive, session timer and RTP defaults as an object.
 */
package rtc.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkSettings{	
    public static String getEnvSetting(){
    	JSONObject settings = new JSONObject();
        try{
        	settings.put("ua.trans", RtcConst.TransType);
        	// With default values this gives "<Phone>,<>,<1.2.2>".
        	String Agent = "<"+RtcConst.UEType_Current+">," + "<"+ RtcConst.userTerminalSN + ">,<"+RtcConst.sdkVersion+">";
			settings.put("ua.agent", Agent);
			
			if (RtcConst.OpenIce) {
				// The TURN list wins only in new-version mode and when it is set, and only its
				// first entry is used.
				if (RtcConst.bNewVersion && RtcConst.SvrAddr_TURN != null)
					settings.put("ice.svr", RtcConst.SvrAddr_TURN[0]);
				else
					settings.put("ice.svr", RtcConst.SvrAddr_turn);
				settings.put("ice.user", RtcConst.SvrAddr_iceuser);
				settings.put("ice.pwd", RtcConst.SvrAddr_icepwd);
				settings.put("ice.realm", RtcConst.SvrDomain);
			}
        }
        catch(JSONException err){
        	err.printStackTrace();
        }
    	return settings.toString();
    }
    
    public static JSONObject defaultDeviceSetting()
    {
    	JSONObject jargs = null;
    	try{
    		jargs = new JSONObject();
    		jargs.put("acc.realm", "*");
    		jargs.put("reg.expires", 3600);
    		jargs.put("reg.retry", 300);
    		jargs.put("reg.do", 1);
			jargs.put("acc.domain", RtcConst.SvrDomain);
			jargs.put("acc.svr", RtcConst.SvrAddr);
    		jargs.put("ka.sec", 120);//kalive
    		
    		jargs.put("ka.text", "\r\n\r\n");
    		jargs.put("se.type", 3);
    		jargs.put("se.min", 90);
    		jargs.put("se.cur", 120);
    		
    		jargs.put("rtp.port", 9100);
    	}
    	catch(JSONException err){
    		err.printStackTrace();
    		// Any put failure yields null, so callers must check for it.
    		jargs = null;
    	}
    		
    	return jargs;
    }
}
