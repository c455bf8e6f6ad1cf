/*
 * Represents one native call, either wrapping an incoming call ID handed over by the native layer
 * or placing an outgoing call through Invite. The native ID lives in the inherited mObjID. Each
 * public action passes that ID to a native method, and returns -1 instead when the call is not
 * valid. Subclasses can override the on* callbacks; the default close and failure handlers detach
 * the ID.
 */
package jni.sip;

import org.json.JSONException;
import org.json.JSONObject;

public class Call extends JniObj
{
	static{
		JniLib.LoadNatives(Call.class,1002);
	}
	
	private  native int Bind(int h);
	private  native int Invite(int aid, String remoteuri, String callinfo, int ctype);
	private  native int Accept(int h, int ctype);
	private  native int Hangup(int h);
	private  native int BuildVideo(int h, Object win);
	private  native int SelectCamera(int h,int nCam);
	private  native int SendDtmf(int h,int nChar);
	private  native int MuteMic(int h,int ubMute);
	private  native int TakeRemotePicture(int callId, String p);
	private  native int FillSend(int callId, int nFill);
	private  native int CameraAngle(int callId, int nAIndex);   //0/90/180/270
	
	public final static int  CT_Null	= 0;
	public final static int  CT_Audio 	= 1;
	public final static int  CT_Video 	= 2;
	/**
	 * Equals CT_Audio | CT_Video, so the type values can be read as bit flags.
	 */
	public final static int  CT_AudioVideo 	= 3;
	public 	int mCallType 	= CT_Null;
	public 	String mRemoteUri;
	public 	String mCallInfo;
	/**
	 * Direction reported by info(): 0 until a constructor sets it, 1 for the Invite constructor,
	 * and 2 for a valid wrapped handle.
	 */
	int mDir = 0;
	
	public Call(int h){		
		mObjID = h;		
		if (isValid()) {						
			Bind(h);
			mDir = 2;
		}
	}
	
	/**
	 * Places an outgoing call on account accID. The remote URI, info and type are stored even when
	 * Invite fails, so info() still describes the attempt.
	 */
	public Call(int accID, String euri, String callinfo, int ctype){
		mDir = 1;
		mCallType = ctype;
		mRemoteUri = euri;
		mCallInfo = callinfo;
		mObjID = Invite(accID, euri, callinfo, ctype);
		if (!isValid()) 
			return;
	}		
	
	protected int onRing(){
		return 0;
	}		
	
	protected int onAccept(){
		return 0;
	}	
	
	protected int onClose(){
		detach();
		return 1;
	}
	
	protected int onFail(int sCode, String res){
		detach();
		return 1;
	}
	
	protected int onVideo(){		
		return 1;
	}

	protected int onNetStatus(int nType, String res){		
		return 1;
	}
	
	/**
	 * Returns null only if building the JSON throws. Fields left null, such as uri and ci on an
	 * incoming call, are dropped from the object by JSONObject.put.
	 */
	public JSONObject info() {
		JSONObject jobj = null;
		try{		
			jobj = new JSONObject();
			jobj.put("id", getObjID());
			jobj.put("uri", mRemoteUri);
			jobj.put("ci", mCallInfo);
			jobj.put("t", mCallType);
			jobj.put("dir", mDir);
		}catch (JSONException e){
			e.printStackTrace();
			jobj = null;
		}
		return jobj;
	}
	
	public int accept(int ctype) {
		return isValid() ? Accept(mObjID, ctype) : -1;
	}
	
	public int hangup() {
		return isValid() ? Hangup(detach()) : -1;
	}
	
	public int detach() {
		return super.detach();
	}
	
	public int buildVideo(Object win) {
		return isValid() ? BuildVideo(mObjID,win) : -1;
	}
	
	public int sendDtmf(int nChar) {
		return isValid() ? SendDtmf(mObjID,nChar) : -1;
	}
	
	public int muteMic(int bMute) {
		return isValid() ? MuteMic(mObjID,bMute) : -1;
	}
	
	public int selectCamera(int nCam) {
		return isValid() ? SelectCamera(mObjID,nCam) : -1;
	}
	
	public int takeRemotePicture(String p) {
		return isValid() ? TakeRemotePicture(mObjID,p) : -1;
	}
	
	public int fillSend(int nFill) {
		return isValid() ? FillSend(mObjID,nFill) : -1;
	}
	
	/**nAIndex: 0/90/180/270*/
	public int setCameraAngle(int nAIndex) {
		return isValid() ? CameraAngle(mObjID,nAIndex) : -1;
	}
	
}
