/*
 * Holds the SDK's shared configuration as public static fields, many of them mutable, so callers
 * can set server addresses, transport, device type and log settings before other SDK code reads
 * them. It also holds constant keys and codes for account, call and group messages. Five switch
 * lookups turn group operation, member status, group type, stream operation and call result codes
 * into readable labels. The rest works on external storage: it checks the mount state, creates a
 * log file's parent folder, and deletes log files whose yyyyMMdd name prefix is older than
 * DELLOG_DAYAGO days, with getDayAgoDate building that cutoff.
 */
package rtc.sdk.common;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jni.util.PropertiesUtil;
import jni.util.Utils;

/**
 * Every member is static, so a value set here is shared by all code in the process that reads it.
 */
public class RtcConst {

	public static final String ServiceName = "rtc.sdk.service";
	public static final String SvrDomain = "voip.example";
	public static boolean bNewVersion = true; //默认是新版本
	public static boolean bEnableDebug=true; //控制是否打log开关
	public static boolean bAddressCfg=true; // 配置地址开关

//项目相关开关，控制地址的获取
	public static String[] SvrAddr_TCP = null;
	public static String[] SvrAddr_UDP = null;
	public static String[] SvrAddr_TLS = null;
	/**
	 * Optional server lists that stay null until set; SdkSettings reads only the first element of
	 * this one, and only when bNewVersion is true and the array is non-null, otherwise it falls
	 * back to SvrAddr_turn.
	 */
	public static String[] SvrAddr_TURN = null;
	public static String[] SvrAddr_REST = null;
	public static String getServerDomain ="";
	//日志相关
	public static String logDefaultFolder = "rtcsdk";
	/**
	 * delLog opens this path with new File exactly as given, with no external storage root
	 * prepended.
	 */
	public static String LogSaveFolder = logDefaultFolder;
	/**
	 * Age cutoff in days for delLog: with 1, a file is deleted only when its date prefix sorts
	 * before yesterday's yyyyMMdd stamp, so yesterday's and today's logs stay.
	 */
	public static int DELLOG_DAYAGO = 1; //天前的删除日志
	public static int NetMaxLoginCount=3;

	
	/**
	 * Read once, when the class is first loaded, from the properties helper with "~" as the
	 * fallback; later property changes do not reach this final field.
	 */
	public static final String char_key = PropertiesUtil.getInstance().getValue("CHAR_KEY", "~");
	public static String SvrAddr= "203.0.113.10:5095";
	public static String SvrAddr_sip_tls = "203.0.113.11:5086";
	public static String SvrAddr_sip_tcpudp = "203.0.113.10:5095";
	public static String SvrAddr_turn = "203.0.113.12:3478";
	public static String SvrAddr_rest = "http://203.0.113.13:8090";
	public static String SvrAddr_iceuser = "iceuser";
	public static String SvrAddr_icepwd = "ICE_PASSWORD";
	/**
	 * Appended as the last bracketed part of the ua.agent string built in SdkSettings.
	 */
	public static final String sdkVersion = "1.2.2";
	
	public static String VideoResolution ="";
	/**
	 * Sent unchanged as ua.trans by SdkSettings.getEnvSetting.
	 */
	public static int TransType = 1; //传输方式：udp =1，tcp = 2，tls =4 
	
	//用户场景相关 
	
	public static String UEAPPID_Self = "10";
	public static String UEAPPID_Tianyi ="11";
	public static String UEAPPID_SinaWeiBo = "12";
	public static String UEAPPID_QQ = "13";
	public static String UEAPPID_Current =UEAPPID_Self;
	//用户设备信息
	public static String userTerminalSN = "";
	  	
	public static String UEType_Any ="Any";
	public static String UEType_TV ="TV";
	public static String UEType_Phone ="Phone";
	public static String UEType_PC ="PC";
	public static String UEType_Browser ="Browser";
	public static String UEType_Pad ="Pad";
	public static String UEType_Other ="Other";
	/**
	 * Placed first in the ua.agent string, followed by userTerminalSN and sdkVersion, each wrapped
	 * in angle brackets.
	 */
	public static String UEType_Current =UEType_Phone;

	
	//开启ICE
	public static boolean OpenIce = true;
			
	//选择渲染方式：false 则选择布局渲染方式；true：选择GLsurface渲染方式。
	public static boolean isGLRender = true;
	/* 是否支持wap网络事件通知的消息 */
	public static boolean bWapNetSupport = true;

