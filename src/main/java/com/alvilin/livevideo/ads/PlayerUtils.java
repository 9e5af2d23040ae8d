/*
 * Static helpers for the player screens. They return a device type, label, name and code chosen by
 * whether AbsMediaPlayer reports a WeBox device. They also turn a selection in the source list
 * into an index into the program's sources, sort a program's episode sources, and look up a site's
 * name and description through ConstantsCache.
 */
package com.alvilin.livevideo.ads;

import android.content.Context;

import com.alvilin.common.api.impl.types.Constant;
import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.cache.ConstantsCache;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class PlayerUtils {
    /**
     * 获取当前设备类型。
     *
     * @return webox设备返回2，非webox设备返回1。
     */
    public static int getDeviceType() {
        return AbsMediaPlayer.isWeboxDevice() ? 2 : 1;
    }

    /**
     * 获取设备标签名称。
     *
     * @return webox设备返回WeBox，非webox设备返回空字符串。
     */
    public static String getWeboxLabel() {
        return AbsMediaPlayer.isWeboxDevice() ? "WeBox" : "";
    }

    /**
     * 获取设备名称。
     *
     * @return webox设备返回webox，非webox设备返回tv。
     */
    public static String getDeviceName() {
        return AbsMediaPlayer.isWeboxDevice() ? "webox" : "tv";
    }

    /**
     * 获取设备编码。
     *
     * @return webox设备返回2，非webox设备返回1。
     */
    public static String getDeviceCode() {
        return AbsMediaPlayer.isWeboxDevice() ? "2" : "1";
    }

    public static boolean isValueOne(int val) {
        return val == 1;
    }

    /**
     * 将界面中播放源列表的选择索引转换为Program对象中播放源列表的索引。
     *
     * @param radix  第一段中源的数量。
     * @param choice 播放源列表选择索引。
     */
    public static int wrapIndex(int radix, int choice) {
        // The choice is 1-based and counts across two sections, and the result is 0-based within
        // the section. With radix 3, choice 2 gives 1, choice 3 gives 2, and choice 5 falls in the
        // second section and gives 5 - 3 - 1 = 1.
        if (choice <= radix) {
            return choice - 1;
        }
        return choice - radix - 1;
    }

    /**
     * 获取排序后的播放源列表，可选择倒序。
     */
    public static EpisodeList<EpisodeInfo> sortProviders(Program program, boolean reverse) {
        // Always returns a new list, which is empty when the program or its episodes are null or
        // empty, so callers need no null check. The sort uses EpisodeInfo's natural ordering, and
        // reverse flips that result.
        EpisodeList episodes = new EpisodeList<>();
        if (program != null && program.episodes != null
                && program.episodes.size() != 0) {
            episodes.addAll(program.episodes);
            Collections.sort(episodes);
            if (reverse) {
                Collections.reverse(episodes);
            }
        }
        return episodes;
    }

    /**
     * 获取站点名称。
     */
    public static String getSiteName(Context context, Sources provider) {
        // If ConstantsCache has no entry for the site, the raw site value is shown as the name.
        // provider must be non-null.
        Constant constant = ConstantsCache.getInstance().getConstant(context, provider.site);
        return constant == null ? provider.site : constant.name;
    }

    /**
     * 获取站点描述。
     */
    public static String getSiteDescription(Context context, Sources provider) {
        Constant constant = ConstantsCache.getInstance().getConstant(context, provider.site);
        // With no cached entry the description is an empty string rather than null.
        return constant == null ? "" : constant.description;
    }

    /**
     * 从播放源列表中提取提供信息的来源名称。
     */
    public static List<String> extractProviderNames(List<EpisodeInfo> episodes) {
        List<String> providerNames = new LinkedList<String>();
        // episodes must be non-null. The order is kept, and null provider names are added as they
        // are.
        for (EpisodeInfo info : episodes) {
            providerNames.add(info.providerName);
        }
        return providerNames;
    }
}
