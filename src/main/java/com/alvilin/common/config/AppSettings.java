package com.alvilin.common.config;

import android.content.Context;
import android.util.Log;

import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.UmengConfigReader;
import com.alvilin.params.ParamsReader;
import com.alvilin.verify.BaseVerifier;
import com.alvilin.verify.ConfigIntStore;
import com.alvilin.verify.JsonVerifier;

import java.util.Map;

import org.json.JSONObject;

/**
 *app的所有设置参数
 *
 */
public final class AppSettings {
	/**
	 * Every field here starts from its default and may be replaced later by the online parameter
	 * loaders.
	 */
	public static String SPLASH_CONFIG = "";// 开机画面配置
	/** 直播电视数据类型同步时间间隔 */
	public static int LIVE_TV_SYNC_INTERVAL = 1800000;
	/** launcher task 同步时间间隔*/
	public static int LAUNCHER_TASK_SYNC_INTERVAL = 5400000;
	// 提示显示次数
	public static int HINT_SHOW_TIMES = 10;
	// 配置更新时间间隔
	public static int CONFIGURATIONS_UPDATE_INTERVAL = 360000;
	/**在线参数类型*/
	public static int ONLINE_PARAMS_TYPE = 1;

	// 应用内更新类型
	public static int APP_UPGRADE_TYPE = 1;

	/**按英文逗号分隔的webox设备型号，可以通过在线参数覆盖。*/
	public static String WEBOX_DEVICE_NAME = "we10,we20,we20s,we20c,we20mg";
	/**无镜像设备名称清单,逗号分隔*/
	public static String NO_MIRROR_DEVICE_NAMES = "HM 1SW";
	/** 默认启用硬解的设备 */
	public static String HARDWARE_DECODE_DEVICES = "MiBOX,MiTV,Skyworth 8R93 E660E,Skyworth 8R96 E660E,"
			+"XMATE_A10S,SoftwinerEvb,we,godbox,Skyworth 8K9,Android on mt,LED,"
			+"A2,Q2,T2-EM2130,C2-EM2150";

	/** 支持视频缓存的设备型号列表 */
	public static String VIDEO_CACHING_DEVICES = "all";

	/** 支持电视直播缓存的设备型号列表 */
	public static String TV_CACHING_DEVICES = "";

	/** 支持当前位置获取的设备型号 */
	public static String CURRENT_POSITION_DEVICES = "MiBOX,MiTV,AMLOGIC8726MX,"
			+ "f16ref,we,KBE_3066,wobo,10MOONS_D6,mygica TV box,"
			+ "10moons_ELF,R-8XX,M310,MagicBox,Leopard SOC," + "Skyworth 8R96,"
			+ "Fei yun su,rtd299x,Mstar Android Set-Top Box,VIDAABOX,"
			+ "SoftwinerEvb,Excheer,H7,SUBOR_G31,W30," + "V971,U30GT,Ramos,"
			+ "Nexus,TegraNote,ONDA,softwinner," + "MI PAD,MeLE-M6L";

	/** 音量屏蔽的设备列表 */
	public static String VOLUME_SHIELD_DEVICES = "Skyworth,PX3000," +
			"LeTVX60,Full AOSP on konka_800C";
	
	/** 延迟视频输出的设备列表 */
	public static String DELAY_VIDEO_OUTPUT_DEVICES = "Skyworth 8R93 E660E,Skyworth 8R96 E660E";
	/** 屏蔽p2p的设备型号列表 */
	public static String P2P_SHIELD_DEVICES = "";
	/** 保留字段 */
	public static String RESERVED_STRING = "";
	/**
	 * API缓存大小
	 */
	public static int MAX_API_CACHE_ITEM_SIZE = 100;
	/**
	 * 15 MB in bytes: 15 × 1024 × 1024 = 15728640.
	 */
	public static int MAX_API_CACHE_BYTE_SIZE = 15 * 1024 * 1024;

	/**
	 * 同步server时间间隔
	 */
	public static int SYNC_SERVER_TIME_INTERVAL = 1800000;

	/**
	 * app启动后执行任务前的延时（毫秒）
	 */
	public static int AUTO_START_DELAY_INTERVAL = 2000;
	
