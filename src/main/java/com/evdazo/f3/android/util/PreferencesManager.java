package com.evdazo.f3.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: servers and client params from GetAppConfig, the user, and flags.
 */
public class PreferencesManager {

	public static final String PREFERENCES_NAME = "f3_preferences";

	public static final String KEY_CENTRAL_SERVER = "central_server";
	public static final String KEY_HTTP_MAIN_SERVER = "http_main_server";
	public static final String KEY_UDP_MAIN_SERVER = "udp_main_server";
	public static final String KEY_UDP_MAIN_SERVER_PORT = "udp_main_server_port";
	public static final String KEY_REG_CMCC = "reg_toicp_cmcc";
	public static final String KEY_REG_UNICOM = "reg_toicp_unicom";
	public static final String KEY_REG_TELECOM = "reg_toicp_telecom";
	public static final String KEY_WEIXIN_KEY = "weixin_key";
	public static final String KEY_WEIBO_KEY = "weibo_key";
	public static final String KEY_WEIBO_BACK_URL = "weibo_back_url";
	public static final String KEY_QQ_KEY = "qq_key";
	public static final String KEY_SHELL_ITEMS = "shell_items";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_USER_PASSWORD = "user_password";
	public static final String KEY_USER_NEW_ID = "user_new_id";
	public static final String KEY_USER_NEW_PHONE = "user_new_phone";
	/**
	 * These three keys are prefixes: the full key is prefix plus user id, for example
	 * "user_centre_name_" + "123". Each user keeps their own values.
	 */
	public static final String KEY_USER_CENTRE_NAME = "user_centre_name_";
	public static final String KEY_USER_CENTRE_MSISDN = "user_centre_msisdn_";
	public static final String KEY_USER_HEAD_PHOTO = "user_head_photo_";
	public static final String KEY_CSA_DB_TABLE_UPDATED = "csa_db_table_updated";
	public static final String KEY_HTTP_PULL_TIME_RULE = "http_pull_time_rule";
	public static final String KEY_LAST_SCAN_TIME = "last_scan_time";
	public static final String KEY_SEND_REPORT_STATUS = "send_report_status";
	public static final String KEY_PUSHB_REFRESH = "pushb_refresh";
	public static final String KEY_CUR_WECHAT_TYPE = "cur_wechat_type";
	public static final String KEY_WEIXIN_SHARE_STATUE = "weixin_share_statue";
	public static final String KEY_WEIXIN_CIRCLE_SHARE_STATUE = "weixin_circle_share_statue";

	private SharedPreferences preferences;

	public PreferencesManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void savePreference(String key, String value) {
		// commit writes to disk before returning and blocks the calling thread until then.
		preferences.edit().putString(key, value).commit();
	}

