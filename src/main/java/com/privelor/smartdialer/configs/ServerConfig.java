/*
 * Collects server settings as static values: a URL prefix, a port string and the endpoint paths,
 * each path built by putting SERVICE_PORT in front of it.
 */
package com.privelor.smartdialer.configs;

/**
 * 服务器配置
 * 
 */
public class ServerConfig {

	
	public static long SERVER_TIME_DIFF = 0;
	
	//服务器地址
	public static String SERVER_API_URL = "http://";
	/**
	 * The endpoint constants below copy this value when the class initialises, so reassigning
	 * SERVICE_PORT later does not change them.
	 */
	public static String SERVICE_PORT = ":26387";


	/*-----------服务接口----------------*/

	public final static String GET_PERMISSIONS = SERVICE_PORT + "/authentication";

	/**
	 * Each path has the form port plus path, for example ":26387/sync_call_log".
	 */
	public final static String GET_CALLLOG_DATA = SERVICE_PORT + "/sync_call_log";
	public final static String GET_CONNECTS_DATA = SERVICE_PORT + "/sync_contacts";
	public final static String GET_FAVOR_DATA = SERVICE_PORT + "/sync_favorite";

	public final static String GET_CONNECTS_PHOTO_DATA = SERVICE_PORT + "/getContactPhoto";//获取联系人头像

	public final static String GET_CONNECTS_FRIENDS_LIST = SERVICE_PORT+"/getuserlist";//获取好友列表

	public final static String SEND_SOUND_URL = SERVICE_PORT+"/uploadVoice";//上传音频

	public final static String DOWN_SOUND_URL = SERVICE_PORT+"/getVoice";//下载音频

	public final static String GET_REGISTER = SERVICE_PORT+"/registerAcount"; //注册语音端

	public final static String GET_TELPAD_NAME = SERVICE_PORT+"/getTelpadName"; //获取语音端
}