	/**
	 * 同步server参数时间间隔
	 */
	public static int SYNC_SERVER_PARAMS_TIME = 3600000;
	
	/** 友盟:解码设置*/
	public static String DECODE_CONFIG = "";
	public static int DECODE_MIN_VIDEO_FRAMES = 25;	//默认：25
	public static int DECODE_DETECTION_TIME = 5;	//默认：5
	public static int DECODE_IS_CONTINUE_CHECK = 1;
	/** 云存储上传时间间隔 */
	public static int CLOUD_UPLOAD_DURATION = 1800000;

	/** log日志的过滤条件 */
	public static String LOGCAT_FILTER = "";

	/**微信配置**/
	public static String WEIXIN_CONFIG = "";
	
	/** weixin图片幻灯片轮播时间**/
	public static int WEIXIN_PHOTO_SLIDE_DURATION = 5000;

	/**新log上报参数定义*/
	public static String NEW_LOGCAT_CONFIG = "";
	/**云存储配置*/
	public static String CLOUDSTORE_CONFIG = "";
	/**升级对话框取消按钮配置*/
	public static int UPGRAD_DIALOG_CANCEL_BUTTON_CONFIG = 0;
	/**
	 * provider切换配置
	 */
	public static String SWITCH_PROVIDER_CONFIG = "";

	public static String TOUCH_CONFIG = "";
	
	public static String VIDEO_PLAY_LOG_NUMBER="";

	/**
	 * 播放器超时
	 */
	public static String PLAYER_TIMEOUT_CONFIG = "";
	/**
	 * webox缓存配置
	 */
	public static String WEBOX_CACHE_CONFIG = "";

	/**
	 * 数据统计配置
	 */
	public static String DATA_STATISTICS = "";

	public static int LIKE_FILTER_PROGRESS = 50;	// 观看进度
	/** 猜你喜欢阈值时间，单位：ms */
	public static int LIKE_FILTER_CUMULATIVE_PLAYER_TIME = 6000000;

	// 文件后缀名列表
	public static String FILE_SUFFIXES = "gif,jpeg,jpg,txt,png,bmp,jar,war,gz,json,torrent,so,tar,dll,zip,dex,apk";

	/** 同步推荐的直播电视的时间间隔*/
	public static int SYNC_RECOMMEND_LIVE_TV_INTERVAL = 1200000;
	
	/**
	 * 测速页面的地址
	 */
	public static String ACCOUNT_NETWORK_URL ="my.network.example";
	
	/** 低带宽超时设置 */
	public static String LOW_BANDWIDTH_TIMEOUT_JSON = "{\"time_set\":5000,\"speed_limit\":0}";
	/**
	 * 不同时间是否显示推送消息配置
	 */
	public static String PUSH_MSG_NOTIFY_ALLOW_CONFIG = "{\"max_times_daily\":2,\"hours\":[{\"hour\":10},{\"hour\":11},"
			+ "{\"hour\":17},{\"hour\":18}],\"guess_like_forbid_days\":7}";
	
	/**音乐配置*/
	public static String MUSIC_CONFIG = "{\"page_size\":500}";

	/** 节目列表标签超时 */
	public static int PROGRAMLIST_LABEL_TIMEOUT = 2000;

	/**
	 * One verifier per value kind: plain strings, JSON strings and ints.
	 */
	private static BaseVerifier stringStore = new BaseVerifier();
	private static JsonVerifier jsonStore = new JsonVerifier();
	private static ConfigIntStore intStore = new ConfigIntStore();
	
	public static int getOnlineParamsType(){
		return ONLINE_PARAMS_TYPE;
	}
	
	public static StringBuilder toHttpUrl(String url) {
		StringBuilder urlBuff = new StringBuilder(url);
		if (!url.startsWith("http://")) {
			urlBuff.insert(0, "http://");
		}

		return urlBuff;
	}

	private static final String logTag = "AppSettings";