	public void savePreference(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void savePreference(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public String getCentralServer() {
		// Unset server settings read as "" and the port as 0.
		return getString(KEY_CENTRAL_SERVER, "");
	}

	public String getHttpMainServer() {
		return getString(KEY_HTTP_MAIN_SERVER, "");
	}

	public String getUDPMainServer() {
		return getString(KEY_UDP_MAIN_SERVER, "");
	}

	public int getUDPMainServerPort() {
		return getInt(KEY_UDP_MAIN_SERVER_PORT, 0);
	}

	public String getRegToicpCMCC() {
		return getString(KEY_REG_CMCC, "");
	}

	public String getRegToicpUNICOM() {
		return getString(KEY_REG_UNICOM, "");
	}

	public String getRegToicpTELECOM() {
		return getString(KEY_REG_TELECOM, "");
	}

	public String getWeixinKey() {
		return getString(KEY_WEIXIN_KEY, "");
	}

	public String getWeiboKey() {
		return getString(KEY_WEIBO_KEY, "");
	}

	public String getWeiboBackUrl() {
		return getString(KEY_WEIBO_BACK_URL, "");
	}

	public String getQQKey() {
		return getString(KEY_QQ_KEY, "");
	}

	public String getShellItems() {
		return getString(KEY_SHELL_ITEMS, "");
	}

	public String getUserId(String defValue) {
		return getString(KEY_USER_ID, defValue);
	}

	public String getUserPassword(String defValue) {
		return getString(KEY_USER_PASSWORD, defValue);
	}

	/** The platform's id of the logged-in user; "" when nobody is logged in. */
	public String getUserNewId() {
		return getString(KEY_USER_NEW_ID, "");
	}

	public String getUserNewPhone() {
		return getString(KEY_USER_NEW_PHONE, "");
	}

	public String getUserCentreName(String userNewId) {
		return getString(KEY_USER_CENTRE_NAME + userNewId, "");
	}

	public void saveUserCentreName(String userNewId, String name) {
		savePreference(KEY_USER_CENTRE_NAME + userNewId, name);
	}

	public String getUserCentreMsisdn(String userNewId) {
		return getString(KEY_USER_CENTRE_MSISDN + userNewId, "");
	}

	public String getUserHeadPhotourl(String userNewId) {
		return getString(KEY_USER_HEAD_PHOTO + userNewId, "");
	}

	public void setUserHeadPhotourl(String userNewId, String url) {
		savePreference(KEY_USER_HEAD_PHOTO + userNewId, url);
	}

	/** Whether the chat's message table has been brought up to date once. */
	public boolean getIsCsaDbTableUpdateed() {
		return getBoolean(KEY_CSA_DB_TABLE_UPDATED, false);
	}

	public void setIsCsaDbTableUpdateed(boolean updated) {
		savePreference(KEY_CSA_DB_TABLE_UPDATED, updated);
	}

	/** The PushB poll windows, "HH:mm,HH:mm,intervalMinutes|..."; "" when none is set. */
	public String getHttpPullTimeRule() {
		return getString(KEY_HTTP_PULL_TIME_RULE, "");
	}

	public void setLastScanTime(long time) {
		// Stored as a long, so it must be read back with getLong; getInt on this key throws
		// ClassCastException.
		preferences.edit().putLong(KEY_LAST_SCAN_TIME, time).commit();
	}

	/** Whether the inbox reports read messages to the server; on unless turned off. */
	public boolean getSendReportStatus() {
		return getBoolean(KEY_SEND_REPORT_STATUS, true);
	}

	public void setPushBRefresh(boolean refresh) {
		savePreference(KEY_PUSHB_REFRESH, refresh);
	}

	/** Forgets the logged-in user: ids, phone and password. */
	public void resetUserInfo() {
		// Only these four keys go. The per-user name, msisdn and photo keys stay.
		preferences.edit().remove(KEY_USER_ID).remove(KEY_USER_PASSWORD).remove(KEY_USER_NEW_ID)
				.remove(KEY_USER_NEW_PHONE).commit();
	}

	/** The WeChat share under way: -1 a chat, 0 Moments. */
	public int getCurWeChatType() {
		// -1 when nothing was saved.
		return getInt(KEY_CUR_WECHAT_TYPE, -1);
	}

	public void setCurWeChatType(int type) {
		savePreference(KEY_CUR_WECHAT_TYPE, type);
	}

	/** Set when WeChat reports a chat share done. */
	public boolean getWeiXinShareStatue() {
		return getBoolean(KEY_WEIXIN_SHARE_STATUE, false);
	}

	public void setWeiXinShareStatue(boolean done) {
		savePreference(KEY_WEIXIN_SHARE_STATUE, done);
	}

	/** Set when WeChat reports a Moments share done. */
	public boolean getWeiXinCircleShareStatue() {
		return getBoolean(KEY_WEIXIN_CIRCLE_SHARE_STATUE, false);
	}

	public void setWeiXinCircleShareStatue(boolean done) {
		savePreference(KEY_WEIXIN_CIRCLE_SHARE_STATUE, done);
	}

	public static final String KEY_TITLE_BG_COLOR = "title_bg_color";

	/** The title bars' colour, the app's blue unless one was saved. */
	public int getTitleBgColor() {
		// An opaque ARGB value (alpha 0xFF).
		return getInt(KEY_TITLE_BG_COLOR, 0xFF1565C0);
	}
}