	public static String gCreater= "";
	public static boolean bCreater = false;
	
	//呼叫类型
	public static int CallType_Audio = 1;
	public static int CallType_Video = 2;
	/**
	 * Equals CallType_Audio plus CallType_Video (1 + 2).
	 */
	public static int CallType_A_V   = 3;
	public static int CallType_A_V_M = 7;
	public static int CallType_A_V_L = 17;
	
	public static int CallDir_Outgoing = 1;
	public static int CallDir_Incoming = 2;
	
	public static int ErrParameters=-1000;

//////////////////////////////////////////////////////////
	// sip service bcast msg	
	public static final int NoNetwork = -1001;
	/**
	 * Broadcast event codes are negative, so they cannot collide with the positive call result and
	 * group codes in this class.
	 */
	public static final int ChangeNetwork = -1002;
	public static final int PoorNetwork = -1003;
	public static final int ReLoginNetwork = -1004;
	public static final int DeviceEvt_KickedOff = -1500;
	public static final int DeviceEvt_MultiLogin = -1501;
	public static final int CPUThresholdMax = 450;
////////////////////////////////////////////////
	
	//sdk 群组开关
	
	 public static final String kGrpID = "grpid"	;		
	 public static final String kGrpMemberList ="memberOperationList"; //群成员列表		
	 public static final String kGrpMemArray = "memberInfoList"	; // Map 列表			
	 public static final String kGrpMember = "member"		;							
	 /**
	  * Values 1 to 5 are the only member states getMemberStatus names; any other value gets its
	  * unknown label.
	  */
	 public static final int grpmem_status_prepare =1	;		//  准备状态（主席正在振铃）				
	 public static final int grpmem_status_joined	=2;		//已加入					
	 public static final int grpmem_status_unjoin  =3;		//未加入或已退出						
	 public static final int grpmem_status_delete	=4;	//被删除出						

	 public static final int grpmem_status_ringing = 5;		//振铃状态（成员振铃）								
														
	 public static final String kGrpMemStatus = "memberStatus"; // value 只能是grpmem_status_prepare	 等									
	 public static final String kGrpStreamState = "kgrpstreamstate" ;	//	状态 认值为“0”，表示禁言，“1”表示正常状态；								
    
	 public static final String kGrpType = "grptype"	;	//		<grptype>0</grptype>  //详见群组类型定义							
	 /**
	  * Audio group types use 0 to 9 and video types 20 to 29, each video value being its audio
	  * counterpart plus 20 (0 to 20, 1 to 21, 2 to 22, 9 to 29).
	  */
	 public static final int grouptype_multigrpchatA	=0		;		//语音群聊						
	 public static final int grouptype_multigrpspeakA	=1		;		//语音对讲						
	 public static final int grouptype_multitwoA	=2		;			//两方语音							
		
	 public static final int grouptype_microliveA	=9		;		//话音直播							
	 public static final int grouptype_multigrpchatAV	=20		;	//视频群聊							
	 public static final int grouptype_multigrpspeakAV	=21		;		//视频对讲						
	 public static final int grouptype_multitwoAV	=22		;		//	两方视频							
	 public static final int grouptype_microliveAV	=29	;		// 视频直播						
			
	 public static final String kGrpname = "kgrpname";			
								        	
			
	 public static final String kGrpInviter = "grpinviter"	;			         
	 public static final String kGrpReplacer = "replacerMember"	;
						
	//sdk 群操作方式
	
	 public static final String kGrpDownOpType = "downStreamOperationType"; //下行干预
	 public static final String kGrpUpOpType = "upStreamOperationType"; // 主席操作协议，
	
	//  操作类型     如下行为操作类型定义。 参加会议时无
	 public static final int groupcall_opt_create	=257	;		//创建群						
	 public static final int groupcall_opt_getmemberlist	=258;		//请求群成员列表信息						
	 public static final int groupcall_opt_invitedmemberlist	=259;//邀请成员列表信息							
	 public static final int groupcall_opt_kickedmemberlist	= 260;//踢出成员列表信息								
	 public static final int groupcall_opt_strm	=261	;		//	禁言/开语音（状态类）							
	 public static final int groupcall_opt_close    =262	;		//关闭会议							
								
		 public static final String kGrpMembers = "grpmembers"	;							
	
	 public static final String kFlag = "flag"	;
	 