	/**
	 * 读取友盟在线参数
	 */
	public static void loadUmengParams(Context context) throws Throwable {
		// Each value uses its current value as the default, so a missing key keeps what was there.
		WEBOX_DEVICE_NAME = UmengConfigReader.getConfigString(context, "webox_device_name", WEBOX_DEVICE_NAME);
		NO_MIRROR_DEVICE_NAMES = UmengConfigReader.getConfigString(context, "no_mirror_device_name", NO_MIRROR_DEVICE_NAMES);
		Log.d(logTag, "initUmengParams ~~~  WEBOX_DEVICES_NAME = " + WEBOX_DEVICE_NAME);

		HARDWARE_DECODE_DEVICES = UmengConfigReader.getConfigString(context, "default_use_hardware_decode_devices",
				HARDWARE_DECODE_DEVICES);

		CURRENT_POSITION_DEVICES = UmengConfigReader.getConfigString(context, "support_current_positon_devices",
				CURRENT_POSITION_DEVICES);

		VIDEO_CACHING_DEVICES = UmengConfigReader.getConfigString(context, "support_video_caching_devices",
				VIDEO_CACHING_DEVICES);
		TV_CACHING_DEVICES = UmengConfigReader.getConfigString(context, "support_tv_caching_devices",
				TV_CACHING_DEVICES);
		Log.d(logTag, "initUmengParams ~~~  SUPPORT_TV_CACHING_DEVICES = " + TV_CACHING_DEVICES);
		VOLUME_SHIELD_DEVICES = UmengConfigReader.getConfigString(context, "volume_shield_device",
				VOLUME_SHIELD_DEVICES);
		DELAY_VIDEO_OUTPUT_DEVICES = UmengConfigReader.getConfigString(context, "delay_video_output_device",
				DELAY_VIDEO_OUTPUT_DEVICES) ;
		
		P2P_SHIELD_DEVICES = UmengConfigReader.getConfigString(context, "p2p_shield_devices",
				P2P_SHIELD_DEVICES);
		
		MAX_API_CACHE_ITEM_SIZE = UmengConfigReader.getConfigInt(context, "max_api_cache_item_size", MAX_API_CACHE_ITEM_SIZE);

		MAX_API_CACHE_BYTE_SIZE = UmengConfigReader.getConfigInt(context, "max_api_cache_byte_size", MAX_API_CACHE_BYTE_SIZE);

		
		SYNC_SERVER_TIME_INTERVAL = UmengConfigReader.getConfigInt(context, "sync_server_time_interval",
				SYNC_SERVER_TIME_INTERVAL);
		AUTO_START_DELAY_INTERVAL = UmengConfigReader.getConfigInt(context, "auto_start_delay_interval",
				AUTO_START_DELAY_INTERVAL);

		// Default is null, not the current value, so a missing key clears DECODE_CONFIG; the parse
		// below then leaves the decode numbers unchanged.
		DECODE_CONFIG = UmengConfigReader.getConfigString(context, "decode_config", null);
		parseDecodeConfig();

		CLOUD_UPLOAD_DURATION = UmengConfigReader.getConfigInt(context, "cloud_upload_duration",
				CLOUD_UPLOAD_DURATION);

		LOGCAT_FILTER = UmengConfigReader.getConfigString(context, "logcat_filter", LOGCAT_FILTER);
		
		NEW_LOGCAT_CONFIG = UmengConfigReader.getConfigString(context, "new_logcat_config", NEW_LOGCAT_CONFIG);
		
		WEIXIN_CONFIG = UmengConfigReader.getConfigString(context, "weixin_config", WEIXIN_CONFIG);
		
		CLOUDSTORE_CONFIG = UmengConfigReader.getConfigString(context, "cloudstore", CLOUDSTORE_CONFIG);
		
		SWITCH_PROVIDER_CONFIG = UmengConfigReader.getConfigString(context, "switch_provider_config", SWITCH_PROVIDER_CONFIG);
		
		TOUCH_CONFIG = UmengConfigReader.getConfigString(context, "touch_config", TOUCH_CONFIG);
		
		VIDEO_PLAY_LOG_NUMBER = UmengConfigReader.getConfigString(context, "video_play_log_number", VIDEO_PLAY_LOG_NUMBER);
		
		SPLASH_CONFIG = UmengConfigReader.getConfigString(context, "splash_config", SPLASH_CONFIG);
		
		PLAYER_TIMEOUT_CONFIG = UmengConfigReader.getConfigString(context, "player_timeout_config", PLAYER_TIMEOUT_CONFIG);
		
		DATA_STATISTICS = UmengConfigReader.getConfigString(context, "data_statistics", DATA_STATISTICS);
	
		FILE_SUFFIXES = UmengConfigReader.getConfigString(context, "file_suffix", FILE_SUFFIXES);
		
		LIKE_FILTER_PROGRESS = UmengConfigReader.getConfigInt(context, "like_filter_progress", LIKE_FILTER_PROGRESS);
		
		LIKE_FILTER_CUMULATIVE_PLAYER_TIME = UmengConfigReader.getConfigInt(context, "like_filter_cumulative_player_time", LIKE_FILTER_CUMULATIVE_PLAYER_TIME);
		
		SYNC_RECOMMEND_LIVE_TV_INTERVAL = UmengConfigReader.getConfigInt(context, "sync_recommend_live_tv_interval", SYNC_RECOMMEND_LIVE_TV_INTERVAL);
		
		LIVE_TV_SYNC_INTERVAL = UmengConfigReader.getConfigInt(context, "live_tv_sync_interval", LIVE_TV_SYNC_INTERVAL);
		LAUNCHER_TASK_SYNC_INTERVAL = UmengConfigReader.getConfigInt(context, "launcher_task_sync_interval", LAUNCHER_TASK_SYNC_INTERVAL);
		CONFIGURATIONS_UPDATE_INTERVAL = UmengConfigReader.getConfigInt(context, "configurations_update_interval", CONFIGURATIONS_UPDATE_INTERVAL);
		HINT_SHOW_TIMES = UmengConfigReader.getConfigInt(context, "hint_show_times", HINT_SHOW_TIMES);
		
		ONLINE_PARAMS_TYPE = UmengConfigReader.getConfigInt(context, "online_params_type", ONLINE_PARAMS_TYPE);
		
		APP_UPGRADE_TYPE = UmengConfigReader.getConfigInt(context, "app_upgrade_type", APP_UPGRADE_TYPE);
		WEBOX_CACHE_CONFIG = UmengConfigReader.getConfigString(context, "webox_cache_config", WEBOX_CACHE_CONFIG);
		ACCOUNT_NETWORK_URL = UmengConfigReader.getConfigString(context, "account_network_url", ACCOUNT_NETWORK_URL);
		SYNC_SERVER_PARAMS_TIME = UmengConfigReader.getConfigInt(context,"sync_server_params_time",SYNC_SERVER_PARAMS_TIME);
		UPGRAD_DIALOG_CANCEL_BUTTON_CONFIG = UmengConfigReader.getConfigInt(context,"upgrad_dialog_cancel_button_config",UPGRAD_DIALOG_CANCEL_BUTTON_CONFIG);
		WEIXIN_PHOTO_SLIDE_DURATION = UmengConfigReader.getConfigInt(context,"weixin_photo_slide_duration_config",WEIXIN_PHOTO_SLIDE_DURATION);
		PROGRAMLIST_LABEL_TIMEOUT = UmengConfigReader.getConfigInt(context,"programlist_label_timeout",PROGRAMLIST_LABEL_TIMEOUT);
		LOW_BANDWIDTH_TIMEOUT_JSON = UmengConfigReader.getConfigString(context,"low_bandwidth_timeout_json", LOW_BANDWIDTH_TIMEOUT_JSON);
		PUSH_MSG_NOTIFY_ALLOW_CONFIG = UmengConfigReader.getConfigString(context, "push_msg_notify_allow_config_json", PUSH_MSG_NOTIFY_ALLOW_CONFIG);
		MUSIC_CONFIG = UmengConfigReader.getConfigString(context, "music_config", MUSIC_CONFIG);
	}


