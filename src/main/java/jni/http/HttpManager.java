/*
 * Builds JSON request bodies for a real-time communication REST service and sends them through
 * RtcHttpClient, wrapping each reply in an HttpResult. The usual flow pairs a builder method with
 * a sender that posts its output to a URL rooted at RtcHttpClient.InApplicationID. Senders catch
 * RTCException and, where they parse the reply, JSONException, and turn them or an empty reply
 * into an error status and message. Some senders copy the reply's code and reason into the result,
 * while others store only the raw text. getServerAddress parses the server list and writes the
 * chosen SIP, REST and TURN addresses and credentials into static RtcConst fields, the only state
 * shared across calls.
 */
package jni.http;

import java.math.BigInteger;
import java.security.SecureRandom;

import jni.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;
import rtc.sdk.core.RtcRules;

/**
 * @classDescription: http协议
 */

public class HttpManager {
	/**
	 * User-facing messages placed in HttpResult by the senders below; several senders use inline
	 * literals instead, so the same failure can carry different text depending on the method.
	 */
	public static final String no_login_error = "网应用还没有用户登陆过异常";
	public static final String send_error = "网输入内容有误异常";
	public static final String http_error = "网络异常";
	public static final String sql_error = "网数据库操作异常异常";
	public static final String json_error = "网未获取到数据异常";
	public static final String receive_error = "接收内容错误";
	public static final String receive_null = "接收内容空";
	
	
	
	/**
	 * Status values a caller may find in HttpResult; besides these, several failure branches set
	 * -1 and parsed replies copy the server's own code, so callers must accept those too.
	 */
	public static final int HTTP_SUCCESS = 0; // 成功
	public static final int HTTP_SESSIONOUT = 100004;

	public static final int HTTP_RESULT = 10000; // 返回包体
	

	/**
	 * Local error codes in the 9000 range; of these, the methods in this class set only
	 * ERROR_HTTP_EXCEPTION and ERROR_RECEIVE_NULL.
	 */
	public static final int ERROR_NET_NOT_CONNECTEED = 9000; // 网络没连接异常
	public static final int ERROR_OTHER = 9001; // 其他错误
	public static final int ERROR_SEND_PARAM = 9002; // 网输入内容有误异常
	public static final int ERROR_HTTP_EXCEPTION = 9003; // 网络异常
	public static final int ERROR_SQL_EXCEPTION = 9005; // 网数据库操作异常异常
	public static final int ERROR_JSON_EXCEPTION = 9004; // 网未获取到数据异常
	public static final int ERROR_NO_LOGIN = 9006; // 网应用还没有用户登陆过异常
	public static final int ERROR_RECEIVE_NULL = 9007; // 返回包体为空

	/**
	 * Lazily created shared instance; the object holds only constant strings, so one instance
	 * serves every request.
	 */
	private static HttpManager instance = null;

	public static HttpManager getInstance() {

		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}
	
	private String LOGTAG = "HttpManager";
	
	
	/**
	 * Type names matched case-sensitively against the transPortType and serverType of each server
	 * entry in parser_serverAddrItemNew; a TURN entry is accepted only with transport type
	 * DEFAULT.
	 */
	private String TransPT_PROXYUDP = "UDP"; //UDP代理 SIPProxy
	private String TransPT_PROXYTCP = "TCP"; //TCP代理
	private String TransPT_PROXYTLS = "TLS"; //TLS代理
	
	private String TransPT_RESTHTTP = "HTTP"; //REST
	private String TransPT_RESTHTTPS = "HTTPS";
	
	private String TransPT_TURN = "DEFAULT";//TURN
	
	private String SerType_TURN = "TURN"; //TURN
	private String SerType_PROXY = "Proxy"; //Proxy
	private String SerType_REST = "REST"; //REST
	
	/**
	 * Path segment appended to RtcHttpClient.InApplicationID to form the token request URL.
	 */
	public static String CapabilityToken = "CapabilityToken"; //能力令牌信息
	
	public static String GroupVoiceCall = "GroupVoiceCall"; //创建群视音频
	