	 public static final String kGrpKickedMembers = "kickedMemberList"	;								
								
	 public static final String kinvitedmemberlist = "invitedmemberlist"	;		

	//登录注册
	public static final String kAccName = "acc.name"; //帐号
	public static final String kAccPwd = "acc.pwd";	//密码
	
	/**
	 * These account, reg, ka, se and rtp key strings are the same ones
	 * SdkSettings.defaultDeviceSetting writes as literals, so the two agree only if kept in step
	 * by hand.
	 */
	public static final String kAccDomain= "acc.domain"; 			
	public static final String kAccSvr = "acc.svr";		
	public static final String kAccUser= "acc.user";		
	public static final String kAccRealm = "acc.realm";//=*				
			
	public static final String kAccExpires = "reg.expires";//=3600								
	public static final String kAccRetry = "reg.retry";
	public static final String kAccDo = "reg.do";
	public static final String kAccType = "acc.type";
	
	// RTP相关	
	public static final String kAccRtpPort = "rtp.port";		
	public static final String kAccSrtp = "srtp.mode";		
	public static final String kAccAppID= "acc.appid";//当前账号对应的AppID	
	public static final String kAccUri= "acc.uri";	

	//保持激活
	
	public static final String kAccKaSec = "ka.sec";
	public static final String kAccKaText = "ka.text";	
	
	//SE定时器
	// se.type=1 局部刷新    要求被叫支持
	// se.type=2 全局刷新  要求主被叫全部支持
	//se.type=3 不刷新
	
	public static final String kAccSEType = "se.type";
	public static final String kAccSEMin = "se.min";	
	public static final String kAccSeCur = "se.cur";
	public static final String kDeviceName = "terminalModel"; //用户设备名
	public static final String kManufacturerName = "terminalBrand"; //用户设备品牌，例如，HUAWEI，ONDA
	public static final String kuserTerminalSN = "userTerminalSN"; //用户设备序列号，由用户设备提供

	// 呼叫
	public static final String krequestId = "requestId";
	public static final String kresponse = "response";
	public static final String kcallbackURL = "callbackURL";
	public static final String kcapabilityToken = "capabilityToken";
	public static final String kgrantedCapabiltyID = "grantedCapabiltyID";
	public static final String kuserTerminalType = "userTerminalType";
	public static final String kappAccountID = "appAccountID";
	public static final String kauthType = "authType";
	public static final String krtcaccountID = "rtcaccountID";
	public static final String kIdpID = "id";
	public static final String kcallId = "callId";
	public static final String kCallType = "t";
	public static final String kCallRemoteUri ="uri";
	public static final String kCallDir ="dir";
	public static final String kCallInfo ="ci";
	public static final String kcode = "code";
	
	/**
	 * Most codes here match SIP response status codes, for example 486, 603 and 408; 891 lies
	 * outside the SIP range.
	 */
	public static final int kCallCode_Bye = 200; //bye 原因的保留中间值		
	public static final int kCallCode_Cancel = 487; //cancel 原因的保留中间值			
	public static final int kCallCode_Busy = 486; //用户忙			
	public static final int kCallCode_Reject = 603; //用户拒绝			
	public static final int kCallCode_Fail = 480; //网络或者其它原因，提示用户网络不好，请确认重试			
	public static final int kCallCode_Timeout = 408; //超时			
	public static final int kCallCode_Forbidden = 403; //呼叫禁止		
	public static final int kCallCode_GlobalErr = 600; //全局错误		
	public static final int kCallCode_NotFound = 404;	
	public static final int kCallCode_hasAccepted = 891; //已接听但是其它设备接听	
	public static final int kCallCode_ServerErr = 500;	
	public static final int kCallCode_Network = 503;	
	public static final int kCallCode_RequestErr = 400;	
	
	public static final String kreason = "reason";
	public static final String kinvitedMode = "mode";
	
	public static final String kgvcterminal = "gvccreatorTerminalType";
	public static final String kgvccreatorCalbackMethod = "gvccreatorCalbackMethod";
	public static final String kgvccreatorCalbackURL = "gvccreatorCalbackURL";
	public static final String kgvccreator = "gvccreator";
	public static final String kgvctype = "gvctype";
	public static final String kgvcinvitedList = "gvcinviteeList";
	public static final String kgvcname = "gvcname";
	public static final String kgvcpassword = "gvcpassword";
	public static final String kgvcattendingPolicy = "gvcattendingPolicy";
	public static final String kgvcmaxmember = "gvcmaxmember";		
	public static final String kappAccountidListStr = "appAccountidListStr";	
	