	/**
	 * 应用传入的参数，空值和0不覆盖
	 * @param params 参数表
	 */
	public static void applyServerParams(Map<String, Object> params) {
		// Strings replace a field only when non-empty and ints only when non-zero. Each int is
		// unboxed straight from the map, so a missing int key throws instead of being skipped.
		String webox_device_name = (String) params.get("webox_device_name");
		if(!StringUtil.isEmpty(webox_device_name)){
			WEBOX_DEVICE_NAME = webox_device_name;
		}
		
		String hardware_decode_devices = (String)(params.get("default_use_hardware_decode_devices"));
		if (!StringUtil.isEmpty(hardware_decode_devices)) {
			HARDWARE_DECODE_DEVICES = hardware_decode_devices;
		}
		
		String current_position_devices = (String)(params.get("support_current_positon_devices"));
		if (!StringUtil.isEmpty(current_position_devices)) {
			CURRENT_POSITION_DEVICES = current_position_devices;
		} 
		
		String video_caching_devices = (String) params.get("support_video_caching_devices");
		if (!StringUtil.isEmpty(video_caching_devices)) {
			VIDEO_CACHING_DEVICES = video_caching_devices;
		}		
		
		String tv_caching_devices = (String) params.get("support_tv_caching_devices");
		if (!StringUtil.isEmpty(tv_caching_devices)) {
			TV_CACHING_DEVICES = tv_caching_devices;
		}		
		
		String volume_shield_devices = (String) params.get("volume_shield_device");
		if (!StringUtil.isEmpty(volume_shield_devices)) {
			VOLUME_SHIELD_DEVICES = volume_shield_devices;
		}	
		
		String delay_video_output_devices=(String) params.get("delay_video_output_device");
		if(!StringUtil.isEmpty(delay_video_output_devices))
		{
		    DELAY_VIDEO_OUTPUT_DEVICES=delay_video_output_devices;
		}
		
		String p2p_shiled_devices = (String) params.get("p2p_shield_devices");
		if (!StringUtil.isEmpty(p2p_shiled_devices)) {
			P2P_SHIELD_DEVICES = p2p_shiled_devices;
		}	
		
		int api_cache_item_size = (Integer) params.get("max_api_cache_item_size");
		if(api_cache_item_size != 0)
		{
			MAX_API_CACHE_ITEM_SIZE = api_cache_item_size;
		}
		
		int api_cache_byte_size = (Integer) params.get("max_api_cache_byte_size");
		if(api_cache_byte_size != 0)
		{
			MAX_API_CACHE_BYTE_SIZE = api_cache_byte_size;
		}

		int sync_server_time_internal = (Integer)params.get("sync_server_time_interval");
		if(sync_server_time_internal != 0)
		{
			SYNC_SERVER_TIME_INTERVAL = sync_server_time_internal;
		}
		
		int auto_start_delay_interval = (Integer) params.get("auto_start_delay_interval");
		if(auto_start_delay_interval!=0)
		{
			AUTO_START_DELAY_INTERVAL = auto_start_delay_interval;
		}

		int upload_time = (Integer)params.get("cloud_upload_duration");
		if(upload_time!=0)
		{
			CLOUD_UPLOAD_DURATION = upload_time;
		}
		
		String decode_config = (String)params.get("decode_config");	
		if(!StringUtil.isEmpty(decode_config)) {
			DECODE_CONFIG = decode_config;
		}
		// Runs even when decode_config was absent, reparsing the current value.
		parseDecodeConfig();
		
		String logcat_filter = (String)params.get("logcat_filter");
		if(!StringUtil.isEmpty(logcat_filter))
		{
			LOGCAT_FILTER = logcat_filter;
		}

		String new_logcat_config = (String)params.get("new_logcat_config");
		if(!StringUtil.isEmpty(new_logcat_config)){
			NEW_LOGCAT_CONFIG = new_logcat_config;
		}
		
		String cloudstore_config = (String)params.get("cloudstore");
		if(!StringUtil.isEmpty(cloudstore_config)){
			CLOUDSTORE_CONFIG = cloudstore_config;
		}
		
		String weixin_config = (String)params.get("weixin_config");
		if(!StringUtil.isEmpty(weixin_config)){
			WEIXIN_CONFIG = weixin_config;
		}
		
		int like_filter_progress = (Integer)params.get("like_filter_progress");
		if(like_filter_progress != 0)
		{
			LIKE_FILTER_PROGRESS = like_filter_progress;
		}
		
		int like_filter_cumulative_player_time = (Integer)params.get("like_filter_cumulative_player_time");
		if(like_filter_cumulative_player_time != 0)
		{
			LIKE_FILTER_CUMULATIVE_PLAYER_TIME = like_filter_cumulative_player_time;
		}
		
		int launcher_task_sync_interval = (Integer)params.get("launcher_task_sync_interval");
		if(launcher_task_sync_interval != 0)
		{
			LAUNCHER_TASK_SYNC_INTERVAL = launcher_task_sync_interval;
		}
		
		int configurations_update_interval = (Integer)params.get("configurations_update_interval");
		if(configurations_update_interval != 0)
		{
			CONFIGURATIONS_UPDATE_INTERVAL = configurations_update_interval;
		}
		
		String webox_cache_config = (String) params.get("webox_cache_config");
		if(!StringUtil.isEmpty(webox_cache_config)){
			WEBOX_CACHE_CONFIG = webox_cache_config;
		}
		
		int upgrad_dialog_cancel_button_config= (Integer)params.get("upgrad_dialog_cancel_button_config");
		if(upgrad_dialog_cancel_button_config!=0)
		{
			UPGRAD_DIALOG_CANCEL_BUTTON_CONFIG = upgrad_dialog_cancel_button_config;
		}
		
		String video_play_log_number = (String) params.get("video_play_log_number");
		if(!StringUtil.isEmpty(video_play_log_number)){
			VIDEO_PLAY_LOG_NUMBER = video_play_log_number;
		}
		
		String splash_config = (String)params.get("splash_config");
		if(!StringUtil.isEmpty(splash_config)) {
			SPLASH_CONFIG = splash_config;
		}
		
		int weixin_photo_slide_duration = (Integer)params.get("weixin_photo_slide_duration_config");
		if(weixin_photo_slide_duration!=0)
		{
			WEIXIN_PHOTO_SLIDE_DURATION = weixin_photo_slide_duration;
		}

	}

