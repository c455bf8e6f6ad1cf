/*
 * Wraps one native SIP account whose ID is kept in the inherited mObjID. register or registerFull
 * passes a JSON config to the native layer and stores the returned ID, and refresh and release
 * then act on that ID. Subclasses must implement the abstract on* methods.
 */
package jni.sip;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Account extends JniObj
{
	static{
		// Runs once, when the class is first used, and passes this class and module number 1001 to
		// the native library before any native method here can be called.
		JniLib.LoadNatives(Account.class,1001);
	}
	
	private  native int Release(int accID);	
	private  native int Register(String config);  //return accountID
	private  native int Refresh(int accID);

	protected abstract int onRegister(int statusCode, String desp, int expire);	
	protected abstract int onNewCall(int callID, String remoteUri, String callInfo, int callType);
	protected abstract int onNewCallEx(int callID, String infos, int callType);
	protected abstract int onDelCall(int callID);
	protected abstract int onNotifyMsg(int msgID, String json);
	
	/**
	 * Refuses to register twice: an account that is already valid returns false without a native
	 * call. Otherwise the result tells whether Register gave back a valid ID.
	 */
	public boolean registerFull(String config){
		if (this.isValid()) {
			return false;
		}
		
		mObjID = Register(config);			
		return this.isValid();	
	}
	
	/**
	 * Builds the full config from the four arguments plus fixed reg, ka, se and rtp values. realm
	 * is left out when null, and a JSONException makes the method return false.
	 */
	public boolean register(String acc,String pwd,String svr, String realm)
	{
		do{
			try {
				JSONObject jobj = new JSONObject();	
				jobj.put("acc.uri", acc);
				jobj.put("acc.pwd", pwd);
				jobj.put("acc.svr", svr);
				if (realm != null) {	
					jobj.put("acc.realm", realm);
				}
				
				jobj.put("reg.expires", 3600);
				jobj.put("reg.retry", 300);				
				jobj.put("reg.do", 1);
				jobj.put("ka.sec", 20);	
				jobj.put("ka.text", "\r\n\r\n");
				jobj.put("se.type", 3);    //session refresh
				jobj.put("se.min", 90);
				jobj.put("se.cur", 300);
				jobj.put("rtp.port", 9100); 		
				return registerFull(jobj.toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}while(false);	
		
		return false;		
	}
	
	public boolean release()
	{
		if (isValid()){
			Release(detach());
			return true;
		}
		return false;
	}
	
	public boolean refresh() {
		if (isValid()) {
			Refresh(mObjID);
			return true;
		}
		return false;
	}
	
}