	/**
	 * Maps only the six groupcall_opt codes 257 to 262 back to their constant names; any other id,
	 * including stream operation values 0 to 5, returns the default text.
	 */
	public static String getStringID(int id){		
		String msg="default unknownmessage"; 	

		switch(id){
		case groupcall_opt_close: msg="groupcall_opt_close";break;   
		case groupcall_opt_strm: msg="groupcall_opt_strm";break;   
		case groupcall_opt_kickedmemberlist: msg="groupcall_opt_kickedmemberlist";break;  	
		case groupcall_opt_invitedmemberlist: msg="groupcall_opt_invitedmemberlist";break;  
		case groupcall_opt_getmemberlist: msg="groupcall_opt_getmemberlist";break;  
		case groupcall_opt_create: msg="groupcall_opt_create";break;  

		}
		return msg;
	}
	
	public static String getMemberStatus(int status){
		String msg = "未知";
		switch(status){
		case grpmem_status_prepare:msg = "准备状态（主席正在振铃）";break;
		case grpmem_status_joined:msg = "已加入";break;
		case grpmem_status_unjoin:msg = "未加入或已退出";break;
		case grpmem_status_delete:msg = "被删除出";break;
		case grpmem_status_ringing:msg = "振铃状态（成员振铃）";break;
		}
		return msg;
	}
	
	/**
	 * Covers the eight grouptype values; gaps such as 3 to 8 or 23 fall through to the unknown
	 * label.
	 */
	public static String getGrpType(int type){
		String ret = "未知";
				
		switch(type){
		case grouptype_multigrpchatA: ret = "语音群聊"; break; 
		case grouptype_multigrpspeakA: ret = "语音对讲";	 break;
		case grouptype_multitwoA: ret = "两方语音"; break;
		
		case grouptype_microliveA: ret = "语音直播";	 break;	
		
		case grouptype_multigrpchatAV: ret = "视频群聊"; break;	

		case grouptype_multigrpspeakAV: ret = "视频对讲"; break;	
		case grouptype_multitwoAV: ret = "两方视频"; break;		

		case grouptype_microliveAV: ret = "视频直播";	 break;		
		}

		return ret;
	}
	
	/**
	 * Labels stream operation values 0 to 5 and keeps the number as a prefix, so 1 yields a label
	 * starting "1:"; these are separate from the 257 to 262 group operation codes.
	 */
	public static String getGrpOptType(int opttype){
		String ret = "未知";
	
		switch(opttype){
		
		case 0: ret = "0:禁言"; break;
		case 1: ret = "1:解除禁言，给麦"; break;
		case 2: ret = "2:关闭视频直播"; break;		
		case 3: ret = "3:打开视频直播"; break;		
		case 4: ret = "4:微直播（无语音，有视频）"; break;		
		case 5: ret = "5:微直播（有语音，无视频）"; break;
		}
		return ret;
	}


	
	/**
	 * The text always starts with the failure prefix and the code, and a code with a case appends
	 * its reason, so 486 yields the prefix with [486] followed by the busy text; codes without a
	 * case, such as 600, 891, 500 and 400, return the prefix alone.
	 */
	public static String getCallStatus(int code){
		String message="呼叫失败,错误码[" + code + "]";
			
			switch(code){
				case kCallCode_Bye: 
					message = message+"呼叫挂断";
					break;
				case kCallCode_Cancel:
					message = message+"取消呼叫";
					break;
				case kCallCode_Busy: 
					message = message+"用户忙";	 
					break;
				case kCallCode_Reject:
					message = message+"呼叫拒接";
					break;
				case kCallCode_Fail: 
					message = message+"请确认网络是否良好!"; 
					break;
				case kCallCode_Timeout: 
					message = message+"呼叫超时";
				    break;
				case kCallCode_Forbidden: 
					message = message+"呼叫禁止";
					break;
				case kCallCode_Network: 
						message = message+"服务器错误或网络不可用";
						break;
				
				case kCallCode_NotFound:
					message = message+"用户不存在";
					break;	
			}
			
		return message;
	}
	////////////////////////////////////////////////////////////////
	// SD card related functions 
	////////////////////////////////////////////////////////////////
	public static boolean isHaveSDCard(){
		boolean bHaveSD = false;
		String sStatus = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount or any other state reports no card.
		if ( sStatus.equals(Environment.MEDIA_MOUNTED)) {
			bHaveSD = true;
		} 
		return bHaveSD;
	}
	