	public static int getAutoStartDelayInterval(){
		return AUTO_START_DELAY_INTERVAL;
	}
	
	/**
	 * 读取togic在线参数并做校验
	 *
	 * @param context 上下文
	 */
	public static void loadAlvilinParams(Context context) throws Throwable {
		WEBOX_DEVICE_NAME = ParamsReader.readStringParamChecked(context, "webox_device_name", WEBOX_DEVICE_NAME, stringStore);
		NO_MIRROR_DEVICE_NAMES = ParamsReader.readStringParamChecked(context, "no_mirror_device_name", NO_MIRROR_DEVICE_NAMES, stringStore);
		HARDWARE_DECODE_DEVICES = ParamsReader.readStringParamChecked(context, "default_use_hardware_decode_devices", HARDWARE_DECODE_DEVICES, stringStore);
		CURRENT_POSITION_DEVICES = ParamsReader.readStringParamChecked(context, "support_current_positon_devices", CURRENT_POSITION_DEVICES, stringStore);
		VIDEO_CACHING_DEVICES = ParamsReader.readStringParamChecked(context, "support_video_caching_devices", VIDEO_CACHING_DEVICES, stringStore);
		TV_CACHING_DEVICES = ParamsReader.readStringParamChecked(context, "support_tv_caching_devices", TV_CACHING_DEVICES, stringStore);
		VOLUME_SHIELD_DEVICES = ParamsReader.readStringParamChecked(context, "volume_shield_device", VOLUME_SHIELD_DEVICES, stringStore);
		DELAY_VIDEO_OUTPUT_DEVICES= ParamsReader.readStringParamChecked(context, "delay_video_output_device", DELAY_VIDEO_OUTPUT_DEVICES, stringStore);
		P2P_SHIELD_DEVICES = ParamsReader.readStringParamChecked(context, "p2p_shield_devices", P2P_SHIELD_DEVICES, stringStore);
		MAX_API_CACHE_ITEM_SIZE = ParamsReader.readIntParamFromCache("max_api_cache_item_size", MAX_API_CACHE_ITEM_SIZE, intStore);
		MAX_API_CACHE_BYTE_SIZE = ParamsReader.readIntParamFromCache("max_api_cache_byte_size", MAX_API_CACHE_BYTE_SIZE, intStore);
		SYNC_SERVER_TIME_INTERVAL = ParamsReader.readIntParamFromCache("sync_server_time_interval", SYNC_SERVER_TIME_INTERVAL, intStore);
		AUTO_START_DELAY_INTERVAL = ParamsReader.readIntParamFromCache("auto_start_delay_interval", AUTO_START_DELAY_INTERVAL, intStore);
		// As in the Umeng loader, the default is null, so an unaccepted value clears the decode
		// config.
		DECODE_CONFIG = ParamsReader.readStringParamChecked(context, "decode_config", null, jsonStore);
		parseDecodeConfig();
		CLOUD_UPLOAD_DURATION = ParamsReader.readIntParamFromCache("cloud_upload_duration", CLOUD_UPLOAD_DURATION, intStore);
		LOGCAT_FILTER = ParamsReader.readStringParamChecked(context, "logcat_filter", LOGCAT_FILTER, stringStore);
		NEW_LOGCAT_CONFIG = ParamsReader.readStringParamChecked(context, "new_logcat_config", NEW_LOGCAT_CONFIG, jsonStore);
		WEIXIN_CONFIG = ParamsReader.readStringParamChecked(context, "weixin_config", WEIXIN_CONFIG, jsonStore);
		CLOUDSTORE_CONFIG = ParamsReader.readStringParamChecked(context, "cloudstore", CLOUDSTORE_CONFIG, jsonStore);
		SWITCH_PROVIDER_CONFIG = ParamsReader.readStringParamChecked(context, "switch_provider_config", SWITCH_PROVIDER_CONFIG, jsonStore);
		TOUCH_CONFIG = ParamsReader.readStringParamChecked(context, "touch_config", TOUCH_CONFIG, jsonStore);
		VIDEO_PLAY_LOG_NUMBER = ParamsReader.readStringParamChecked(context, "video_play_log_number", VIDEO_PLAY_LOG_NUMBER, jsonStore);
		SPLASH_CONFIG = ParamsReader.readStringParamChecked(context, "splash_config", SPLASH_CONFIG, jsonStore);
		PLAYER_TIMEOUT_CONFIG = ParamsReader.readStringParamChecked(context, "player_timeout_config", PLAYER_TIMEOUT_CONFIG, jsonStore);
		DATA_STATISTICS = ParamsReader.readStringParamChecked(context, "data_statistics", DATA_STATISTICS, jsonStore);
		FILE_SUFFIXES = ParamsReader.readStringParamChecked(context, "file_suffix", FILE_SUFFIXES, stringStore);
		LIKE_FILTER_PROGRESS = ParamsReader.readIntParamFromCache("like_filter_progress", LIKE_FILTER_PROGRESS, intStore);
		Log.d(logTag, "initAlvilinParams ~~~  LIKE_FILTER_PROGRESS = " + LIKE_FILTER_PROGRESS);
		LIKE_FILTER_CUMULATIVE_PLAYER_TIME = ParamsReader.readIntParamFromCache("like_filter_cumulative_player_time", LIKE_FILTER_CUMULATIVE_PLAYER_TIME, intStore);
		SYNC_RECOMMEND_LIVE_TV_INTERVAL = ParamsReader.readIntParamFromCache("sync_recommend_live_tv_interval", SYNC_RECOMMEND_LIVE_TV_INTERVAL, intStore);
		LIVE_TV_SYNC_INTERVAL = ParamsReader.readIntParamFromCache("live_tv_sync_interval", LIVE_TV_SYNC_INTERVAL, intStore);
		LAUNCHER_TASK_SYNC_INTERVAL = ParamsReader.readIntParamFromCache("launcher_task_sync_interval", LAUNCHER_TASK_SYNC_INTERVAL, intStore);
		CONFIGURATIONS_UPDATE_INTERVAL = ParamsReader.readIntParamFromCache("configurations_update_interval", CONFIGURATIONS_UPDATE_INTERVAL, intStore);
		HINT_SHOW_TIMES = ParamsReader.readIntParamFromCache("hint_show_times", HINT_SHOW_TIMES, intStore);
		ONLINE_PARAMS_TYPE =  ParamsReader.readIntParamFromCache("online_params_type", ONLINE_PARAMS_TYPE, intStore);
		APP_UPGRADE_TYPE = ParamsReader.readIntParamFromCache("app_upgrade_type",APP_UPGRADE_TYPE, intStore);
		WEBOX_CACHE_CONFIG = ParamsReader.readStringParamChecked(context, "webox_cache_config", WEBOX_CACHE_CONFIG, jsonStore);
		ACCOUNT_NETWORK_URL = ParamsReader.readStringParamChecked(context, "account_network_url", ACCOUNT_NETWORK_URL, stringStore);
		SYNC_SERVER_PARAMS_TIME = ParamsReader.readIntParamFromCache("sync_server_params_time", SYNC_SERVER_PARAMS_TIME, intStore);
		LOW_BANDWIDTH_TIMEOUT_JSON = ParamsReader.readStringParamChecked(context, "low_bandwidth_timeout_json", LOW_BANDWIDTH_TIMEOUT_JSON, jsonStore);
		UPGRAD_DIALOG_CANCEL_BUTTON_CONFIG = ParamsReader.readIntParamFromCache("upgrad_dialog_cancel_button_config",UPGRAD_DIALOG_CANCEL_BUTTON_CONFIG, intStore);
		WEIXIN_PHOTO_SLIDE_DURATION = ParamsReader.readIntParamFromCache("weixin_photo_slide_duration_config",WEIXIN_PHOTO_SLIDE_DURATION, intStore);
		PROGRAMLIST_LABEL_TIMEOUT = ParamsReader.readIntParamFromCache("programlist_label_timeout", PROGRAMLIST_LABEL_TIMEOUT, intStore);
		Log.v(logTag, "SUPPORT_VIDEO_CACHING_DEVICES: " + VIDEO_CACHING_DEVICES
				+ ", SYNC_SERVER_TIME_INTERVAL: " + SYNC_SERVER_TIME_INTERVAL
				+ ", auto_start_delay_interval: " + AUTO_START_DELAY_INTERVAL);

		PUSH_MSG_NOTIFY_ALLOW_CONFIG = ParamsReader.readStringParamChecked(context, "push_msg_notify_allow_config_json", PUSH_MSG_NOTIFY_ALLOW_CONFIG, jsonStore);
		MUSIC_CONFIG = ParamsReader.readStringParamChecked(context, "music_config", MUSIC_CONFIG, jsonStore);
	}
	
