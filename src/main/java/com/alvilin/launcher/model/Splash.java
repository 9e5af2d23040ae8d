/*
 * Holds a splash-screen configuration read by Gson: a default image URL plus a list of SplashImage
 * entries. The three query methods differ only in which entries they keep. getAllUrls keeps any
 * entry with a non-empty URL. getActiveUrls keeps entries that have not ended. pickRandomUrl draws
 * one currently active entry by weight and falls back to the default URL.
 */
package com.alvilin.launcher.model;

import com.google.gson.annotations.SerializedName;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class Splash {
	
	@SerializedName("default")
	private String defImageUrl; // 默认图片地址
	
	@SerializedName("images")
	private List<SplashImage> images; // 闪屏图片集合
	
	/**
	 * 获取默认图片地址
	 * @return
	 */
	final public String getDefImageUrl() {
		return defImageUrl;
	}

	/**
	 * 获取所有闪屏图片地址，没有时间限制、没事件限制
	 * @return
	 */
	final public List<String> getAllUrls() {
		List<String> urls = new ArrayList<String>();
		if (!CollectionUtil.isEmpty(images)) { // 取闪屏集合图片地址
			for (SplashImage image : images) {
				if ((image != null) && !StringUtil.isEmpty(image.getUrl())) {
					urls.add(image.getUrl());
				}
			}
		}
		
		// The default URL is appended after all image URLs, so it is always the last element when
		// present.
		if (!StringUtil.isEmpty(defImageUrl)) { // 取默认图片地址
			urls.add(defImageUrl);
		}
		
		return urls;
	}
	
	/**
	 * 获取尚未过期的闪屏图片地址集合，有结束时间限制
	 * @return
	 */
	final public List<String> getActiveUrls() {
		List<String> urls = new ArrayList<String>();
		if (!CollectionUtil.isEmpty(images)) {  // 取闪屏集合图片地址
			for (SplashImage image : images) {
				// Unlike pickRandomUrl, this ignores the start time. An entry whose end time
				// cannot be parsed is dropped.
				if ((image != null) && image.hasNotEnded()) { // 未过结束时间
					urls.add(image.getUrl());
				}
			}
		}

		if (!StringUtil.isEmpty(defImageUrl)) { // 取默认图片地址
			urls.add(defImageUrl);
		}
		
		return urls;
	}
	
	/**
	 * 按权重随机选取一张当前生效的闪屏图片地址，没有则返回默认图片地址
	 * @return
	 */
	final public String pickRandomUrl() {
		// 过滤出符合条件的生效闪屏图片
		List<SplashImage> activeImages = new ArrayList<SplashImage>();
		if (!CollectionUtil.isEmpty(images)) {
			for (SplashImage si : images) {
				if ((si != null) && si.isActiveNow()) {
					activeImages.add(si);
				}
			}
		}
		
		if (!CollectionUtil.isEmpty(activeImages)) { // 存在需要显示的闪屏图片
			int totalWeight = 0;
			for (SplashImage splashImage : activeImages) {
				totalWeight += splashImage.getWeight();
			}
			
			// A total of zero, reached when every active weight is 0, skips the draw and falls
			// through to the default URL.
			if (totalWeight > 0) {
				Random random = new Random();
				// r is uniform in [0, totalWeight), and each image owns the half-open range
				// [cumulaWeight, cumulaWeight + weight). With weights 2 and 3 the total is 5: r of
				// 0 or 1 picks the first image, and r of 2 to 4 picks the second, giving odds of
				// 2/5 and 3/5.
				int r = random.nextInt(totalWeight); // 获取随机数
				int cumulaWeight = 0;
				for (SplashImage s : activeImages) {
					int addWeight = cumulaWeight + s.getWeight();
					// 区间命中，则返回该地址
					if ((r >= cumulaWeight) && (r < addWeight)) {
						return s.getUrl();
					}
					cumulaWeight = addWeight;
				}
			}
		}
		
		// 如果没有满足全部条件的图片，则使用默认的图片
		return defImageUrl;
	}

	@Override
	public String toString() {
		return "Splash [defImageUrl=" + defImageUrl + ", images="
				+ images + "]";
	}
}