	// creates the parent folder of the given file path
	public static boolean createFolder(String logName){
		boolean bret = false;
		
		// Needs a mounted card and a non-empty name; otherwise it logs at level 5 and returns
		// false without touching the file system.
		if(isHaveSDCard() == true && logName != null && logName.equals("") == false )
		{
			// The folder is everything before the last slash, so "logs/rtc/a.txt" gives
			// "logs/rtc"; the file itself is not created.
			int len = logName.lastIndexOf("/");
			String folder = logName.substring(0, len);		
			File sf = new File(folder);
			// Succeeds when the folder already exists or when mkdirs creates it along with any
			// missing parents; returns false only if creation fails.
			if (!sf.exists() && !sf.mkdirs()) {
				return bret;
			}
			
			bret = true;
		}
		else
		{
			Utils.PrintLog(5, "RtcConst", "createFolder no sdcard:" + logName);
		}
		return bret;
	}
	
	//---------------------------------------------------------------	
	// note judge whether exist the file 
	public static boolean IsFileExist(String path) {
		boolean bret = false;
		// Only checks existence, so a directory at the path also yields true.
		File file = new File(path);
		bret = file.exists();
		return bret;
	}

	//删除DELLOG_DAYAGO天前的log
	public static void delLog() {
		//判断是否存在sdcard卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Without a mounted card nothing is listed or deleted.
			Utils.PrintLog(5, "RtcConst", "dellog LogSaveFolder:" + LogSaveFolder);
			File sdcard_filedir = new File(LogSaveFolder);
			if(sdcard_filedir.exists() && sdcard_filedir.isDirectory())
			{
				File[] files = sdcard_filedir.listFiles();
				Utils.PrintLog(5, "RtcConst", "dellog DELLOG_DAYAGO:" + DELLOG_DAYAGO);
				// The cutoff is computed once before the loop, so every file is compared against
				// the same day.
				String daybeforeDate = getDayAgoDate(DELLOG_DAYAGO);
				for(int i = 0; i < files.length; i++)
				{
					File file = files[i];					
					String FileName = file.getName();

					// Names without a dash are never deleted; for names of the form
					// yyyyMMdd-suffix, the part before the first dash is taken as the date stamp.
					if(FileName != null && FileName.contains("-"))
					{
						String setdate = FileName.split("-")[0];
						// Plain string comparison acts as date comparison when both sides are
						// eight-digit yyyyMMdd stamps, because their characters then sort in
						// calendar order.
						if(setdate.compareTo(daybeforeDate) < 0)
						{
							// Only regular files pass, so a directory with a dated name is left
							// alone.
							if (file.isFile() && file.exists()) { // 判断文件是否存在
								try{
									// A failed delete shows up only in the logged bret value.
									boolean bret = file.delete();
									Utils.PrintLog(5, "RtcConst", "dellog bret:" + bret + " logName:" + FileName);
								}
								catch(Exception e){
								}
						}
						}
					}
				}
			}
		}
	}
	
	//前n天
	public static String getDayAgoDate(int n)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		int Year = cal.get(Calendar.YEAR);
		int Month = cal.get(Calendar.MONTH);	
		int Day = cal.get(Calendar.DAY_OF_MONTH);
		// Subtracting past the start of the month relies on Calendar's lenient default: day 1
		// minus 1 gives day 0, which normalizes to the last day of the previous month, and the
		// year rolls back the same way; setting year and month again leaves them unchanged.
		int NewDay = Day - n; //前n天
		cal.set(Calendar.YEAR, Year);
		cal.set(Calendar.MONTH, Month);
		cal.set(Calendar.DAY_OF_MONTH, NewDay);
		return df.format(new Date(cal.getTimeInMillis()));
	}
	
	/////////////////////////////////////////////////////	
	public static final String[][] sDevicesOf4CIF ={
		{"samsung","SCH-I959"},
		{"samsung","SCH-I939"},
		{"HUAWEI","EC6108V8U_pub_gdydx"},
		{"HUAWEI","EC6108V8"},
		{"samsung","SCH-N719"},
		{"unknown","IP906H"},
		{"FiberHome","HG680U"},
		{"unknown","MeLE Box M9"},
		{"unknown","M9"}
	};
}