	/**
	 * Builds the token request body. The account ID is UEAPPID_Current, a hyphen and appaccId, so
	 * for appaccId 'alice' and a current app ID 'X' it becomes 'X-alice'; terminal serial and type
	 * come from RtcConst. On JSONException the partly filled object is still returned.
	 */
	public JSONObject CreateTokenJson(int authType,String appaccId,String grantedCapabiltyID,String callbackurl)
	{
		    JSONObject jsonObj = new JSONObject();
		    try 
		    {
		    	Utils.PrintLog(5, LOGTAG, "getCapabilityToken:"+appaccId);
				jsonObj.put("authType", authType);
				jsonObj.put("appAccountID",RtcConst.UEAPPID_Current+"-"+ appaccId);
				jsonObj.put("grantedCapabiltyID", grantedCapabiltyID);
				jsonObj.put("callbackURL", callbackurl);
				jsonObj.put("userTerminalSN", RtcConst.userTerminalSN);
				jsonObj.put("userTerminalType", RtcConst.UEType_Current);
				Utils.PrintLog(5, LOGTAG, "CreateTokenJson:"+jsonObj.toString());
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		    return jsonObj;
	}
	
     /**
      * Posts a body from CreateTokenJson using the overload that also takes appid and appkey.
      * Unlike the other senders it stores the parsed JSONObject, not the raw string, as the result
      * object, and copies the reply's code and reason into status and message.
      */
     public HttpResult getCapabilityToken(JSONObject jsonObj,String appid,String appkey){
		
		HttpResult httpresult = new HttpResult();
		
		String url = RtcHttpClient.InApplicationID+"/"+CapabilityToken;
		
		String json_result = null;
		try{
			RtcHttpClient rtcrestapi = new RtcHttpClient();
			
			json_result = rtcrestapi.RestHttpPost(url,jsonObj.toString(),appid,appkey);
			Utils.PrintLog(5, LOGTAG, "RestHttpPost:json_result:"+json_result);
			if(json_result!=null&&!json_result.equals(""))
			{
				// The object is stored before code and reason are read, so a reply lacking either
				// still leaves the parsed JSON in the result while the JSONException branch sets
				// status -1.
				JSONObject json = new JSONObject(json_result);
				httpresult.setObject(json);
				int errorcode = json.getInt("code");
				String errormsg = json.getString("reason");
				httpresult.setErrorMsg(errormsg);
				httpresult.setStatus(errorcode);
			}
			else
			{
				httpresult.setErrorMsg(HttpManager.receive_null);
				httpresult.setStatus(HttpManager.ERROR_RECEIVE_NULL);
			}
		}
		catch (RTCException e) {
			Utils.PrintLog(5, LOGTAG, "RTCException:");
			e.printStackTrace();
			// Both failure branches use -1 rather than a 9000-range code; only the message text
			// tells them apart.
			httpresult.setStatus(-1);
			httpresult.setErrorMsg(HttpManager.http_error);
		} catch (JSONException e) {
			Utils.PrintLog(5, LOGTAG, "JSONException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg(HttpManager.json_error);
		}
		
		return httpresult;
		
	}

    /**
     * 创建组呼话单
     * @return
     */
	public JSONObject createGroupCallJson(JSONObject jsonObj,String gvccreater)
	{
		// Completes a group call request in place: the caller's jsonObj must already hold
		// gvcinviteeList as a comma-separated string of app user names, which is replaced by an
		// array of account objects. The same object is returned, so the caller's reference and the
		// result are one object.
		Utils.PrintLog(5, LOGTAG, "createGroupVoiceCallJson() list:"+gvccreater);
		try {
			jsonObj.put("gvccreator",gvccreater);
			jsonObj.put("gvccreatorTerminalType",RtcConst.UEType_Current);  
			// The member limit is sent as the string '16', while the attending policy is sent as a
			// number.
			jsonObj.put("gvcmaxmember", "16");
			jsonObj.put("gvcattendingPolicy", 1);  
			// A fresh unpredictable password for each group call; no member needs to know it.
			jsonObj.put("gvcpassword", new BigInteger(130, new SecureRandom()).toString(32));  
			// Callback URL and method are fixed values, not taken from the arguments.
			jsonObj.put("gvccreatorCalbackURL", "http://www.baidu.com");  
			jsonObj.put("gvccreatorCalbackMethod", "Post");
			
			// Index 0 holds the creator, whose ID is the creator name, RtcConst.char_key and the
			// terminal type; invitees follow from index 1.
			JSONArray jsonArr = new JSONArray();//邀请成员
			JSONObject creator = new JSONObject();
			creator.put("appAccountID", gvccreater+RtcConst.char_key+RtcConst.UEType_Current);
			jsonArr.put(0, creator);

			// getString throws JSONException when gvcinviteeList is absent; the catch then returns
			// the object with creator fields set but without a member array.
			String invitees =jsonObj.getString("gvcinviteeList");
			jsonObj.remove("gvcinviteeList");
			// Example: 'bob,carol' yields the array [creator, bob's account, carol's account] at
			// indexes 0, 1 and 2. An empty string splits into one empty name, which still produces
			// one invitee entry.
			String [] els = invitees.split(",");
			
			if (els != null) {
				for (int i = 0; i < els.length; i++) {
					JSONObject invitee = new JSONObject();
		            // Each invitee ID is UEAPPID_Current, a hyphen and the name mapped by
		            // RtcRules.userApp2Rtc for RtcHttpClient.APPLICATIONID.
		            invitee.put("appAccountID", RtcConst.UEAPPID_Current+"-"+RtcRules.userApp2Rtc(els[i], RtcHttpClient.APPLICATIONID));
		            jsonArr.put(i+1, invitee);
				}
			}
			jsonObj.put("gvcinviteeList", jsonArr);
			Utils.PrintLog(5, LOGTAG, "createGroupVoiceCallJson:"+jsonObj.toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	/**
	 * Posts a createGroupCallJson body to InApplicationID/AppAccountID/{username}/GroupCall. The
	 * raw reply is stored without parsing and on success the status is left as HttpResult sets it,
	 * so the caller reads code and reason from the string itself.
	 */
	public HttpResult GroupVoiceCall(String username,JSONObject jsonObj){
		
		HttpResult httpresult = new HttpResult();
		
		String url = RtcHttpClient.InApplicationID+"/";
		
		url = url+"AppAccountID/";
		
		url = url+username+"/GroupCall";
		
		Utils.PrintLog(1, LOGTAG, "GroupVoiceCall url:"+url);
		
		String json_result = null;
		try{
			RtcHttpClient rtcrestapi = new RtcHttpClient();
			json_result = rtcrestapi.RestHttpPost(url,jsonObj.toString());
			
			Utils.PrintLog(5, LOGTAG, "RestHttpPost:json_result:"+json_result);
			
			// The reply is stored before the emptiness check, so an empty reply leaves null or an
			// empty string as the object alongside ERROR_RECEIVE_NULL.
			httpresult.setObject(json_result);
			if(json_result==null||json_result.equals(""))
			{
				httpresult.setErrorMsg("返回包体为空");
				httpresult.setStatus(HttpManager.ERROR_RECEIVE_NULL);
			}
		}
		catch (RTCException e) {
			Utils.PrintLog(5, LOGTAG, "RTCException:");
			e.printStackTrace();
			httpresult.setStatus(HttpManager.ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg(HttpManager.http_error);
		}
		return httpresult;
	}
	
	
	/*
	 * 
	 * 获取组成员列表GetMemberList
	 * 
	 */
	
	public HttpResult getGroupMemberList(String username,String grpid) 
	{
		// Queries the member list with a GET to .../CallID/{grpid}/MemberManagement/GetMemberlist.
		// The raw reply is stored first and then parsed for code and reason, so after a parse
		// failure the object still holds the text while status is -1.
		Utils.PrintLog(5, LOGTAG, "getGroupMemeberList:"+grpid);
		HttpResult httpresult = new HttpResult();
		try 
		{
			String url = RtcHttpClient.InApplicationID+"/";
			
			url = url+"AppAccountID/";
			
			url = url+username+"/CallID/"+grpid+"/MemberManagement/GetMemberlist";
			
			RtcHttpClient rtcrestapi = new RtcHttpClient();
			//获取到list字符串
			String json_result = rtcrestapi.RestHttpGet(url,false);
			
			Utils.PrintLog(5, LOGTAG, "getGroupMemeberList:json_result:"+json_result);
			
			if(json_result!=null&&!json_result.equals(""))
			{
				httpresult.setObject(json_result);
				JSONObject json = new JSONObject(json_result);
				int errorcode = json.getInt("code");
				String errormsg = json.getString("reason");
				httpresult.setErrorMsg(errormsg);
				httpresult.setStatus(errorcode);
			}
			else
			{
				httpresult.setErrorMsg("接收为空");
				httpresult.setStatus(HttpManager.ERROR_RECEIVE_NULL);
			}
		}
		catch (RTCException e) {
			Utils.PrintLog(5, LOGTAG, "RTCException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg("http error");
		} catch (JSONException e) {
			Utils.PrintLog(5, LOGTAG, "JSONException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg(" json error");
		}
		return httpresult;
	}
	
	/*
	 * 
	 * 创建邀请成员/踢人json
	 * 
	 */
	public JSONObject createMembermanagementJson(int action, String remoteruri) {
		// Builds the invite or kick body from a comma-separated list of app user names, one
		// account object each, in order. The action picks the key: invite uses invitedmemberlist
		// and kick uses kickedMemberList; any other value returns an empty object with no list.
		Utils.PrintLog(5, LOGTAG, "createMembermanagementJson()");
		JSONObject jsonObj = new JSONObject();
		try {
			// Example: 'bob,carol' gives two entries at indexes 0 and 1, each ID formed as
			// UEAPPID_Current, a hyphen and the userApp2Rtc name.
			String[] els = remoteruri.split(",");
			JSONArray jsonArr = new JSONArray();
			for (int i = 0; i < els.length; i++) 
			{
			    JSONObject member = new JSONObject();
			    
				member.put("appAccountID",RtcConst.UEAPPID_Current+"-"+RtcRules.userApp2Rtc(els[i], RtcHttpClient.APPLICATIONID));
				// When the app user name is the group creator's, the ID is replaced by gCreater so
				// that the server sees the creator under the same ID it was registered with.
				if (RtcRules.userRtc2App_new(RtcConst.gCreater, RtcHttpClient.APPLICATIONID)
						 .equals(RtcRules.userRtc2App_new(member.getString("appAccountID"), RtcHttpClient.APPLICATIONID)))
			    
			    {
			      member.remove("appAccountID");
			      member.put("appAccountID", RtcConst.gCreater);
			    }
				jsonArr.put(i, member);
			}
			// 259: 邀请成员, 260: 踢人
			if (action == RtcConst.groupcall_opt_invitedmemberlist) {
				jsonObj.put("invitedmemberlist", jsonArr);
			} else if (action == RtcConst.groupcall_opt_kickedmemberlist) {
				jsonObj.put("kickedMemberList", jsonArr);
			}
			Utils.PrintLog(5, LOGTAG, "createMembermanagementJson:"+jsonObj.toString());
			
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/*
	 * 
	 * 邀请成员加入组呼
	 * 
	 */
	
	public HttpResult InvitedMembermanagement(String username,String grpid,JSONObject jsonObj){
		
		// Posts the invite body to .../MemberManagement/InviteMember. Only the raw reply is
		// stored; on success status and message are not set here, so callers read the server code
		// from the string.
		Utils.PrintLog(5, LOGTAG, "InvitedMembermanagement");
		
		HttpResult httpresult = new HttpResult();
		
		String url = RtcHttpClient.InApplicationID+"/";
		
		url = url+"AppAccountID/";
		
		url = url+username+"/CallID/"+grpid+"/MemberManagement/InviteMember";
		
		String json_result = null;
		try{
			RtcHttpClient rtcrestapi = new RtcHttpClient();
			
			json_result = rtcrestapi.RestHttpPost(url,jsonObj.toString());
			
			Utils.PrintLog(5, LOGTAG, "RestHttpPost:json_result:"+json_result);
			
			if(json_result!=null&&!json_result.equals(""))
			{
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setErrorMsg(HttpManager.receive_null);
				httpresult.setStatus(HttpManager.ERROR_RECEIVE_NULL);
			}
		}
		catch (RTCException e) {
			Utils.PrintLog(5, LOGTAG, "RTCException:");
			e.printStackTrace();
			httpresult.setStatus(HttpManager.ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg(HttpManager.http_error);
		}
		return httpresult;
	}
	
	
	/*
	 * 
	 * 踢人接口
	 * 
	 */
	
	public HttpResult KickedMemberList(String username,String grpid,JSONObject jsonObj){
		
		// Posts the kick body to .../MemberManagement/Quit with the same handling as
		// InvitedMembermanagement, except that an empty reply carries the same text as http_error
		// rather than receive_null.
		Utils.PrintLog(5, LOGTAG, "KickedMemberList");
		
		HttpResult httpresult = new HttpResult();
		
		String url = RtcHttpClient.InApplicationID+"/";
		
		url = url+"AppAccountID/";
		
		url = url+username+"/CallID/"+grpid+"/MemberManagement/Quit";
		
		String json_result = null;
		try{
			RtcHttpClient rtcrestapi = new RtcHttpClient();
			json_result = rtcrestapi.RestHttpPost(url,jsonObj.toString());
			
			Utils.PrintLog(5, LOGTAG, "KickedMemberList:"+json_result);
			
			if(json_result!=null&&!json_result.equals(""))
			{
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setStatus(HttpManager.ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg("网络异常");
			}
		}
		catch (RTCException e) {
			Utils.PrintLog(5, LOGTAG, "RTCException:");
			e.printStackTrace();
			httpresult.setStatus(HttpManager.ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg(HttpManager.http_error);
		}
		return httpresult;
	}
	
	
	
	/*
	 * 
	 * 关闭组呼话单
	 * 
	 */
	
	public HttpResult CloseGroupVoiceCall(String username,String grpid){
		
		// Closes the group call with a DELETE to .../CallID/{grpid}/GroupCall and an empty body.
		// An empty reply sets ERROR_RECEIVE_NULL without a message, and a transport failure sets
		// -1 with http_error.
		Utils.PrintLog(5, LOGTAG, "CloseGroupVoiceCall");
		
		HttpResult httpresult = new HttpResult();
		
		String url = RtcHttpClient.InApplicationID+"/";
		
		url = url+"AppAccountID/";
		
		url = url+username+"/CallID/"+grpid+"/GroupCall";
		
		String json_result = null;
		try{
			RtcHttpClient rtcrestapi = new RtcHttpClient();
			json_result = rtcrestapi.RestHttpDelete(url,"");
			
			Utils.PrintLog(5, LOGTAG, "CloseGroupVoiceCall:"+json_result);
			
			if(json_result!=null&&!json_result.equals(""))
			{
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setStatus(HttpManager.ERROR_RECEIVE_NULL);
			}
		}
		catch (RTCException e) {
			Utils.PrintLog(5, LOGTAG, "RTCException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg(HttpManager.http_error);
		}
		return httpresult;
	}
	
	
	/*
	 * 
	 * 音频管控
	 * 
	 */
	public HttpResult GrpStreamManagement(String username,String grpid,String param){
		
		// param must be a JSON array string whose elements each have a member field holding an app
		// user name. Each name becomes UEAPPID_Current, a hyphen and its userApp2Rtc form, or
		// gCreater when it maps to the creator. Example: '[{"member":"bob","op":1}]' becomes
		// memberOperationList holding bob's account ID, with op kept.
		JSONObject jsonObj = new JSONObject();
		try {
			
			JSONArray memArr = new JSONArray(param);
			for(int i=0;i< memArr.length();i++){
				
				JSONObject itemObject = memArr.getJSONObject(i);
				
				String mem = itemObject.getString("member");
				
				mem = RtcConst.UEAPPID_Current+"-"+RtcRules.userApp2Rtc(mem, RtcHttpClient.APPLICATIONID);
				
				if(RtcRules.userRtc2App_new(RtcConst.gCreater, RtcHttpClient.APPLICATIONID)
						.equals(RtcRules.userRtc2App_new(mem, RtcHttpClient.APPLICATIONID))){
					mem = RtcConst.gCreater;
				}
				
				itemObject.remove("member");
				itemObject.put("member", mem);
			}
			
			jsonObj.put("memberOperationList", memArr);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		HttpResult httpresult = new HttpResult();
		
		String url = RtcHttpClient.InApplicationID+"/";
		
		url = url+"AppAccountID/";
		
		// URL is InApplicationID/AppAccountID/{username}/CallID/{grpid}/AVStreamManagement; the
		// raw reply is stored as in the member management calls.
		url = url+username+"/CallID/"+grpid+"/AVStreamManagement";
		
		Utils.PrintLog(1, LOGTAG, "GroupVoiceCall url:"+url);
		
		String json_result = null;
		try{
			RtcHttpClient rtcrestapi = new RtcHttpClient();
			json_result = rtcrestapi.RestHttpPost(url,jsonObj.toString());
			
			Utils.PrintLog(5, LOGTAG, "RestHttpPost:json_result:"+json_result);
			
			if(json_result!=null&&!json_result.equals(""))
			{
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setStatus(HttpManager.ERROR_RECEIVE_NULL);
			}
		}
		catch (RTCException e) {
			Utils.PrintLog(5, LOGTAG, "RTCException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg(HttpManager.http_error);
		}
		return httpresult;
	}
	
	/*
	 * 
	 * 用户状态查询
	 * 
	 */
	
	public JSONObject CreateQueryUserStatus(String useid,int Flag){
		// useid is passed through unchanged as appAccountidListStr, and Flag as a number.
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("appAccountidListStr", useid);
			jsonobj.put("flag",Flag);
			Utils.PrintLog(5, LOGTAG, "CreateQueryUserStatus:"+jsonobj.toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	
	/**
	 * Posts a CreateQueryUserStatus body to InApplicationID/UserStatus. The raw reply is stored,
	 * then its code and reason become status and message; an empty reply gets ERROR_RECEIVE_NULL
	 * with the http_error text.
	 */
	public HttpResult QueryUserStatus(JSONObject jsonObj){
		HttpResult httpresult = new HttpResult();
		
		String url = RtcHttpClient.InApplicationID+"/" + "UserStatus";
		
		Utils.PrintLog(5, LOGTAG, "QueryUserStatus url:"+url);
		
		String json_result = null;
		try{
			RtcHttpClient rtcrestapi = new RtcHttpClient();
			
			json_result = rtcrestapi.RestHttpPost(url,jsonObj.toString());
			
			Utils.PrintLog(5, LOGTAG, "RestHttpPost:json_result:"+json_result);
			
			if(json_result!=null&&!json_result.equals(""))
			{
				httpresult.setObject(json_result);
				
				JSONObject json = new JSONObject(json_result);
				int errorcode = json.getInt("code");
				String errormsg = json.getString("reason");
				httpresult.setErrorMsg(errormsg);
				httpresult.setStatus(errorcode);
				
			}
			else
			{
				httpresult.setStatus(HttpManager.ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg(HttpManager.http_error);
			}
		}
		catch (RTCException e) {
			Utils.PrintLog(5, LOGTAG, "RTCException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg(HttpManager.http_error);
		} catch (JSONException e) {
			Utils.PrintLog(5, LOGTAG, "JSONException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg(HttpManager.json_error);
		}
		
		return httpresult;
		
	}
	
	
	/*
	 * 
	 * 获取服务器地址
	 * 
	 */
	
	public HttpResult getServerAddress() 
	{
		
		// Fetches the server list from InApplicationID/ServerAddress and, when the reply code is
		// '0', records addresses in RtcConst. On that path status and message are not set; only
		// the raw reply is stored. A JSONException is printed only, so the result keeps what was
		// set before it, including the stored reply.
		Utils.PrintLog(5, LOGTAG, "getServerAddress");
		HttpResult httpresult = new HttpResult();
		try 
		{
			// True sends the request to getServerAddr() rather than the REST root; the member-list
			// query passes false.
			boolean useServerAddr = true;
			
			String url = RtcHttpClient.InApplicationID+"/ServerAddress";
			
			RtcHttpClient rtcrestapi = new RtcHttpClient();
			
			String json_result = rtcrestapi.RestHttpGet(url,useServerAddr);
			
			Utils.PrintLog(5, LOGTAG, "getServerAddress:"+json_result);
			
			String code;
			if(json_result!=null&&!json_result.equals(""))
			{
				httpresult.setObject(json_result);
				JSONObject jsonrsp = new JSONObject(json_result);
				
				// code is compared as a string with '0'; any other code stores the reply but
				// changes no address. Reading reason throws when that field is absent, which
				// abandons the whole update.
				code = jsonrsp.getString("code");
				jsonrsp.getString("reason");
				
				Utils.PrintLog(5, LOGTAG, "getServerAddress: code:"+code);
				if(code != null && code.equals("0"))
				{
					Utils.PrintLog(5, LOGTAG, "getServerAddress: code!=null && code.equals(0)");
					
					JSONArray jsonarr = jsonrsp.getJSONArray("serverInfolist");
					// Each entry names its service in serverType, or in type when serverType is
					// missing; entries lacking transPortType are skipped. A later entry of the
					// same kind replaces the array written by an earlier one.
					for(int i=0;i<jsonarr.length();i++){
						JSONObject jsonitem = jsonarr.getJSONObject(i);
						
						String servertype = "";
						if(jsonitem.has("serverType")){	
							servertype = jsonitem.getString("serverType");
						}
						else {
							servertype = jsonitem.getString("type");
						}
						
						// An empty serverConfig makes the TURN branch keep the existing ICE user
						// and password.
						String serverConfig = "";
						if(jsonitem.has("serverConfig")){	
							serverConfig = jsonitem.getString("serverConfig");
						}
						
						if(jsonitem.has("transPortType")){	
							
							String TransPortType = jsonitem.getString("transPortType");

							parser_serverAddrItemNew(serverConfig, servertype, TransPortType, jsonitem);
						}
					}
					
					// TransType holds the value set by the last proxy entry parsed, or its earlier
					// value when none came. The first address of that transport's list becomes
					// SvrAddr, else the RtcConst fallback for it. Example: UDP then TLS proxy
					// entries leave TransType 2, so SvrAddr is SvrAddr_TLS[0]. These arrays are
					// never cleared here, so a list from an earlier call still counts.
					if(  RtcConst.TransType == 0 ){//UDP
						if( RtcConst.SvrAddr_UDP != null ){
							RtcConst.SvrAddr = RtcConst.SvrAddr_UDP[0];
						}
						else{
							RtcConst.SvrAddr = RtcConst.SvrAddr_sip_tcpudp;
						}
					}
					else if( RtcConst.TransType == 1 ){//TCP
						if( RtcConst.SvrAddr_TCP != null ){
							RtcConst.SvrAddr = RtcConst.SvrAddr_TCP[0];
						}
						else{
							RtcConst.SvrAddr = RtcConst.SvrAddr_sip_tcpudp;
						}
					}
					else if( RtcConst.TransType == 2 ){//TLS
						if( RtcConst.SvrAddr_TLS != null ){
							RtcConst.SvrAddr = RtcConst.SvrAddr_TLS[0];
						}
						else{
							RtcConst.SvrAddr = RtcConst.SvrAddr_sip_tls;
						}
					}
					
					Utils.PrintLog(5, LOGTAG, "RtcConst.SvrAddr:"+RtcConst.SvrAddr
							+"TransType:"+RtcConst.TransType);
					
					// REST and TURN also take the first address of their lists and keep their
					// previous value when no list exists.
					if( RtcConst.SvrAddr_REST != null ){
						RtcConst.SvrAddr_rest = RtcConst.SvrAddr_REST[0];
					}
					
					if ( RtcConst.SvrAddr_TURN != null ){
						RtcConst.SvrAddr_turn = RtcConst.SvrAddr_TURN[0];
					}
					
					Utils.PrintLog(5, LOGTAG, "SvrAddr_type(default:0=udp 1=tcp 2=tls):" + RtcConst.TransType);
					Utils.PrintLog(5, LOGTAG, "SvrAddr:" + RtcConst.SvrAddr);
					Utils.PrintLog(5, LOGTAG, "SvrAddr_rest:" + RtcConst.SvrAddr_rest);
					Utils.PrintLog(5, LOGTAG, "SvrAddr_turn:" + RtcConst.SvrAddr_turn);
				}
			}
			else
			{
				httpresult.setErrorMsg("接收为空");
				httpresult.setStatus(HttpManager.ERROR_RECEIVE_NULL);
			}
		} 
		catch (RTCException e) {
			Utils.PrintLog(5, LOGTAG, "RTCException:");
			e.printStackTrace();
			httpresult.setStatus(HttpManager.ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("http error");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpresult;
	}
	
	/**
	 * Writes one server entry into RtcConst by service and transport type. Each matched branch
	 * replaces the whole array for that kind with the entry's address list in order, and proxy
	 * branches also set TransType, so the last proxy entry decides the transport. An unmatched
	 * pair is only logged; a missing address array throws before anything changes.
	 */
	private void parser_serverAddrItemNew(String serverConfig, String Servertype,
			String TransPortType, JSONObject jsonitem) {
		
		Utils.PrintLog(5, LOGTAG, "parser_serverAddrItem Servertype:"+Servertype+
				"TransPortType:"+TransPortType+" jsonitem:" + jsonitem.toString());
		try {
			
			JSONArray TransPortArr = jsonitem.getJSONArray("address");
			
			String address = "";
						
			if(Servertype.equals(SerType_TURN)  &&  TransPortType.equals(TransPT_TURN)){
				
				Utils.PrintLog(5,  LOGTAG, "parser_serverAddrItem SerType_TURN");

				// serverConfig 格式: 用户名~密码
				if(serverConfig!=null && !serverConfig.equals(""))
				{
					
					// Splits at the first '~': for 'user~pw' len is 4, giving 'user' and 'pw'; any
					// further '~' stays in the password.
					int len = serverConfig.indexOf('~');
					String username = serverConfig.substring(0, len);
					String userpwd = serverConfig.substring(len+1,serverConfig.length());
					
					RtcConst.SvrAddr_iceuser = username;
					RtcConst.SvrAddr_icepwd = userpwd;
				}
				
				RtcConst.SvrAddr_TURN = new String[TransPortArr.length()];
				for(int k=0;k<TransPortArr.length();k++){
					RtcConst.SvrAddr_TURN[k] = TransPortArr.getString(k);
					
					Utils.PrintLog(5, LOGTAG, "parser_serverAddrItemNew SvrAddr_TURN[" + k + "] is: " + RtcConst.SvrAddr_TURN[k]);
				}
			
			}
			else if(Servertype.equals(SerType_REST)  && (  TransPortType.equals(TransPT_RESTHTTP)
											|| TransPortType.equals(TransPT_RESTHTTPS))   ){

				RtcConst.SvrAddr_REST = new String[TransPortArr.length()];
				for(int k=0;k<TransPortArr.length();k++){
					address = TransPortArr.getString(k);
					if(!address.endsWith("443") && !address.startsWith("http://")){
						RtcConst.SvrAddr_REST[k] = "http://" + address;
					}
					else if(address.endsWith("443") && !address.startsWith("https://")){
						RtcConst.SvrAddr_REST[k] = "https://" + address;
					}
					else
					{
						RtcConst.SvrAddr_REST[k] = address;
					}
					
					Utils.PrintLog(5, LOGTAG, "parser_serverAddrItemNew SvrAddr_REST[" + k + "] is: " + RtcConst.SvrAddr_REST[k]);
				}
				
			}
			else if(Servertype.equals(SerType_PROXY)  && TransPortType.equals(TransPT_PROXYTLS)) {
				
				// TLS maps to TransType 2, TCP to 1 and UDP to 0, the values getServerAddress uses
				// to choose SvrAddr.
				RtcConst.TransType = 2;
				
				RtcConst.SvrAddr_TLS = new String[TransPortArr.length()];
				for(int k=0;k<TransPortArr.length();k++){
					RtcConst.SvrAddr_TLS[k] = TransPortArr.getString(k);
					Utils.PrintLog(5, LOGTAG, "parser_serverAddrItemNew SvrAddr_TLS[" + k + "] is: " + RtcConst.SvrAddr_TLS[k]);
				}
			}
			else if(Servertype.equals(SerType_PROXY)  && TransPortType.equals(TransPT_PROXYTCP)) {
				
				RtcConst.TransType = 1;

				RtcConst.SvrAddr_TCP = new String[TransPortArr.length()];
				for(int k=0;k<TransPortArr.length();k++){
					RtcConst.SvrAddr_TCP[k] = TransPortArr.getString(k);
					Utils.PrintLog(5, LOGTAG, "parser_serverAddrItemNew SvrAddr_TCP[" + k + "] is: " + RtcConst.SvrAddr_TCP[k]);
				}
			}
			else if(Servertype.equals(SerType_PROXY)  && TransPortType.equals(TransPT_PROXYUDP)) 
			{
				
				RtcConst.TransType = 0;
				
				RtcConst.SvrAddr_UDP = new String[TransPortArr.length()];
				for(int k=0;k<TransPortArr.length();k++){
					 
					RtcConst.SvrAddr_UDP[k] = TransPortArr.getString(k);
					Utils.PrintLog(5, LOGTAG, "parser_serverAddrItemNew SvrAddr_UDP[" + k + "] is: " + RtcConst.SvrAddr_UDP[k]);
				}
				
			}
			else
			{
				Utils.PrintLog(5, LOGTAG, "parser_serverAddrItemNew SvrAddr unknown message");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
