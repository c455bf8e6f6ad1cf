/*
 * Wraps one native SIP call for the app, exposing it as a Connection. bindIncoming or bindOutgoing
 * must run first; until then, and again after the call ends, most methods do nothing or return -1
 * or null. Native events arrive on the inner SipCall and are forwarded to the ConnectionListener
 * and the CallObserver. The observer is told once when the call closes, fails or is disconnected.
 * beginTime and endTime, both in milliseconds, give the call duration.
 */
package rtc.sdk.core;

import android.content.Context;
import android.os.Build;

import jni.media.RtcMediaJava;
import jni.sip.Call;
import jni.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;

public class RtcCall implements Connection {
	ConnectionListener mListener;
	public SipCall mSip = null;

	CallObserver mEvt = null;

	public RtcCall bindIncoming(int callID, String remoteUri, String callInfo, int callType) {
		mSip = new SipCall(callID);
		mSip.mCallType = callType;
		mSip.mRemoteUri = remoteUri;
		mSip.mCallInfo = callInfo;
		return this;
	}

	public RtcCall bindOutgoing(int accID, String remoteUri, String callInfo, int callType) {
		mSip = new SipCall(accID, remoteUri, callInfo, callType);
		return this;
	}

	@Override
	public void setIncomingListener(ConnectionListener inListener) {
		this.mListener = inListener;
	}

	@Override
	public void accept(int callType) {
		if (mSip != null) {
			if (!VideoCaptureDeviceInfoAndroid.bHaveCamera) { // 屏蔽视频呼叫
				mSip.accept(RtcConst.CallType_Audio);
			} else {
				mSip.accept(callType);
			}
			// Without a camera the call is accepted as audio whatever type was asked for.
			beginTime = System.currentTimeMillis();
			Utils.PrintLog(5, "RtcCall","void accept beginTime"+(beginTime));

		}
	}

	@Override
	public void ignore() {
		// Drops the references without hanging up. The observer stays set and is not notified.
		mListener = null;
		mSip = null;
	}

	@Override
	public void reject() {
		disconnect();
	}

	@Override
	public void disconnect() {
		// Clearing mSip makes a second disconnect a no-op for the native call.
		if (mSip != null) {
			mSip.hangup();
			endTime = System.currentTimeMillis();
			Utils.PrintLog(5, "RtcCall","void disconnect() endTime"+(endTime)+" timedur:"+FormatTime(endTime-beginTime));
			mSip = null;
		}
		// The observer is notified once and cleared, so a later onClose from the native side does
		// not report again.
		if (mEvt != null) {
			mEvt.onClose(this, 0);
			mEvt = null;
		}
	}
	/**
	 * Splits a span in milliseconds into hours, minutes and seconds. For example 3723000 gives
	 * "hh:1mm:2ss:3". A span of 0 returns null.
	 */
	public String FormatTime(long date) { 
		String time = null; 
		if(date != 0){ 
			long l = date;
			  long day = l/(24*60*60*1000);
			  long hour = (l/(60*60*1000)-day*24);
			  long min = ((l/(60*1000))-day*24*60-hour*60);
			  long s = (l/1000-day*24*60*60-hour*60*60-min*60);
			  System.out.println(day+"天"+hour+"小时"+min+"分"+s+"秒");
			  time = "hh:"+hour+("mm:")+min+("ss:")+s+("");
		}
				return time; 
		}

	@Override
	public void sendDigits(char inDigits) {
		if (mSip != null) {
			mSip.sendDtmf(inDigits);
		}
	}

	@Override
	public void buildVideo(Object remoteView) {
		if (mSip != null) {
			mSip.buildVideo(remoteView);
		}
	}

	@Override
	public String info() {
		if (mSip != null) {
			JSONObject jinfo = mSip.info();
			if (mEvt != null) {
				// The observer may change the JSON before it is turned into a string.
				mEvt.filterInfo(this, jinfo);
			}
			return jinfo.toString();
		}
		return null;
	}

	@Override
	public void setMuted(Boolean muted) {
		if (mSip != null) {
			mSip.muteMic(muted.booleanValue() ? 1 : 0);
		}
	}

	public void setObserver(CallObserver evt) {
		mEvt = evt;
	}

	public CallObserver getObserver() {
		return mEvt;
	}

	@Override
	public Object createVideoView(boolean isLocal, Context ctx,boolean bOpenGL) {
		String deviceno = android.os.Build.MODEL;
		
		// A render setting for the whole SDK: once GL rendering is turned off it stays off for
		// later views, because nothing here sets it back to true.
		if(deviceno!=null && deviceno.equals("HTC 802d") ||!bOpenGL)
			RtcConst.isGLRender = false;

		return (isLocal) ? RtcMediaJava.CreateLocalVideo(ctx) : RtcMediaJava.CreateRemoteVideo(ctx, RtcConst.isGLRender);
	}


