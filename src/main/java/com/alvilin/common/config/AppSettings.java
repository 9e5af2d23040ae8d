/*
 * Holds the app's tunable settings as public static fields with built-in defaults, and lets three
 * sources overwrite them. loadUmengParams reads each key through UmengConfigReader.
 * loadAlvilinParams reads them through ParamsReader, checking each with a string, JSON or int
 * verifier. applyServerParams copies values out of a map and skips empty strings and zero ints.
 * Apart from decode_config, each read passes the field's current value as its fallback, so
 * whichever loader runs last wins only for the keys it supplies. The decode tuning fields are
 * derived: each loader stores the decode_config JSON, then calls parseDecodeConfig to split it.
 */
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
	public static String splashConfig = "";// 开机画面配置
	/** 直播电视数据类型同步时间间隔 */
	public static int liveTvSyncInterval = 1800000;
	/** launcher task 同步时间间隔*/
	public static int launcherTaskSyncInterval = 5400000;
	// 提示显示次数
	public static int hintShowTimes = 10;
	// 配置更新时间间隔
	public static int configurationsUpdateInterval = 360000;
	/**在线参数类型*/
	public static int onlineParamsType = 1;

	// 应用内更新类型
	public static int appUpgradeType = 1;

	/**按英文逗号分隔的webox设备型号，可以通过在线参数覆盖。*/
	public static String weboxDeviceName = "we10,we20,we20s,we20c,we20mg";
	/**无镜像设备名称清单,逗号分隔*/
	public static String noMirrorDeviceNames = "HM 1SW";
	/** 默认启用硬解的设备 */
	public static String hardwareDecodeDevices = "MiBOX,MiTV,Skyworth 8R93 E660E,Skyworth 8R96 E660E,"
			+"XMATE_A10S,SoftwinerEvb,we,godbox,Skyworth 8K9,Android on mt,LED,"
			+"A2,Q2,T2-EM2130,C2-EM2150";

	/** 支持视频缓存的设备型号列表 */
	public static String videoCachingDevices = "all";

	/** 支持电视直播缓存的设备型号列表 */
	public static String tvCachingDevices = "";

	/** 支持当前位置获取的设备型号 */
	public static String currentPositionDevices = "MiBOX,MiTV,AMLOGIC8726MX,"
			+ "f16ref,we,KBE_3066,wobo,10MOONS_D6,mygica TV box,"
			+ "10moons_ELF,R-8XX,M310,MagicBox,Leopard SOC," + "Skyworth 8R96,"
			+ "Fei yun su,rtd299x,Mstar Android Set-Top Box,VIDAABOX,"
			+ "SoftwinerEvb,Excheer,H7,SUBOR_G31,W30," + "V971,U30GT,Ramos,"
			+ "Nexus,TegraNote,ONDA,softwinner," + "MI PAD,MeLE-M6L";

	/** 音量屏蔽的设备列表 */
	public static String volumeShieldDevices = "Skyworth,PX3000," +
			"LeTVX60,Full AOSP on konka_800C";
	
	/** 延迟视频输出的设备列表 */
	public static String delayVideoOutputDevices = "Skyworth 8R93 E660E,Skyworth 8R96 E660E";
	/** 屏蔽p2p的设备型号列表 */
	public static String p2pShieldDevices = "";
	/** 保留字段 */
	public static String sHomeStayId = "";
	/**
	 * API缓存大小
	 */
	public static int maxApiCacheItemSize = 100;
	/**
	 * The default is 15 * 1024 * 1024 = 15,728,640 bytes. Each of the three loaders can replace
	 * it, along with maxApiCacheItemSize, and applyServerParams ignores a zero for either.
	 */
	public static int maxApiCacheByteSize = 15 * 1024 * 1024;

	/**
	 * 同步server时间间隔
	 */
	public static int syncServerTimeInterval = 1800000;

	/**
	 * app启动后执行任务前的延时（毫秒）
	 */
	public static int autoStartDelayInterval = 2000;
	
	/**
	 * 同步server参数时间间隔
	 */
	public static int syncServerParamsTime = 3600000;
	
	/** 友盟:解码设置*/
	public static String decodeConfig = "";
	/**
	 * These three are never read from a parameter source directly. Only parseDecodeConfig sets
	 * them, from the min_video_frames, detection_time and is_continue_check keys of decodeConfig.
	 * They keep these defaults while that JSON is empty or lacks the keys.
	 */
	public static int decodeMinVideoFrames = 25;	//默认：25
	public static int decodeFrameRateCount = 5;	//默认：5
	public static int decodeIsContinueCheck = 1;
	/** 云存储上传时间间隔 */
	public static int cloudUploadDuration = 1800000;

	/** log日志的过滤条件 */
	public static String logcatArgs = "";

	/**微信配置**/
	public static String weixinConfig = "";
	
	/** weixin图片幻灯片轮播时间**/
	public static int weixinPhotoSlideDuration = 5000;

	/**新log上报参数定义*/
	public static String newLogcatConfig = "";
	/**云存储配置*/
	public static String cloudStoreConfig = "";
	/**升级对话框取消按钮配置*/
	public static int upgradDialogCancelButtonConfig = 0;
	/**
	 * provider切换配置
	 */
	public static String switchProviderConfig = "";

	/**
	 * touchConfig and videoPlayLogNumber below are set by both load methods, and loadAlvilinParams
	 * checks them with jsonStore. applyServerParams has a key only for videoPlayLogNumber, so
	 * touchConfig never changes there.
	 */
	public static String touchConfig = "";
	
	public static String videoPlayLogNumber="";

	/**
	 * 播放器超时
	 */
	public static String playerTimeoutConfig = "";
	/**
	 * webox缓存配置
	 */
	public static String weboxCacheConfig = "";

	/**
	 * 数据统计配置
	 */
	public static String dataStatistics = "";

	/**
	 * Default 50, replaceable by all three loaders. A 0 from applyServerParams keeps the previous
	 * value, and loadAlvilinParams logs the value right after reading it.
	 */
	public static int likeFilterProgress = 50;	// 观看进度
	/** 猜你喜欢阈值时间，单位：ms */
	public static int likeFilterCumulativePlayerTime = 6000000;

	// 文件后缀名列表
	public static String fileSuffixes = "gif,jpeg,jpg,txt,png,bmp,jar,war,gz,json,torrent,so,tar,dll,zip,dex,apk";

	/** 同步推荐的直播电视的时间间隔*/
	public static int syncRecommendLiveTvInterval = 1200000;
	
	/**
	 * 测速页面的地址
	 */
	public static String accountNetworkUrl ="my.network.example";
	
	/** 低带宽超时设置 */
	public static String lowBandwidthTimeoutJson = "{\"time_set\":5000,\"speed_limit\":0}";
	/**
	 * 不同时间是否显示推送消息配置
	 */
	public static String pushMsgNotifyAllowConfig = "{\"max_times_daily\":2,\"hours\":[{\"hour\":10},{\"hour\":11},"
			+ "{\"hour\":17},{\"hour\":18}],\"guess_like_forbid_days\":7}";
	
	/**音乐配置*/
	public static String musicConfig = "{\"page_size\":500}";

	/** 节目列表标签超时 */
	public static int programlistLabelTimeout = 2000;

	/**
	 * The three verifiers are created once with the class and shared by every loadAlvilinParams
	 * call. stringStore checks plain text and device lists, jsonStore checks values that must be
	 * JSON, and intStore serves the integer reads.
	 */
	private static BaseVerifier stringStore = new BaseVerifier();
	private static JsonVerifier jsonStore = new JsonVerifier();
	private static ConfigIntStore intStore = new ConfigIntStore();
	
	/**
	 * Returns whatever the last load method stored. applyServerParams has no key for this field,
	 * so only loadUmengParams and loadAlvilinParams change it.
	 */
	public static int getOnlineParamsType(){
		return onlineParamsType;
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
		// Each read passes the field's current value as the fallback, so a field keeps its value
		// whenever the reader falls back. Any Throwable from a read propagates at once, leaving
		// the fields above it updated and those below unchanged.
		weboxDeviceName = UmengConfigReader.getConfigString(context, "webox_device_name", weboxDeviceName);
		noMirrorDeviceNames = UmengConfigReader.getConfigString(context, "no_mirror_device_name", noMirrorDeviceNames);
		Log.d(logTag, "initUmengParams ~~~  WEBOX_DEVICES_NAME = " + weboxDeviceName);

		hardwareDecodeDevices = UmengConfigReader.getConfigString(context, "default_use_hardware_decode_devices",
				hardwareDecodeDevices);

		currentPositionDevices = UmengConfigReader.getConfigString(context, "support_current_positon_devices",
				currentPositionDevices);

		videoCachingDevices = UmengConfigReader.getConfigString(context, "support_video_caching_devices",
				videoCachingDevices);
		tvCachingDevices = UmengConfigReader.getConfigString(context, "support_tv_caching_devices",
				tvCachingDevices);
		Log.d(logTag, "initUmengParams ~~~  SUPPORT_TV_CACHING_DEVICES = " + tvCachingDevices);
		volumeShieldDevices = UmengConfigReader.getConfigString(context, "volume_shield_device",
				volumeShieldDevices);
		delayVideoOutputDevices = UmengConfigReader.getConfigString(context, "delay_video_output_device",
				delayVideoOutputDevices) ;
		
		p2pShieldDevices = UmengConfigReader.getConfigString(context, "p2p_shield_devices",
				p2pShieldDevices);
		
		maxApiCacheItemSize = UmengConfigReader.getConfigInt(context, "max_api_cache_item_size", maxApiCacheItemSize);

		maxApiCacheByteSize = UmengConfigReader.getConfigInt(context, "max_api_cache_byte_size", maxApiCacheByteSize);

		
		syncServerTimeInterval = UmengConfigReader.getConfigInt(context, "sync_server_time_interval",
				syncServerTimeInterval);
		autoStartDelayInterval = UmengConfigReader.getConfigInt(context, "auto_start_delay_interval",
				autoStartDelayInterval);

		// Unlike its neighbours, this read passes null instead of decodeConfig as the fallback, so
		// the previous decode JSON is not what the reader falls back to.
		decodeConfig = UmengConfigReader.getConfigString(context, "decode_config", null);
		// Must come after the read above, because the three decode fields change only through
		// parseDecodeConfig, which works from the stored decodeConfig.
		parseDecodeConfig();

		cloudUploadDuration = UmengConfigReader.getConfigInt(context, "cloud_upload_duration",
				cloudUploadDuration);

		logcatArgs = UmengConfigReader.getConfigString(context, "logcat_filter", logcatArgs);
		
		newLogcatConfig = UmengConfigReader.getConfigString(context, "new_logcat_config", newLogcatConfig);
		
		weixinConfig = UmengConfigReader.getConfigString(context, "weixin_config", weixinConfig);
		
		cloudStoreConfig = UmengConfigReader.getConfigString(context, "cloudstore", cloudStoreConfig);
		
		switchProviderConfig = UmengConfigReader.getConfigString(context, "switch_provider_config", switchProviderConfig);
		
		touchConfig = UmengConfigReader.getConfigString(context, "touch_config", touchConfig);
		
		videoPlayLogNumber = UmengConfigReader.getConfigString(context, "video_play_log_number", videoPlayLogNumber);
		
		splashConfig = UmengConfigReader.getConfigString(context, "splash_config", splashConfig);
		
		playerTimeoutConfig = UmengConfigReader.getConfigString(context, "player_timeout_config", playerTimeoutConfig);
		
		dataStatistics = UmengConfigReader.getConfigString(context, "data_statistics", dataStatistics);
	
		fileSuffixes = UmengConfigReader.getConfigString(context, "file_suffix", fileSuffixes);
		
		likeFilterProgress = UmengConfigReader.getConfigInt(context, "like_filter_progress", likeFilterProgress);
		
		likeFilterCumulativePlayerTime = UmengConfigReader.getConfigInt(context, "like_filter_cumulative_player_time", likeFilterCumulativePlayerTime);
		
		syncRecommendLiveTvInterval = UmengConfigReader.getConfigInt(context, "sync_recommend_live_tv_interval", syncRecommendLiveTvInterval);
		
		liveTvSyncInterval = UmengConfigReader.getConfigInt(context, "live_tv_sync_interval", liveTvSyncInterval);
		launcherTaskSyncInterval = UmengConfigReader.getConfigInt(context, "launcher_task_sync_interval", launcherTaskSyncInterval);
		configurationsUpdateInterval = UmengConfigReader.getConfigInt(context, "configurations_update_interval", configurationsUpdateInterval);
		hintShowTimes = UmengConfigReader.getConfigInt(context, "hint_show_times", hintShowTimes);
		
		// This is the value getOnlineParamsType returns afterwards.
		onlineParamsType = UmengConfigReader.getConfigInt(context, "online_params_type", onlineParamsType);
		
		appUpgradeType = UmengConfigReader.getConfigInt(context, "app_upgrade_type", appUpgradeType);
		weboxCacheConfig = UmengConfigReader.getConfigString(context, "webox_cache_config", weboxCacheConfig);
		accountNetworkUrl = UmengConfigReader.getConfigString(context, "account_network_url", accountNetworkUrl);
		syncServerParamsTime = UmengConfigReader.getConfigInt(context,"sync_server_params_time",syncServerParamsTime);
		upgradDialogCancelButtonConfig = UmengConfigReader.getConfigInt(context,"upgrad_dialog_cancel_button_config",upgradDialogCancelButtonConfig);
		weixinPhotoSlideDuration = UmengConfigReader.getConfigInt(context,"weixin_photo_slide_duration_config",weixinPhotoSlideDuration);
		programlistLabelTimeout = UmengConfigReader.getConfigInt(context,"programlist_label_timeout",programlistLabelTimeout);
		lowBandwidthTimeoutJson = UmengConfigReader.getConfigString(context,"low_bandwidth_timeout_json", lowBandwidthTimeoutJson);
		pushMsgNotifyAllowConfig = UmengConfigReader.getConfigString(context, "push_msg_notify_allow_config_json", pushMsgNotifyAllowConfig);
		musicConfig = UmengConfigReader.getConfigString(context, "music_config", musicConfig);
	}


	/**
	 * 应用传入的参数，空值和0不覆盖
	 * @param params 参数表
	 */
	public static void applyServerParams(Map<String, Object> params) {
		// Strings replace a field only when non-empty and ints only when non-zero. Each int is
		// read through intParam, so a missing int key reads as 0 and is skipped.
		String webox_device_name = (String) params.get("webox_device_name");
		// A present value that is not a String makes the cast on the previous line throw
		// ClassCastException, aborting the rest of this method. An empty string keeps the old
		// device list.
		if(!StringUtil.isEmpty(webox_device_name)){
			weboxDeviceName = webox_device_name;
		}
		
		String hardware_decode_devices = (String)(params.get("default_use_hardware_decode_devices"));
		if (!StringUtil.isEmpty(hardware_decode_devices)) {
			hardwareDecodeDevices = hardware_decode_devices;
		}
		
		String current_position_devices = (String)(params.get("support_current_positon_devices"));
		if (!StringUtil.isEmpty(current_position_devices)) {
			currentPositionDevices = current_position_devices;
		} 
		
		String video_caching_devices = (String) params.get("support_video_caching_devices");
		if (!StringUtil.isEmpty(video_caching_devices)) {
			videoCachingDevices = video_caching_devices;
		}		
		
		String tv_caching_devices = (String) params.get("support_tv_caching_devices");
		if (!StringUtil.isEmpty(tv_caching_devices)) {
			tvCachingDevices = tv_caching_devices;
		}		
		
		String volume_shield_devices = (String) params.get("volume_shield_device");
		if (!StringUtil.isEmpty(volume_shield_devices)) {
			volumeShieldDevices = volume_shield_devices;
		}	
		
		String delay_video_output_devices=(String) params.get("delay_video_output_device");
		if(!StringUtil.isEmpty(delay_video_output_devices))
		{
		    delayVideoOutputDevices=delay_video_output_devices;
		}
		
		String p2p_shiled_devices = (String) params.get("p2p_shield_devices");
		if (!StringUtil.isEmpty(p2p_shiled_devices)) {
			p2pShieldDevices = p2p_shiled_devices;
		}	
		
		// A 0 from intParam, whether sent explicitly or caused by a missing key, keeps
		// maxApiCacheItemSize unchanged.
		int api_cache_item_size = intParam(params, "max_api_cache_item_size");
		if(api_cache_item_size != 0)
		{
			maxApiCacheItemSize = api_cache_item_size;
		}
		
		int api_cache_byte_size = intParam(params, "max_api_cache_byte_size");
		if(api_cache_byte_size != 0)
		{
			maxApiCacheByteSize = api_cache_byte_size;
		}

		int sync_server_time_internal = intParam(params, "sync_server_time_interval");
		if(sync_server_time_internal != 0)
		{
			syncServerTimeInterval = sync_server_time_internal;
		}
		
		int auto_start_delay_interval = intParam(params, "auto_start_delay_interval");
		if(auto_start_delay_interval!=0)
		{
			autoStartDelayInterval = auto_start_delay_interval;
		}

		int upload_time = intParam(params, "cloud_upload_duration");
		if(upload_time!=0)
		{
			cloudUploadDuration = upload_time;
		}
		
		String decode_config = (String)params.get("decode_config");	
		if(!StringUtil.isEmpty(decode_config)) {
			decodeConfig = decode_config;
		}
		// Runs even when decode_config was absent or empty. The current decodeConfig is then
		// re-parsed, and the decode fields are rewritten from the same JSON.
		parseDecodeConfig();
		
		String logcat_filter = (String)params.get("logcat_filter");
		if(!StringUtil.isEmpty(logcat_filter))
		{
			logcatArgs = logcat_filter;
		}

		String new_logcat_config = (String)params.get("new_logcat_config");
		if(!StringUtil.isEmpty(new_logcat_config)){
			newLogcatConfig = new_logcat_config;
		}
		
		String cloudstore_config = (String)params.get("cloudstore");
		if(!StringUtil.isEmpty(cloudstore_config)){
			cloudStoreConfig = cloudstore_config;
		}
		
		String weixin_config = (String)params.get("weixin_config");
		if(!StringUtil.isEmpty(weixin_config)){
			weixinConfig = weixin_config;
		}
		
		int like_filter_progress = intParam(params, "like_filter_progress");
		if(like_filter_progress != 0)
		{
			likeFilterProgress = like_filter_progress;
		}
		
		int like_filter_cumulative_player_time = intParam(params, "like_filter_cumulative_player_time");
		if(like_filter_cumulative_player_time != 0)
		{
			likeFilterCumulativePlayerTime = like_filter_cumulative_player_time;
		}
		
		int launcher_task_sync_interval = intParam(params, "launcher_task_sync_interval");
		if(launcher_task_sync_interval != 0)
		{
			launcherTaskSyncInterval = launcher_task_sync_interval;
		}
		
		int configurations_update_interval = intParam(params, "configurations_update_interval");
		if(configurations_update_interval != 0)
		{
			configurationsUpdateInterval = configurations_update_interval;
		}
		
		String webox_cache_config = (String) params.get("webox_cache_config");
		if(!StringUtil.isEmpty(webox_cache_config)){
			weboxCacheConfig = webox_cache_config;
		}
		
		int upgrad_dialog_cancel_button_config= intParam(params, "upgrad_dialog_cancel_button_config");
		if(upgrad_dialog_cancel_button_config!=0)
		{
			upgradDialogCancelButtonConfig = upgrad_dialog_cancel_button_config;
		}
		
		String video_play_log_number = (String) params.get("video_play_log_number");
		if(!StringUtil.isEmpty(video_play_log_number)){
			videoPlayLogNumber = video_play_log_number;
		}
		
		String splash_config = (String)params.get("splash_config");
		if(!StringUtil.isEmpty(splash_config)) {
			splashConfig = splash_config;
		}
		
		// Fields with no key in this method, such as noMirrorDeviceNames, switchProviderConfig,
		// liveTvSyncInterval and musicConfig, keep whatever a load method last set.
		int weixin_photo_slide_duration = intParam(params, "weixin_photo_slide_duration_config");
		if(weixin_photo_slide_duration!=0)
		{
			weixinPhotoSlideDuration = weixin_photo_slide_duration;
		}

	}

	/**
	 * A missing key or null value gives 0, which callers treat as "do not override". Any value
	 * that is not an Integer, for example a Long or a String, makes the cast throw
	 * ClassCastException.
	 */
	private static int intParam(Map<String, Object> params, String key) {
		Object value = params.get(key);
		return value == null ? 0 : (Integer) value;
	}

	/**
	 * Returns the current delay, which stays 2000 until a loader supplies
	 * auto_start_delay_interval.
	 */
	public static int getAutoStartDelayInterval(){
		return autoStartDelayInterval;
	}
	
	/**
	 * 读取togic在线参数并做校验
	 *
	 * @param context 上下文
	 */
	public static void loadAlvilinParams(Context context) throws Throwable {
		// String reads use readStringParamChecked, with the verifier chosen per key. stringStore
		// handles the device lists, logcat filter, suffix list and URL; jsonStore handles the JSON
		// configs. Every read except decode_config passes the field's current value as fallback. A
		// Throwable from any read ends the method, leaving earlier fields already replaced.
		weboxDeviceName = ParamsReader.readStringParamChecked(context, "webox_device_name", weboxDeviceName, stringStore);
		noMirrorDeviceNames = ParamsReader.readStringParamChecked(context, "no_mirror_device_name", noMirrorDeviceNames, stringStore);
		hardwareDecodeDevices = ParamsReader.readStringParamChecked(context, "default_use_hardware_decode_devices", hardwareDecodeDevices, stringStore);
		currentPositionDevices = ParamsReader.readStringParamChecked(context, "support_current_positon_devices", currentPositionDevices, stringStore);
		videoCachingDevices = ParamsReader.readStringParamChecked(context, "support_video_caching_devices", videoCachingDevices, stringStore);
		tvCachingDevices = ParamsReader.readStringParamChecked(context, "support_tv_caching_devices", tvCachingDevices, stringStore);
		volumeShieldDevices = ParamsReader.readStringParamChecked(context, "volume_shield_device", volumeShieldDevices, stringStore);
		delayVideoOutputDevices= ParamsReader.readStringParamChecked(context, "delay_video_output_device", delayVideoOutputDevices, stringStore);
		p2pShieldDevices = ParamsReader.readStringParamChecked(context, "p2p_shield_devices", p2pShieldDevices, stringStore);
		// Integer reads take no Context: readIntParamFromCache gets only the key, the current
		// value as fallback, and intStore.
		maxApiCacheItemSize = ParamsReader.readIntParamFromCache("max_api_cache_item_size", maxApiCacheItemSize, intStore);
		maxApiCacheByteSize = ParamsReader.readIntParamFromCache("max_api_cache_byte_size", maxApiCacheByteSize, intStore);
		syncServerTimeInterval = ParamsReader.readIntParamFromCache("sync_server_time_interval", syncServerTimeInterval, intStore);
		autoStartDelayInterval = ParamsReader.readIntParamFromCache("auto_start_delay_interval", autoStartDelayInterval, intStore);
		// As in loadUmengParams, the fallback is null. The value is checked by jsonStore before
		// parseDecodeConfig splits it on the next line.
		decodeConfig = ParamsReader.readStringParamChecked(context, "decode_config", null, jsonStore);
		parseDecodeConfig();
		cloudUploadDuration = ParamsReader.readIntParamFromCache("cloud_upload_duration", cloudUploadDuration, intStore);
		logcatArgs = ParamsReader.readStringParamChecked(context, "logcat_filter", logcatArgs, stringStore);
		newLogcatConfig = ParamsReader.readStringParamChecked(context, "new_logcat_config", newLogcatConfig, jsonStore);
		weixinConfig = ParamsReader.readStringParamChecked(context, "weixin_config", weixinConfig, jsonStore);
		cloudStoreConfig = ParamsReader.readStringParamChecked(context, "cloudstore", cloudStoreConfig, jsonStore);
		switchProviderConfig = ParamsReader.readStringParamChecked(context, "switch_provider_config", switchProviderConfig, jsonStore);
		touchConfig = ParamsReader.readStringParamChecked(context, "touch_config", touchConfig, jsonStore);
		videoPlayLogNumber = ParamsReader.readStringParamChecked(context, "video_play_log_number", videoPlayLogNumber, jsonStore);
		splashConfig = ParamsReader.readStringParamChecked(context, "splash_config", splashConfig, jsonStore);
		playerTimeoutConfig = ParamsReader.readStringParamChecked(context, "player_timeout_config", playerTimeoutConfig, jsonStore);
		dataStatistics = ParamsReader.readStringParamChecked(context, "data_statistics", dataStatistics, jsonStore);
		fileSuffixes = ParamsReader.readStringParamChecked(context, "file_suffix", fileSuffixes, stringStore);
		likeFilterProgress = ParamsReader.readIntParamFromCache("like_filter_progress", likeFilterProgress, intStore);
		Log.d(logTag, "initAlvilinParams ~~~  LIKE_FILTER_PROGRESS = " + likeFilterProgress);
		likeFilterCumulativePlayerTime = ParamsReader.readIntParamFromCache("like_filter_cumulative_player_time", likeFilterCumulativePlayerTime, intStore);
		syncRecommendLiveTvInterval = ParamsReader.readIntParamFromCache("sync_recommend_live_tv_interval", syncRecommendLiveTvInterval, intStore);
		liveTvSyncInterval = ParamsReader.readIntParamFromCache("live_tv_sync_interval", liveTvSyncInterval, intStore);
		launcherTaskSyncInterval = ParamsReader.readIntParamFromCache("launcher_task_sync_interval", launcherTaskSyncInterval, intStore);
		configurationsUpdateInterval = ParamsReader.readIntParamFromCache("configurations_update_interval", configurationsUpdateInterval, intStore);
		hintShowTimes = ParamsReader.readIntParamFromCache("hint_show_times", hintShowTimes, intStore);
		onlineParamsType =  ParamsReader.readIntParamFromCache("online_params_type", onlineParamsType, intStore);
		appUpgradeType = ParamsReader.readIntParamFromCache("app_upgrade_type",appUpgradeType, intStore);
		weboxCacheConfig = ParamsReader.readStringParamChecked(context, "webox_cache_config", weboxCacheConfig, jsonStore);
		accountNetworkUrl = ParamsReader.readStringParamChecked(context, "account_network_url", accountNetworkUrl, stringStore);
		syncServerParamsTime = ParamsReader.readIntParamFromCache("sync_server_params_time", syncServerParamsTime, intStore);
		lowBandwidthTimeoutJson = ParamsReader.readStringParamChecked(context, "low_bandwidth_timeout_json", lowBandwidthTimeoutJson, jsonStore);
		upgradDialogCancelButtonConfig = ParamsReader.readIntParamFromCache("upgrad_dialog_cancel_button_config",upgradDialogCancelButtonConfig, intStore);
		weixinPhotoSlideDuration = ParamsReader.readIntParamFromCache("weixin_photo_slide_duration_config",weixinPhotoSlideDuration, intStore);
		programlistLabelTimeout = ParamsReader.readIntParamFromCache("programlist_label_timeout", programlistLabelTimeout, intStore);
		Log.v(logTag, "SUPPORT_VIDEO_CACHING_DEVICES: " + videoCachingDevices
				+ ", SYNC_SERVER_TIME_INTERVAL: " + syncServerTimeInterval
				+ ", auto_start_delay_interval: " + autoStartDelayInterval);

		pushMsgNotifyAllowConfig = ParamsReader.readStringParamChecked(context, "push_msg_notify_allow_config_json", pushMsgNotifyAllowConfig, jsonStore);
		musicConfig = ParamsReader.readStringParamChecked(context, "music_config", musicConfig, jsonStore);
	}
	
	/**
	 * 解析在线参数解码配置
	 */
	private static void parseDecodeConfig() {
	    // Works on a local copy of decodeConfig. An empty config leaves all three decode fields
	    // untouched.
	    String config = decodeConfig;
	    try {
            if(!StringUtil.isEmpty(config)) {
                // Malformed text makes the JSONObject constructor throw before any field is
                // written, so nothing changes.
                JSONObject jsonObj = new JSONObject(config);
                // DECODE_MIN_VIDEO_FRAMES
                String value = jsonObj.optString("min_video_frames");
                // optString returns "" for a missing key, which this check skips. A value of "30"
                // sets 30, while text such as "abc" makes parseInt throw.
                if(!StringUtil.isEmpty(value)) {
                    decodeMinVideoFrames = Integer.parseInt(value);
                }
                // DECODE_DETECTION_TIME
                value = jsonObj.optString("detection_time");
                if(!StringUtil.isEmpty(value)) {
                    decodeFrameRateCount = Integer.parseInt(value);
                }
                // optInt keeps the current value when the key is missing or not numeric.
                decodeIsContinueCheck=jsonObj.optInt("is_continue_check", decodeIsContinueCheck);
                Logger.info(logTag, "DECODE_MIN_VIDEO_FRAMES : " + decodeMinVideoFrames + "; DECODE_DETECTION_TIME : " + decodeFrameRateCount
                        +"; DECODE_IS_CONTINUE_CHECK : " + decodeIsContinueCheck);
            }
        } catch (Exception e) {
            // Parsing stops at the first failure, and fields set before it keep their new values.
            // For example, with min_video_frames "30" and detection_time "x", decodeMinVideoFrames
            // becomes 30, while decodeFrameRateCount and decodeIsContinueCheck stay as they were.
            e.printStackTrace();
        }
    }
}
