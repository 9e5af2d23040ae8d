/*
 * Describes one splash image as read by Gson: its URL, a selection weight, a per-device flag and a
 * start/end window given as strings. Both public checks require a non-empty URL and device
 * support, and they differ only in the time test. isActiveNow needs the current time inside both
 * bounds, while hasNotEnded only needs it at or before the end.
 */
package com.alvilin.launcher.model;

import com.google.gson.annotations.SerializedName;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.TimeFormatter;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.util.Date;

public final class SplashImage {

	@SerializedName("weight")
	private int weight;
	
	@SerializedName("on_webox")
	private boolean onWebox;
	
	@SerializedName("start_time")
	private String startTime;
	
	@SerializedName("end_time")
	private String endTime;
	
	@SerializedName("url")
	private String url;
	
	/**
	 * 判断是否支持webox显示， true为支持
	 * @return
	 */
	private boolean isSupportedDevice() {
		// On a device that is not a webox every image is accepted. On a webox device the image
		// must set on_webox.
		return (onWebox || !AbsMediaPlayer.isWeboxDevice());
	}
	
	/**
	 * 获取闪屏权重
	 * @return
	 */
	final public int getWeight() {
		return weight;
	}
	
	/**
	 * 获取图片地址
	 * @return
	 */
	final public String getUrl() {
		return url;
	}

	/**
	 * 判断该闪屏图片是否当前生效的
	 * @return
	 */
	final public boolean isActiveNow() {
		return isSupportedDevice() && isInTimeRange() && !StringUtil.isEmpty(url);
	}
	
	/**
	 * 判断该闪屏图片是否尚未过期
	 * @return
	 */
	final public boolean hasNotEnded() {
		return isSupportedDevice() && isBeforeEndTime() && !StringUtil.isEmpty(url);
	}
	
	/**
	 * 判断当前时间是否在配置生效的时间范围（false则不显示该图片）
	 * @return
	 */
	private boolean isInTimeRange() {
		long now = System.currentTimeMillis();
		
		Date sd = TimeFormatter.parseDate(startTime); // 解析起始时间点
		Date ed = TimeFormatter.parseDate(endTime); // 解析结束时间点
		// A time that parseDate does not turn into a Date maps to 0, which the return check treats
		// as missing, so the image is inactive. Both bounds are inclusive.
		long sl = ((sd != null) ? sd.getTime() : 0);
		long el = ((ed != null) ? ed.getTime() : 0);
		
		return ((sl != 0) && (el != 0) && (now >=sl) && (now <=el));
	}
	
	/**
	 * 判断当前时间是否未超过配置的结束时间
	 * @return
	 */
	private boolean isBeforeEndTime() {
		long now = System.currentTimeMillis();

		Date ed = TimeFormatter.parseDate(endTime); // 解析结束时间点
		long el = ((ed != null) ? ed.getTime() : 0);

		return ((el != 0) && (now <=el));
	}

	@Override
	final public String toString() {
		return "SplashImage [weight=" + weight + ", webox=" + onWebox + ", start="
				+ startTime + ", end=" + endTime + ", url="
				+ url + "]";
	}
}