	/**
	 * 解析在线参数解码配置
	 */
	private static void parseDecodeConfig() {
	    String config = DECODE_CONFIG;
	    try {
            // An empty or null config leaves all three decode values as they were.
            if(!StringUtil.isEmpty(config)) {
                JSONObject jsonObj = new JSONObject(config);
                // DECODE_MIN_VIDEO_FRAMES
                String value = jsonObj.optString("min_video_frames");
                if(!StringUtil.isEmpty(value)) {
                    DECODE_MIN_VIDEO_FRAMES = Integer.parseInt(value);
                }
                // DECODE_DETECTION_TIME
                value = jsonObj.optString("detection_time");
                if(!StringUtil.isEmpty(value)) {
                    DECODE_DETECTION_TIME = Integer.parseInt(value);
                }
                // optInt keeps the current value when the key is missing.
                DECODE_IS_CONTINUE_CHECK=jsonObj.optInt("is_continue_check", DECODE_IS_CONTINUE_CHECK);
                Logger.info(logTag, "DECODE_MIN_VIDEO_FRAMES : " + DECODE_MIN_VIDEO_FRAMES + "; DECODE_DETECTION_TIME : " + DECODE_DETECTION_TIME
                        +"; DECODE_IS_CONTINUE_CHECK : " + DECODE_IS_CONTINUE_CHECK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