	/**
	 * 截取远端视频图片
	 * 
	 * @param path 截取视频图片保存路径
	 * @return 成功返回0，否则返回-1
	 */
	@Override
	public int takeRemotePicture(String path) {
		// Success is judged by the file being present at path after capture, so 0 is returned only
		// when a camera exists, the folder can be made and the file is there.
		if ((mSip != null) && (VideoCaptureDeviceInfoAndroid.bHaveCamera)&& RtcConst.createFolder(path)) {
			mSip.takeRemotePicture(path);
			if (RtcConst.IsFileExist(path)) {
				Utils.PrintLog(1, "RtcCall", "takeRemotePicture success:" + path);
				return 0;
			}
		}
		return -1;
	}
	@Override
	public int fillSend(int nFill){
		if ((mSip != null)){
			return mSip.fillSend(nFill);
		}
		return -1;
	}
	
	@Override
	public int setCameraAngle(int nAIndex){
		if ((mSip != null)&& (VideoCaptureDeviceInfoAndroid.bHaveCamera)){
			return mSip.setCameraAngle(nAIndex);
		}
		return -1;
	}
	@Override
	public void setCamera(int cameraIndex) {
		if ((mSip != null)&& (VideoCaptureDeviceInfoAndroid.bHaveCamera)){
			mSip.selectCamera(cameraIndex);
		}
	}

	@Override
	public void resetVideoViews() {
		if ((mSip != null) && (VideoCaptureDeviceInfoAndroid.bHaveCamera)){
			RtcMediaJava.resetCamera();
		}
	}
	
	@Override
	public long getCallDuration() {
		// With beginTime 1000 and endTime 61000 this gives 60000. While a call is up endTime is 0,
		// so the result is negative and is reported as 0.
		long ret = endTime -beginTime;
		if (ret < 0 || beginTime == 0) {
			ret = 0;
		}
		return ret;
	}

	class SipCall extends Call {
		public SipCall(int callID) {
			super(callID);
		}

		public SipCall(int accID, String remoteUri, String callInfo, int callType) {
			super(accID, remoteUri, callInfo, callType);
		}

		@Override
		protected int onRing() {
			if (mListener != null) {
				mListener.onConnecting();
			}
			return super.onRing();
		}

		@Override
		protected int onAccept() {
			if (mListener != null) {
				mListener.onConnected(); 
				// The start time is only set here when a listener is attached.
				beginTime = System.currentTimeMillis();
				Utils.PrintLog(5, "RtcCall", "void onAccept beginTime"+(beginTime));
			}
			return super.onAccept();
		}

		@Override
		protected int onClose() {
			// mSip is cleared first so that Connection methods called from the listener callbacks
			// become no-ops.
			mSip = null;
			if (mListener != null) {
				mListener.onDisconnected(RtcConst.kCallCode_Bye);
			}
			if (mEvt != null) {
				mEvt.onClose(RtcCall.this, 0);
				mEvt = null;
			}
			endTime = System.currentTimeMillis();
			Utils.PrintLog(5, "RtcCall","void disconnect() endTime"+(endTime)+" timedur:"+FormatTime(endTime-beginTime));
			return super.onClose();
		}

		@Override
		protected int onFail(int nStatus, String info) {
			if (nStatus == 1008) {
				// 从reason中的"cause="之后取出实际状态码
				try {
					JSONObject obj = new JSONObject(info);
					if (obj.optString("reason").contains("cause=")) {
						String reason = obj.getString("reason");
						// Takes everything after "cause=" as the status. Without "cause=", or with
						// text that is not numeric after it, the status stays 1008.
						String status = reason.substring(reason.indexOf("cause=") + "cause=".length(), reason.length());
						// A cause of 200 or 891 is reported as kCallCode_hasAccepted. Another
						// number, such as 486, becomes the status itself.
						if (status != null && status.equals("200") || status.equals("891")) {
							nStatus = RtcConst.kCallCode_hasAccepted;
						} else {
							nStatus = Integer.parseInt(status);
						}
					}

				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
				Utils.PrintLog(5, "RtcCall", "void onFail() nStatus"+(nStatus) + "   info:"+info);
			}
			mSip = null;
			if (mListener != null) {
				mListener.onDisconnected(nStatus);
			}
			if (mEvt != null) {
				mEvt.onClose(RtcCall.this, 0);
				mEvt = null;
			}
			endTime = System.currentTimeMillis();
			Utils.PrintLog(5, "RtcCall","void disconnect() endTime"+(endTime)+" timedur:"+FormatTime(endTime-beginTime));
			
			return super.onFail(nStatus, info);
		}

		@Override
		protected int onVideo() {
			if (mListener != null) {
				mListener.onVideo();
			}
			return super.onVideo();
		}

		@Override
		protected int onNetStatus(int msg, String info) {
			if (mListener != null) {
				mListener.onNetStatus(msg, info);
			}
			// Returns 1 without calling the base handler.
			return 1;
		}
	}
	/**
	 * Times in milliseconds since the epoch. 0 means the call has not started or has not ended.
	 */
	long beginTime= 0;
	long endTime=0;
}
