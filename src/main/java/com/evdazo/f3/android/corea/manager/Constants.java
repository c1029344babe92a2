/*
 * Holds the client's shared configuration: integer codes for login, registration, message state
 * and UDP commands, broadcast action strings, storage folders, and the URLs or URL paths of each
 * module's server interfaces. Most values are fixed during class initialization by joining a base
 * with a name. The base is ClientConfig.ModuleServer, domainUrl, a folder constant or the
 * external-storage root, so later changes to a non-final base do not reach values already built. A
 * few mutable statics carry process-wide state: credentials, IMEI, UDP settings and SMS numbers
 * loaded by InitValue from PreferencesManager, two lazily resolved server bases, and a list of
 * screen and module pairs marked as refreshed. Initialization reads App.CONTEXT's cache directory,
 * so App.CONTEXT must be set before this class is first used.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constants {

	/**
	 * Login modes kept in loginType; the values 1 to 3 equal those of REGISTER_TYPE_FORCE, ADVICE
	 * and VIRTUAL, so a value from one set compares equal to its counterpart in the other.
	 */
	public static final int ForceLoginType = 1;
	public static final int AdviceLoginType = 2;
	public static final int WithoutLoginType = 3;


	public static final int REGISTER_STATUS_VIRTUAL = 1;// 模拟注册
	public static final int REGISTER_STATUS_SUCCESS = 9;// 注册成功

	/**
	 * Current login mode as a mutable static; its default 0 matches none of the three login types
	 * until something assigns it.
	 */
	public static int loginType;

	public static final int REGISTER_TYPE_FORCE = 1;
	public static final int REGISTER_TYPE_ADVICE = 2;
	public static final int REGISTER_TYPE_VIRTUAL = 3;


	public static final int REGISTER_STATUS_INVALID = 0;
	
	// 是否带图
	public static final int PACKAGETYPE_WITH_PICTURE = 2;
	public static final int PACKAGETYPE_WITHOUT_PICTURE = 5;
	
	// 公众号申请状态
	public static final int COMPANY_APP_STATUS_NO_GET = 0;// 未申请
	public static final int COMPANY_APP_STATUS_GOT = 10;// 已申请
	/**
	 * A full URL rather than a path, so it needs no server prefix; it spells the folder literally
	 * because MAIN_INTERFACE_FOLDER is declared further down.
	 */
	public static final String UPDATEECCLIENTVISITINFO = ClientConfig.ModuleServer + "/FrameworkA"
			+ "/UpdateECClientVisitInfo";


	/**
	 * Holds keys of the form canonical activity class name, "_", module type, written by
	 * setUpdateStats and read by hasUpdate. It is one plain ArrayList for the whole process,
	 * nothing in this class removes entries, and each lookup scans it linearly.
	 */
	public static List<String> hasUpdateModleList = new ArrayList<String>();
	
	
	/**
	 * ClientConfig.ModuleServer plus a trailing slash, so the module folders appended to it
	 * (newsa/, SNSa/api/, ecomA/ and so on) carry no leading slash. It is not final, but every
	 * constant built from it keeps the value it had at class initialization.
	 */
	public static String domainUrl = ClientConfig.ModuleServer + "/";
	
	/**
	 * Both stay empty until InitValue copies the stored values from PreferencesManager.
	 */
	public static String userId="";
	public static String password="";
	
	/**
	 * Filled by InitValue from Engine.getIMEI.
	 */
	public static String imei = "";

	public static int msisdnType;
	public static final int platform = 5;
	
	/**
	 * 消息类型状态
	 */
	public static final int MSGTYPE_STATUS_OPEN = 0;
	public static final int MSGTYPE_STATUS_BLOCK = 1;
	public static final int MSGTYPE_STATUS_DELETE = 2;

	/**
	 * Cache for getModuleInterfaceServer; empty means not yet resolved, and once it holds a value
	 * the preferences are no longer read.
	 */
	public static String MODULE_INTERFACE_SERVER = "";
	
	/**
	 * Cache for getCentralInterfaceServer, under the same empty-means-unresolved rule.
	 */
	public static String MAIN_INTERFACE_SERVER = "";
	
	/**
	 * Folder prefix of the framework interfaces; the path constants below concatenate it during
	 * class initialization, so assigning a new value later does not change them.
	 */
	public static String MAIN_INTERFACE_FOLDER = "/FrameworkA";

	/**
	 * Path only; a caller must prepend a server base before requesting it.
	 */
	public static String PUSH_BAIDU_BINGING = MAIN_INTERFACE_FOLDER + "/UpdateBaiduPushParams";

	public static String GET_THIRD_PART_CONFIG = MAIN_INTERFACE_FOLDER + "/GetThirdPartConfig";

	/**
	 * Resolves the central server once and caches it in MAIN_INTERFACE_SERVER: a non-empty value
	 * stored in preferences wins, otherwise ClientConfig.Global_ServerDomain is used. While the
	 * cache is non-empty, later changes to the stored preference are not seen.
	 */
	public static String getCentralInterfaceServer(Context context) {
		if(StringUtil.isNullOrEmpty(MAIN_INTERFACE_SERVER)){
			PreferencesManager pre = new PreferencesManager(context);
			if(!pre.getCentralServer().equalsIgnoreCase("")){
				MAIN_INTERFACE_SERVER = pre.getCentralServer();
				if(!MAIN_INTERFACE_SERVER.contains("http")){
					MAIN_INTERFACE_SERVER = "http://"+ MAIN_INTERFACE_SERVER;
				}
			}else{
				// The fallback is taken as given, without the scheme check applied to stored
				// values; if it is empty, the next call resolves again.
				MAIN_INTERFACE_SERVER = ClientConfig.Global_ServerDomain;
			}
		}
		return  MAIN_INTERFACE_SERVER;
	}

	/**
	 * Joins domainUrl, the "Csa/" folder, the given name and a ModuleType query taken from
	 * params[0]; further params are ignored, and a call with no params throws
	 * ArrayIndexOutOfBoundsException. Example: GetCsaUrl("sendmessage", 7) gives
	 * ClientConfig.ModuleServer + "/Csa/sendmessage?ModuleType=7".
	 */
	public static String GetCsaUrl(String url,Object... params){
		return domainUrl+CSA_INTERFACE_FOLDER+url+"?ModuleType="+params[0];
	}

	public static String getModuleInterfaceServer(Context context) {
		if(StringUtil.isNullOrEmpty(MODULE_INTERFACE_SERVER)){
			PreferencesManager pre = new PreferencesManager(context);
			if(!pre.getHttpMainServer().equalsIgnoreCase("")){
				MODULE_INTERFACE_SERVER = pre.getHttpMainServer();
				if(!MODULE_INTERFACE_SERVER.contains("http")){
					MODULE_INTERFACE_SERVER = "http://"+ MODULE_INTERFACE_SERVER;
				}
			}else{
				MODULE_INTERFACE_SERVER = ClientConfig.ModuleServer;
			}
		}
		return MODULE_INTERFACE_SERVER;
	}

	/**
	 * Converts the module type by string concatenation, so hasUpdate(a, 3) and hasUpdate(a, "3")
	 * look up the same key.
	 */
	public static boolean hasUpdate(Activity context, int moduleType) {
		return hasUpdate(context, "" + moduleType);
	}

	// 按 界面类名_模块类型 记录是否已更新
	public static boolean hasUpdate(Activity context, String moduleType) {
		boolean result = false;
		// The key pairs the activity's canonical class name with the module type, for example
		// "a.b.NewsActivity_3". getCanonicalName returns null for anonymous and local classes, so
		// all such screens share keys beginning "null_".
		if(hasUpdateModleList.contains(context.getClass().getCanonicalName() + "_" + moduleType)){
			result = true;
		}
		return result;
	}

	// 从本地配置初始化用户信息和服务器地址
	public static void InitValue(Context context) {
		// Reads credentials, IMEI, the UDP server and port and the three SMS numbers from
		// preferences, then resolves the module server. Values not present in preferences keep
		// their current statics.
		PreferencesManager pre = new PreferencesManager(context);
		userId = pre.getUserId("");
		password = pre.getUserPassword("");
		imei = Engine.getIMEI(context);
		if(!pre.getUDPMainServer().equalsIgnoreCase("")){
			TT_UDP_SERVER = pre.getUDPMainServer();
		}
		// A stored port of zero or less leaves TT_UDP_PORT unchanged, 8080 unless something else
		// set it.
		if(pre.getUDPMainServerPort() > 0){
			TT_UDP_PORT = pre.getUDPMainServerPort();
		}
		// Each SMS number is replaced only when a UDP server address is stored; otherwise all
		// three keep the defaults declared further down.
		if(!pre.getUDPMainServer().equalsIgnoreCase("")){
			REGIST_SEND_MESSAGE_PHONENUM_CMCC = pre.getRegToicpCMCC();
		}
		if(!pre.getUDPMainServer().equalsIgnoreCase("")){
			REGIST_SEND_MESSAGE_PHONENUM_UNICOM = pre.getRegToicpUNICOM();
		}
		if(!pre.getUDPMainServer().equalsIgnoreCase("")){
			REGIST_SEND_MESSAGE_PHONENUM_NOTCMCC = pre.getRegToicpTELECOM();
		}
		// Called last for its side effect: it fills MODULE_INTERFACE_SERVER so later calls return
		// the cached value without reading preferences.
		getModuleInterfaceServer(context);
	}

	/**
	 * Same key conversion as the int overload of hasUpdate, so marking with an int and checking
	 * with its string form agree.
	 */
	public static void setUpdateStats(Activity context, int moduleType) {
		setUpdateStats(context, "" + moduleType);
	}

	public static void setUpdateStats(Activity context, String moduleType) {
		// The contains check keeps each key at most once, so repeated calls for the same screen
		// and module leave the list unchanged.
		if(!hasUpdateModleList.contains(context.getClass().getCanonicalName() + "_" + moduleType)){
			hasUpdateModleList.add(context.getClass().getCanonicalName() + "_" + moduleType);
		}
	}


	//获取中心服务器配置地址：	GetAppConfig
	public static String INTERFACE_GET_CLIENTPARAM = MAIN_INTERFACE_FOLDER+"/GetAppConfig";
	
	//用户中心的：
	public static String USER_CENTRE_NEW_INTERFACE_FOR_ECPARAMS = MAIN_INTERFACE_FOLDER+"/GetECClientParams";
	
	//用户登录接口：LoginAuthorize
	public static String USER_LOGIN_AUTHORIZE = ClientConfig.ModuleServer+MAIN_INTERFACE_FOLDER+"/LoginAuthorize";
		
	//启动时注册用户：RegistMobileClient
	public static String INTERFACE_ASYNC_USER = MAIN_INTERFACE_FOLDER+"/RegistMobileClient";

	//获取验证码：
	public static String INTERFACE_GET_REG_VERIFICATIONCODE = MAIN_INTERFACE_FOLDER+"/GetRegVerificationCode";

	//建议留言:	SubmitAdviceToECECC
	public static String INTERFACE_SSUBMITADVICETOECECC = MAIN_INTERFACE_FOLDER+"/SubmitAdviceToECECC";
	
	//版本升级接口：CheckClientVersion
	public static String INTERFACE_CHECKVERSION = MAIN_INTERFACE_FOLDER+"/CheckClientVersion";
	
	//上传系统日志： SubmitSystemLog
	public static String INTERFACE_SUBMITSYSTEMLOG = MAIN_INTERFACE_FOLDER+"/SubmitSystemLog";

	//上传异常日志 AppLog
	public static String INTERFACE_SUBMITERRORLOG = MAIN_INTERFACE_FOLDER+"/AppLog";

	//UDP推送服务器地址和端口
	public static String TT_UDP_SERVER = "";
	/**
	 * Server text starts empty and the port at 8080; InitValue overwrites each only when
	 * preferences hold a usable value.
	 */
	public static int TT_UDP_PORT = 8080;
	
	//////////////////////////////////////////////// PushA ////////////////////////////////////////////////
	static final String PUSHA_INTERFACE_FOLDER = "/PushA/";
	//接收消息体：	ReceiveNMSContent
	public static String INTERFACE_RECEIVENMS = PUSHA_INTERFACE_FOLDER+"ReceiveNMSContent"; 
	//接收消息主题 ReceiveNMS
	public static String INTERFACE_ReceiveNMS_XMLINFO = "/PushA/ReceiveNMS";
	//获取消息附件:	File
	public static String INTERFACE_GETFILE = PUSHA_INTERFACE_FOLDER+"File?fileid=";
	
	//上传用户操作日志: SubmitUserLog
	public static String INTERFACE_UPLOADUSERLOG = PUSHA_INTERFACE_FOLDER+"SubmitUserLog";	
	//轮询消息通知：	SearchNMSPushs
	public static String INTERFACE_GETMSGNOTIFY = PUSHA_INTERFACE_FOLDER+"SearchNMSPushs";	
	
	//同步消息类型：SyncMsgType
	public static String INTERFACE_ASYNC_MSGTYPE = PUSHA_INTERFACE_FOLDER+"SyncMsgType";	
	 //同步公众号列表：SyncCompanyApp
	public static String INTERFACE_ASYNC_COMAPP = PUSHA_INTERFACE_FOLDER+"SyncCompanyApp";
	 //获取消息类型：GetMsgTypeInfo
	public static String INTERFACE_GET_MSGTYPE = PUSHA_INTERFACE_FOLDER+"GetMsgTypeInfo";
	 //设置消息类型：MsgTypeSet
	public static String INTERFACE_SET_MSGTYPE = PUSHA_INTERFACE_FOLDER+"MsgTypeSet";
	 
	//////////////////////////////////////////////// SendA ////////////////////////////////////////////////
	static final String SENDA_INTERFACE_FOLDER = "/SendA/";
	 //获取文件上传信息：GetUploadFileInfo
	public static String INTERFACE_GET_UPLOADFILE_INFO = SENDA_INTERFACE_FOLDER+"GetUploadFileInfo";
	//上传文件断点：UploadFileBreakPoint
	public static String INTERFACE_UPLOADFILE_BREAKPOINT = SENDA_INTERFACE_FOLDER+"UploadFileBreakPoint";
	//发送消息内容 SendF3
	public static String INTERFACE_SENDF3 = SENDA_INTERFACE_FOLDER+"SendF3";

	//////////////////////////////////////////////// Covera ////////////////////////////////////////////////
	static final String COVERA_INTERFACE_FOLDER = "/Covera/";
	/**
	 * The folder constants for PushA, SendA, Covera and PushB are package-private and end with a
	 * slash, so each interface name is appended directly and the result is a path that still needs
	 * a server base.
	 */
	public static String COVERA_INTERFACE_GETCOVERMESSAGE = COVERA_INTERFACE_FOLDER+"GetCoverMessage";

	//////////////////////////////////////////////// PushB ////////////////////////////////////////////////
	static final String PUSHB_INTERFACE_FOLDER = "/PushB/";
	/**
	 * Repeats the nine PushA paths under "/PushB/" and adds SyncPushNotification and GetECParams.
	 */
	public static String PUSHB_INTERFACE_RECEIVENMS = PUSHB_INTERFACE_FOLDER+"ReceiveNMSContent";
	public static String PUSHB_INTERFACE_ReceiveNMS_XMLINFO = PUSHB_INTERFACE_FOLDER+"ReceiveNMS";
	public static String PUSHB_INTERFACE_GETFILE = PUSHB_INTERFACE_FOLDER+"File?fileid=";
	public static String PUSHB_INTERFACE_UPLOADUSERLOG = PUSHB_INTERFACE_FOLDER+"SubmitUserLog";
	public static String PUSHB_INTERFACE_GETMSGNOTIFY = PUSHB_INTERFACE_FOLDER+"SearchNMSPushs";
	public static String PUSHB_INTERFACE_ASYNC_MSGTYPE = PUSHB_INTERFACE_FOLDER+"SyncMsgType";
	public static String PUSHB_INTERFACE_ASYNC_COMAPP = PUSHB_INTERFACE_FOLDER+"SyncCompanyApp";
	public static String PUSHB_INTERFACE_GET_MSGTYPE = PUSHB_INTERFACE_FOLDER+"GetMsgTypeInfo";
	public static String PUSHB_INTERFACE_SET_MSGTYPE = PUSHB_INTERFACE_FOLDER+"MsgTypeSet";
	public static String PUSHB_INTERFACE_SyncPushNotification = PUSHB_INTERFACE_FOLDER+"SyncPushNotification";
	public static String PUSHB_INTERFACE_GetECParams = PUSHB_INTERFACE_FOLDER+"GetECParams";
	
	
	/**
	 * Defaults for the registration SMS numbers, replaced by InitValue when a UDP server is stored
	 * in preferences.
	 */
	public static String REGIST_SEND_MESSAGE_PHONENUM_CMCC = "106500000000000000";
	public static String REGIST_SEND_MESSAGE_PHONENUM_UNICOM="106900000000";
	public static String REGIST_SEND_MESSAGE_PHONENUM_NOTCMCC="106900000000";
	
	
	/**
	 * Integer timing settings for the UDP channel; only the login interval's comment gives a unit,
	 * seconds.
	 */
	public static final int TT_UDP_DELAYTIME = 10;
	public static final int TT_UDP_DETECT_INNERVAL = 30;// 心跳时间间隔
	public static final int TT_UDP_LOGIN_INTERVAL = 20;// 每隔20秒发一次登录包
	// EC_Broadcast
	public static final String UDP_BROADCAST_ACTION_RECEIVENMS = "com.evdazo.tt.ec690597.udp_braodcast_action_receivenms";// 配合IP PUSH使用
	/**
	 * No dot separates the prefix from the rest, so the action is
	 * "com.evdazo.tt.ec690597broadcast_get_msgtype_success". Senders and receivers have to use this
	 * exact text.
	 */
	public static final String BROADCAST_GET_MSGTYPE_SUCCESS = "com.evdazo.tt.ec690597"+"broadcast_get_msgtype_success";
	/**
	 * Actions are matched by exact text, including the "braodcast" spelling, so a retyped string
	 * that differs in any character will not reach the receiver; use the constant.
	 */
	public static final String UDP_BROADCAST_ACTION_BIND = "com.evdazo.tt.ec690597.udp_braodcast_action_bind";

	public static final String BROADCAST_ASYNC_SERVERINFO_SUCCESS = "com.evdazo.tt.ec690597.broadcast_async_serverinfo_success"; 
	public static final String BROADCAST_ASYNC_USER_SUCCESS = "com.evdazo.tt.ec690597.ASYNC_USER_SUCCESS";
	/**
	 * Unlike most actions here, this one has no package-style prefix and is just the bare constant
	 * name.
	 */
	public static final String BROADCAST_CHAT_ADD_SUCCESS = "BROADCAST_CHAT_ADD_SUCCESS";
	public static final String UDP_BROADCAST_ACTION_BIND_RESP = "com.evdazo.tt.ec690597.udp_braodcast_action_bind_resp";
	public static final String UDP_BROADCAST_ACTION_ACTIVE_ESP = "com.evdazo.tt.ec690597.udp_braodcast_action_active_resp";
	/**
	 * Declared as app-widget broadcast actions, though their text has the form of class names;
	 * only that exact text matters to a receiver.
	 */
	public static final String BROADCAST_APPWIDGET_UPWARD = "com.evdazo.tt.ec690597.android.service.UpwardService";
	public static final String BROADCAST_APPWIDGET_DOWNWARD = "com.evdazo.tt.ec690597.android.service.DownwardService";
	public static final String BROADCAST_RECEIVED_NEW_MESSAGE = "com.evdazo.tt.ec690597.android.braodcast_action_received_new_message";

	/**
	 * This action has a different prefix from the others, so a filter on the "com.evdazo.tt.ec690597"
	 * prefix does not match it.
	 */
	public static final String BROADCAST_TAB_CHANGE = "com.ddo.pet.BROADCAST_TAB_CHANGE";
	public static final String BROADCAST_SETTING_CHANGED = "com.evdazo.tt.ec690597.BROADCAST_SETTING_CHANGED";
	
	/**
	 * Built only from string literals, which the compiler folds, so these stay compile-time
	 * constants usable as switch case labels.
	 */
	public static final String BROADCAST_OPEN_CLIENT="com.evdazo.tt.ec690597" + ".android.braodcast_action_open_client";
	public static final String BROADCAST_OPEN_PUSHB="com.evdazo.tt.ec690597" + ".android.braodcast_action_open_pushb";
	
	public static final String TT_BROADCAST_ACTION_RECEIVENMS="com.evdazo.tt.ec690597.android.braodcast_action_receive_msg";
	/**
	 * Differs from TT_BROADCAST_ACTION_RECEIVENMS only by "pushb", so a filter on one never
	 * delivers the other.
	 */
	public static final String BROADCAST_PUSHB_ACTION_RECEIVENMS="com.evdazo.tt.ec690597.android.braodcast_pushb_action_receive_msg";
	public static final String TT_BROADCAST_ACTION_SEND_MSG_FAIL="com.evdazo.tt.ec690597.android.braodcast_action_send_msg_fail";
	public static final String TT_BROADCAST_ACTION_SEND_MSG_DONE="com.evdazo.tt.ec690597.android.braodcast_action_send_msg_done";
	
	/**
	 * Each PushB variant inserts ".pushb." after the prefix, keeping it distinct from the matching
	 * action without it.
	 */
	public static final String BROADCAST_PUSHB_GET_MSGTYPE_SUCCESS = "com.evdazo.tt.ec690597"+".pushb.broadcast_get_msgtype_success";
	
	/**
	 * The text spells "nofigy"; receivers must use the same spelling.
	 */
	public static final String BROADCAST_REFRESH_NOFIGY = "com.evdazo.tt.ec690597"+".broadcast_refresh_nofigy";
	public static final String BROADCAST_PUSHB_REFRESH_NOFIGY = "com.evdazo.tt.ec690597"+".pushb.broadcast_refresh_nofigy";
	public static final String BROADCAST_PUSHB_REFRESH_ICON = "com.evdazo.tt.ec690597"+".pushb.broadcast_refresh_icon";
	public static final String BROADCAST_PUSHB_RECEIVED_NEW_MESSAGE = "com.evdazo.tt.ec690597.android.braodcast_pushb_action_received_new_message";

	public static final String BROADCAST_CREATED_ACTIVITY ="com.evdazo.tt.ec690597"+".BROADCAST_CREATED_ACTIVITY";

	// 公众号 广播
	public static final String BROADCAST_REFRESH_COMPANYAPP_LIST = "com.evdazo.tt.ec690597"
			+ ".REFRESH_COMPANYAPP_LIST";

	// 消息界面广播
	public static final String BROADCAST_REFRESH_INBOX_LIST = "com.evdazo.tt.ec690597"
			+ ".REFRESH_INBOX_LIST";
	/**
	 * The inbox actions come in pairs for the two push modules; the by-user and progress variants
	 * follow the same ".pushb." rule.
	 */
	public static final String BROADCAST_PUSHB_REFRESH_INBOX_LIST = "com.evdazo.tt.ec690597"
			+ ".pushb.refresh_inbox_list";
	public static final String BROADCAST_REFRESH_INBOX_LIST_BYUSER = "com.evdazo.tt.ec690597"
			+ ".refresh_inbox_list_byuser";
	public static final String BROADCAST_PUSHB_REFRESH_INBOX_LIST_BYUSER = "com.evdazo.tt.ec690597"
			+ ".pushb.refresh_inbox_list_byuser";
	public static final String BROADCAST_REFRESH_INBOX_PROGRESS = "com.evdazo.tt.ec690597"
			+ ".REFRESH_INBOX_PROGRESS";
	public static final String BROADCAST_PUSHB_REFRESH_INBOX_PROGRESS = "com.evdazo.tt.ec690597"
			+ ".pushb.refresh_inbox_progress";
	// 已发界面广播
	public static final String BROADCAST_REFRESH_OUTBOX_LIST = "com.evdazo.tt.ec690597"
			+ ".REFRESH_OUTBOX_LIST";
	// 设置界面广播
	public static final String BROADCAST_REFRESH_SETTING_LIST = "com.evdazo.tt.ec690597"
			+ ".REFRESH_SETTING_LIST";

	/**
	 * Thread name for downloads; code looking a thread up by name must match this text.
	 */
	public static final String TT_DOWNLOADTHREADNAME = "download_ttmessage_thread";

	/**
	 * Command string compared as text, not an action or a URL.
	 */
	public static final String COMMAND_UPLOAD_ERROR_LOG = "CMD_UPLOAD_SYSTEM_LOG";

	/**
	 * 存储路径
	 */
	public static String PRIVATE_CATCHE_DIR = App.CONTEXT.getCacheDir().toString() + File.separator;
	/**
	 * Folders under the app-private cache directory read from App.CONTEXT at class initialization;
	 * each ends with a separator so file names are appended directly.
	 */
	public static String CATCHE_RECORD = PRIVATE_CATCHE_DIR + "snscRecord" + File.separator;
	public static String CATCHE_RECORD_VIDOE = PRIVATE_CATCHE_DIR + "snscRecordVidoe"
			+ File.separator;
	/**
	 * Read once at class initialization; if external storage changes later, the folders built from
	 * it keep the old root.
	 */
	public static String SDCARD = Environment.getExternalStorageDirectory().toString();
	/**
	 * Root of the client's external folders, SDCARD + "/F3/" + a fixed folder name + "/"; every
	 * folder below ends with a separator.
	 */
	public static final String TT_ROOT = SDCARD + File.separator + "F3" + File.separator
			+ "ec690597v25" + File.separator;

	public static final String TT_HELP_FOLDER = TT_ROOT + "help" + File.separator;

	public static final String TT_STORE = TT_ROOT + "store" + File.separator;// (for file story)

	public static final String TT_CRASH = TT_ROOT + "crash" + File.separator;// (for log)

	/**
	 * Example: TT_TEMP + TEMPPIC gives SDCARD + "/F3/…/temp/temp.jpg" with no separator added by
	 * the caller.
	 */
	public static final String TT_TEMP = TT_ROOT + "temp" + File.separator;

	public static final String TT_VOICE = TT_ROOT + "audio" + File.separator;

	public static final String TT_APK = TT_ROOT + "apk" + File.separator;

	/**
	 * Sits beside TT_ROOT under SDCARD, not inside it; YY_ROOT below holds the same text.
	 */
	public static final String TT_DOWNLOAD_ROOT = SDCARD + File.separator + "F3Download"
			+ File.separator;// (for file download)

	public static final String TT_COMPANY_APP_FOLDER = TT_ROOT + "com_app" + File.separator;

	/**
	 * Lies under the download root rather than TT_ROOT.
	 */
	public static final String VIDEOC_MP3_FILE = TT_DOWNLOAD_ROOT + "mp3File" + File.separator;

	public static final String TT_IMG_CACHE_FOLDE = TT_ROOT + "Cache" + File.separator;

	public static final String TT_CACHE_FOLDE_RNAME = "LocalCache";

	/**
	 * Its last folder has the same text as TT_CACHE_FOLDE_RNAME but is written as a literal, so
	 * changing one does not change the other.
	 */
	public static final String TT_LOCAL_CACHE = TT_STORE + "LocalCache" + File.separator;// (for localcache)

	public static final String NEW_VIDEO = TT_ROOT + "new_video" + File.separator;
	public static final String NEW_VOICE = TT_ROOT + "new_voice" + File.separator;
	public static final String NEW_PIC = TT_ROOT + "new_pic" + File.separator;
	public static final String TT_MUSIC = TT_ROOT + "music" + File.separator;

	// MODULE NEWS INTERFACE
	public static final String MODULE_NEWS_INTERFACE_SERVER = domainUrl+"newsa/";

	/**
	 * Full URLs under domainUrl + "newsa/", built at class initialization.
	 */
	public static final String GET_NEWS_CATAGORY_PATH = MODULE_NEWS_INTERFACE_SERVER + "GetCatagory";
	public static final String GET_NEWS_LIST_PATH = MODULE_NEWS_INTERFACE_SERVER + "GetNewsList";
	public static final String GET_NEWS_GetNewsContent_PATH = MODULE_NEWS_INTERFACE_SERVER + "GetNewsContent";
	public static final String GET_NEWS_GetFile_PATH = MODULE_NEWS_INTERFACE_SERVER + "GetFile";
	// Module snsb
	public static final String YY_ROOT = SDCARD + File.separator + "F3Download"
			+ File.separator;
	/**
	 * Built from YY_ROOT, which equals TT_DOWNLOAD_ROOT, so these folders sit inside the download
	 * root.
	 */
	public static final String YY_FILE = YY_ROOT + "file" + File.separator;
	public static final String YY_PICTURE = YY_ROOT + "picture" + File.separator;

	/**
	 * A file name only; join it with a folder constant.
	 */
	public static final String TEMPPIC = "temp.jpg";

	/**
	 * Company type filter; 0 selects all, 1 and 2 narrow to company or personal.
	 */
	public static final int COMPANYTYPE_ALL = 0;
	public static final int COMPANYTYPE_COMPANY = 1;
	public static final int COMPANYTYPE_PERSONAL = 2;

	/**
	 * Interface method names, not URLs; a caller joins them with a server path.
	 */
	public static final String METHOD_GETCIRCLES = "GetCirclesList";// 获取圈子列表接口
	public static final String METHOD_GETMESSAGES = "GetMessages";// 获取聊天消息 新
	public static final String METHOD_SENDMESSAGE = "SendMessage"; // 发送茶聊
	public static final String METHOD_GETCMTSBYMID = "GetCmtsByMID"; // 获取所有消息下的评论列表
	public static final String METHOD_GETUSERBYID = "GetUserByUID";
	public static final String METHOD_SENDVERIFYCODE = "SendVerifyCode";
	public static final String METHOD_UPDATEUSERBYUID = "UpdateUserByUID";
	public static final String METHOD_USERREGCLIENT = "UserRegClient";
	/////////////////////// SNSa /////////////////////////////////////////


	public static final String JOIN_CIRCLE = "JoinCircles"; // 签到(加入圈子)
	/**
	 * Method names for circle membership and member lists, used the same way as the names above.
	 */
	public static final String QUIT_CIRCLE = "QuitCircle"; // 退出圈子
	public static final String METHOD_GETCONTACTS = "GetUsersByCID"; // 获取圈子用户
	public static final String METHOD_AUDIT_GETCONTACTS = "AuditUserList"; // 获取待批准成员列表


	/**
	 * Ports kept as strings.
	 */
	public static final String SNSB_SERVER_PORT="80";
	public static final String SNSC_SERVER_PORT="80";

	/**
	 * Note the folder is "SNSa/api/" although the constant is named SNSB.
	 */
	public static final String SNSB_SERVER_DOMAIN = domainUrl + "SNSa/api/";
	/**
	 * These upload URLs already carry a query parameter, so any further parameter must be joined
	 * with "&", not "?".
	 */
	public static final String SNSB_INTERFACE_UPLOAD = SNSB_SERVER_DOMAIN + "UploadFile?ECID=690597";
	public static final String SNSB_INTERFACE_UPLOADFILE = SNSB_SERVER_DOMAIN + "UploadVideo?ECID=690597";
	public static final String SNSC_SERVER_DOMAIN = domainUrl + "SNSC/api/";
	public static final String SNSC_INTERFACE_UPLOAD = SNSC_SERVER_DOMAIN + "UploadFile?ECID=690597";
	public static final String SNSC_INTERFACE_UPLOADFILE = SNSC_SERVER_DOMAIN + "UploadVideo?ECID=690597";

/**视屏Module VideoB */
	public static String VIDEOB_FIRST_PATH = domainUrl + "VideoB/";

	/**
	 * Built from VIDEOB_FIRST_PATH during class initialization, so reassigning that non-final
	 * field later has no effect here.
	 */
	public static String INTERFACE_VIDEOB_GET_LIVE_LIST = VIDEOB_FIRST_PATH + "GetVideoList";// 获取直播节目列表
	public static String INTERFACE_VIDEOB_ADD_PLAYNUM = VIDEOB_FIRST_PATH + "SetVideoAction";// 节目播放数+1

	/////////////////////////////////////////////// EC home ////////////////////////////////////////
	public static final String ECA_INTERFACE_PATH = domainUrl + "ecomA/";
	/**
	 * Full URLs under domainUrl + "ecomA/"; the paths ending in "=" below expect the caller to
	 * append the value.
	 */
	public static final String GET_ECA_CATAGORY_PATH = ECA_INTERFACE_PATH + "GetCategory";
	public static final String GET_ECA_Carousel_PATH = ECA_INTERFACE_PATH + "GetCarousel";
	public static final String GET_ECA_LIST_PATH = ECA_INTERFACE_PATH + "GetProductList";
	public static final String GET_ECA_DETAIL_PATH = ECA_INTERFACE_PATH + "GetProductDetail";
	public static final String GET_ECA_FILE_PATH = ECA_INTERFACE_PATH + "GetFile";
	// 加收藏
	public static final String GET_ECA_COLLECT_PATH = ECA_INTERFACE_PATH
			+ "ManageFavorites?ModuleType=";
	// 收藏的商品
	public static final String GET_ECA_COLLECT_PRODUCT_PATH = ECA_INTERFACE_PATH
			+ "GetFavorites";

	// 我的订单
	public static final String GET_ECA_ORDER_LIST_PATH = ECA_INTERFACE_PATH + "GetOrderList";

	// 举报
	public static final String REPORT_FALSE_PRODUCT_PATH = ECA_INTERFACE_PATH
			+ "AddComplaints?ModuleType=";


	// 生成order
	public static final String GET_ECA_ORDER_NO_PATH = ECA_INTERFACE_PATH + "AddOrder?ModuleType=";

	// submit orders

	public static final String SUBMIT_ORDER_PATH = ECA_INTERFACE_PATH
			+ "alipay/Trade?orderid=";


	// 订单详情
	public static final String GET_ORDER_DETAIL_PATH = ECA_INTERFACE_PATH + "GetOrderDetail";


	/**
	 * Kept as a string, so compare it with equals against string codes.
	 */
	public static final String NativeTypeWeibo = "1";

	/**
	 * Full URL under domainUrl; mutable, unlike most module URLs.
	 */
	public static String WEIBOA_INTERFACE_GET_WEIBOLIST =  domainUrl + "WeiboA/Home/GetWeiboList";


	//ecomB
    public static class getEcb{

        /**
         * Mutable module type shared by every user of getEcb, default 0.
         */
        public static int ecb_moduleType=0;
        /**
         * Ends with "?", so callers append query parameters directly.
         */
        public static String SHAREROOT=ClientConfig.ModuleServer + "/EComB/detail.html?";
		/**
		 * Base of the handler URLs below, built from ClientConfig.ModuleServer, not domainUrl,
		 * with the same result text.
		 */
		public static final String MODULE_ECB_BASE_URL = ClientConfig.ModuleServer + "/EComB/ashx/";



        public static final String MODULE_ECB_GET_COUNSLINGLIST=MODULE_ECB_BASE_URL+"Consultation.ashx";
        public static final String MODULE_ECB_UPDATE_ADDRESS = MODULE_ECB_BASE_URL + "AddAddress.ashx";


        public static final String MODULE_ECB_GET_HOME_SHOPLIST = MODULE_ECB_BASE_URL + "GetProductList.ashx";
		/**
		 * A page URL ending with "?" rather than a handler under MODULE_ECB_BASE_URL.
		 */
		public static final String MODULE_ECB_TRACK = ClientConfig.ModuleServer + "/EComB/WuLiu.html?";
		public static final String MODULE_ECB_GET_HOME_BANNERLIST = MODULE_ECB_BASE_URL+"GetBannerList.ashx";


		/**
		 * Same text as MODULE_ECB_GET_HOME_BANNERLIST.
		 */
		public static final String MODULE_ECB_SHOW_BANNERLIST = MODULE_ECB_BASE_URL+"GetBannerList.ashx";
		public static final String MODULE_ECB_SHOW_SHOPDETAIL = MODULE_ECB_BASE_URL+"GetProductByID.ashx";
		public static final String MODULE_ECB_CARD_DELETE = MODULE_ECB_BASE_URL + "ShoppingCarDelete.ashx";

		/**
		 * Same text as MODULE_ECB_SHOW_SHOPDETAIL.
		 */
		public static final String MODULE_ECB_CATEGORY_SHOPLIST = MODULE_ECB_BASE_URL+"GetProductByID.ashx";
		public static final String MODULE_ECB_SEARCH_SHOPDLIST = MODULE_ECB_BASE_URL+"Search.ashx";


		public static final String MODULE_ECB_SHOW_WAPDETAIL = MODULE_ECB_BASE_URL+"GetProductinfoByID.ashx";
		public static final String MODULE_ECB_CATEGORY_LIST = MODULE_ECB_BASE_URL+"GetSortList.ashx";
		public static final String MODULE_ECB_CARD_ADD = MODULE_ECB_BASE_URL+"AddProToCar.ashx";
		public static final String MODULE_ECB_CARD_GETCARDLIST = MODULE_ECB_BASE_URL+"GetShoppingCar.ashx";
		public static final String MODULE_ECB_SELECT_SHOP = MODULE_ECB_BASE_URL + "GetAttribute.ashx";

		public static final String MODULE_ECB_ORDER_GETORDERLIST = MODULE_ECB_BASE_URL + "GetMyOrder.ashx";
		public static final String MODULE_ECB_ORDER_GETDETAILLIST = MODULE_ECB_BASE_URL + "GetOrderProductList.ashx";
		public static final String MODULE_ECB_LOGISTICS_PRICE = MODULE_ECB_BASE_URL + "GetFreightTemplate.ashx";

		public static final String MODULE_ECB_ORDER_GETDETAILJIFEN=MODULE_ECB_BASE_URL+"JiFenPay.ashx";
		public static final String MODULE_ECB_ORDER_JIFENPAYALL=MODULE_ECB_BASE_URL+"OrderSubmit.ashx";
		public static final String MODULE_ECB_ORDER_VIP_PAY=MODULE_ECB_BASE_URL+"OrderSubmitAndVIP.ashx";
		public static final String MODULE_ECB_CARD_SUBMIT = MODULE_ECB_BASE_URL + "ShoppingCarSubmit.ashx";
		public static final String MODULE_ECB_ORDER_GETAMOUNT = MODULE_ECB_BASE_URL + "GetOrder.ashx";
		/**
		 * Same text as MODULE_ECB_ORDER_JIFENPAYALL.
		 */
		public static final String MODULE_ECB_GETGOODSANDMONEY = MODULE_ECB_BASE_URL + "OrderSubmit.ashx";
		public static final String MODULE_ECB_PAY_ON_DELIVERY = MODULE_ECB_BASE_URL + "OrderPayOnDelivery.ashx";
		public static final String MODULE_ECB_ALIPY = MODULE_ECB_BASE_URL + "AlipayTrade.ashx";
		public static final String MODUEL_ECB_YLZF =ClientConfig.ModuleServer + "/EcomB/Order.html";

		/**
		 * Spelled out from ClientConfig.ModuleServer, yet equal to MODULE_ECB_BASE_URL +
		 * "CancelMyOrders.ashx".
		 */
		public static final String MODUEL_ECB_QUIT_ORDER = ClientConfig.ModuleServer + "/EComB/ashx/CancelMyOrders.ashx";
	}

	//picA
	public static class getPicA{

		/**
		 * Full URLs under domainUrl + "pica/".
		 */
		public static final String module_pica_INTERFACE_SERVER = domainUrl + "pica/";
		public static final String GET_PICA_CATAGORY_PATH = module_pica_INTERFACE_SERVER + "GetCategory";
		public static final String GET_PICA_LIST_PATH = module_pica_INTERFACE_SERVER + "GetList";
		public static final String GET_PICA_DETAIL_PATH = module_pica_INTERFACE_SERVER + "GetDetailList";
		public static final String GET_PICA_ADDCOUNT_PATH = module_pica_INTERFACE_SERVER + "AddCount";
	}

	/**
	 * An interface used only as a namespace; its fields are implicitly public static final and
	 * point at a fixed external host, independent of ClientConfig.
	 */
	public interface Videoc{

		public static final String MODULE_VIDEOC_ROOT="http://wap.vendor.example/";

		/**
		 * Ends with "?", so query parameters are appended directly.
		 */
		public static final String MODULE_VIDEOC_CATEGORY=MODULE_VIDEOC_ROOT+"video/category!list.action?";

		public static final String HOME=MODULE_VIDEOC_ROOT+"video/video!listLayOut.action";

		public static final String MODULE_VIDEOC_DETAIL=MODULE_VIDEOC_ROOT+"video!getVideoDetail.action";
	}



	/**
	 * Full URLs under domainUrl + "newsb/".
	 */
	public static class getNewsB{

		public static final String module_newsb_INTERFACE_SERVER = domainUrl + "newsb/";
		public static final String GET_NEWSB_CATAGORY_PATH = module_newsb_INTERFACE_SERVER + "GetCatagory";
		public static final String GET_NEWSB_CAROUSEL_PATH = module_newsb_INTERFACE_SERVER + "GetCarousel";
		public static final String GET_NEWSB_LIST_PATH = module_newsb_INTERFACE_SERVER + "GetNewsListByPage";
		public static final String GET_NEWSB_CONTENT_PATH = module_newsb_INTERFACE_SERVER + "GetNewsContent";
	}

	///////////////////////// snsc ////////////////////////////////
	public  static String GET_SNSC_ALL_AT_LIST = "/snsc/api/GetUserRelations";
	/**
	 * Interface fields are implicitly public static final; base is an alias of WEWAP_HOST_URL,
	 * ClientConfig.ModuleServer plus a slash.
	 */
	public interface Usercentre{

		public static final String WECHAT_HOST_URL="http://chat.vendor.example/";
		public static final String WEWAP_HOST_URL=ClientConfig.ModuleServer+"/";

		public static final String CG5_HOST_URL="http://cg5.vendor.example/";

		public static final String base=WEWAP_HOST_URL;

		/**
		 * Resolves to ClientConfig.ModuleServer + "/getCaptcha.action".
		 */
		public static final String getCaptcha=base+"getCaptcha.action";

	}

	///////////////////// ShellB ///////////////////
	static final String SHELLB_INTERFACE_FOLDER = "shellb/";
	/**
	 * domainUrl + "shellb/getshellad"; the ShellD constant below differs only in its folder.
	 */
	public static final String SHELLB_GET_GETSHELLD = domainUrl + SHELLB_INTERFACE_FOLDER
			+ "getshellad"; 
	
	
	////////////////////// ShellD ////////////////////
	static final String SHELLD_INTERFACE_FOLDER = "shelld/";
	public static final String SHELLD_GET_GETSHELLD = domainUrl + SHELLD_INTERFACE_FOLDER
			+ "getshellad";
	/////////////////////// ArticleC / ArticleD / ShellC ////////////////////////
	public static final String ARTICLEC_GET_MESSAGE_LIST =  domainUrl + "ArticleC/GetMessageList";
	/**
	 * Full URLs under domainUrl; the ArticleC, ArticleD and ShellC folders are written inline.
	 */
	public static final String ARTICLED_GET_CONTENT =  domainUrl + "ArticleD/GetSingleMessage";
	public static final String SHELLC_GET_CONTENT = domainUrl + "ShellC/GetShellAD";

	
	/////////////////////////// LbsA /////////////
	public static final String LBSA_INTERFACE_GETMAP = domainUrl
			+ "lbsawap/list.htm?ecid=";

	//////////////////////// ShakeA //////////////////////////////////////////////////
	public static final String SHAKEA_GET_CONTENT = domainUrl
	+ "ShakeA/GetMessageContent";
	
	
	///////////////////////// ShakeA /////////////////////////
	public static final String SHAKEA_GET_MESSAGE = domainUrl
			+ "ShakeA/GetShakeMessage";
	
	
	/////////////////////////////// tdcodea //////////////////
	public static final String TDCODEA_GET_MESSAGE = domainUrl
			+ "TDCodeA/GetSingleMessage?msgid=";

	// CSA
	static final String CSA_INTERFACE_FOLDER = "Csa/";

	/**
	 * UDP request command codes; 4 is not used.
	 */
	public static final int TT_UDPCOMMAND_BIND = 1;
	public static final int TT_UDPCOMMAND_UNBIND = 2;
	public static final int TT_UDPCOMMAND_RECEIVE_MSG = 3;
	public static final int TT_UDPCOMMAND_ACTIVE = 5;
	/**
	 * Each response code is its request code with the top bit set: Integer.MIN_VALUE is
	 * -2147483648, so BIND 1 gives -2147483647, UNBIND 2 gives -2147483646, RECEIVE_MSG 3 gives
	 * -2147483645 and ACTIVE 5 gives -2147483643.
	 */
	public static final int TT_UDPCOMMAND_BIND_RESP = -2147483647;
	public static final int TT_UDPCOMMAND_UNBIND_RESP = -2147483646;
	public static final int TT_UDPCOMMAND_RECEIVE_MSG_RESP = -2147483645;
	public static final int TT_UDPCOMMAND_ACTIVE_RESP = -2147483643;
	/**
	 * List display modes, 0 for list and 1 for icons.
	 */
	public static final int LIST_VIEW_TYPE_LIST = 0;
	public static final int LIST_VIEW_TYPE_ICON = 1;

	
	/**
	 * Setting item ids spaced by 10.
	 */
	public static final int SETTING_ITEM_RECOMMEND = 10;
	public static final int SETTING_ITEM_SUGGEST = 20;
	public static final int SETTING_ITEM_UPDATE = 30;
	public static final int SETTING_ITEM_HELP = 40;
	public static final int SETTING_ITEM_ABOUT = 50;
	/**
	 * Interval for checking received messages; its unit is not stated.
	 */
	public static final int TT_CHECK_RECEIVE_MESSAGE_INTERVAL = 150;

	// 自动删除间隔时间
	public static final int DELETE_MSG_HOW_DATE = 15;
	// 自动删除多少条
	public static final int DELETE_MSG_HOW_RECORDS = 100;
	public static final int TEST_CODE_SEND_DISTANCE = 180;

	// NEW EDIT
	public static final int MADE_NEW_EDIT = 1;
	// IP Push

	// 消息额外字段使用:取消/追加回复开关
	public static final int IPPUSH_FLAG_CLOSE = 0;
	/**
	 * Values for the message's extra reply switch: 0 closed, 1 open.
	 */
	public static final int IPPUSH_FLAG_OPEN = 1;

	/**
	 * 新建、编辑、查看、回复、转发 电文类型
	 */

	public static final int MSG_EDIT_TYPE_NEW = 0;
	/**
	 * Edit modes for the message screen; 0 is new and 4 is forward.
	 */
	public static final int MSG_EDIT_TYPE_DRAFT = 1;
	public static final int MSG_EDIT_TYPE_REPLY = 2;
	public static final int MSG_EDIT_TYPE_VIEW = 3;
	public static final int MSG_EDIT_TYPE_FORWARD = 4;


	/**
	 * Attachment kinds numbered from 1.
	 */
	public static final int NEW_EDIT_FILE_TYPE_PIC = 1;
	public static final int NEW_EDIT_FILE_TYPE_VOICE = 2;
	public static final int NEW_EDIT_FILE_TYPE_VIDEO = 3;
	public static final int NEW_EDIT_FILE_TYPE_ATTA = 4;

	public static final int COMMON_MEG_EDIT = 0;

	// TT消息状态
	public static final int MSG_STATUS_WRITING = 10;
	/**
	 * Send and download states are not numbered in flow order: SEND_FAIL (40) lies between ARRIVED
	 * (35) and READED (45), and DOWNLOAD_FAIL (60) comes before DOWNLOAD_DONE_ERROR (70) and DONE
	 * (80), so compare statuses by equality rather than by range.
	 */
	public static final int MSG_STATUS_SENDING = 20;
	public static final int MSG_STATUS_SEND_DONE = 30;
	public static final int MSG_STATUS_SEND_ARRIVED = 35;
	public static final int MSG_STATUS_SEND_READED = 45;
	public static final int MSG_STATUS_SEND_FAIL = 40;
	public static final int MSG_STATUS_DOWNLOADING = 50;
	public static final int MSG_STATUS_DOWNLOAD_DONE = 80;
	public static final int MSG_STATUS_DOWNLOAD_DONE_ERROR = 70;
	public static final int MSG_STATUS_DOWNLOAD_FAIL = 60;
	public static final int MSG_STATUS_READED = 90;

	// CSA
	public static final String CSA_GET_LEAVE_MESSAGE = "getmessage";
	/**
	 * Interface names for the Csa module; GetCsaUrl places such a name directly after "Csa/".
	 */
	public static final String CSA_GET_CUSTOM_SERVICE = "getcustomerservice";
	public static final String CSA_SEND_MESSAGE = "sendmessage";
	public static final String CSA_PUSH_MESSAGE = "pushmessage";
	public static final String CSA_UPLOAD_File = "uploadfile";
	public static final String CSA_NOTIFY_TRANS = "NotifyTrans";

	/**
	 * 号码类型
	 */
	public static final int AllPhone = 0;
	/**
	 * Phone number types; InnerPhone skips ahead to 10.
	 */
	public static final int MobilePhone = 1;
	public static final int UnicomPhone = 2;
	public static final int telecomPhone = 3;
	public static final int InnerPhone = 10;
	// UDP广播扩展包类型，和get方式区分开
	public static final int TT_UDPMSG_FORMAT_MESGRES = 2;

	/**
	 * UDP extension packet formats, kept apart from the get-based ones.
	 */
	public static final int TT_UDPMSG_FORMAT_IPPUSH = 3;

	/**
	 * Notification polling interval and day span; units are not stated.
	 */
	public static final int TT_GET_MESSAGE_NOTIFY_INTERVAL = 60;

	public static final int TT_GET_MESSAGE_NOTIFY_DAYSPAN = 3;

	// 协议地址
	public static final String PROTOCOL_ADDRESS = "http://office.vendor.example/Mod/BackOffice/web/"
			+ "SNSA/Agreement.html";

	/**
	 * Ends with "?", so callers append query parameters directly.
	 */
	public static final String GET_AUTHORITY = ClientConfig.ModuleServer+"/frameworka/getecinfo?";


	// 短链接
	public static final String GET_SHORT_LINK = ClientConfig.ModuleServer + "/shorturl/create?";

}
