package com.alvilin.datacenter.statistic;

import android.os.Build;

import com.alvilin.common.Launcher;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.util.SystemUtil;

import java.util.Map;

/**
 * Common fields of a statistics event.
 */
public final class StatisticUtils {

    private StatisticUtils() {
    }

    /** Adds the device id, model, app version and whether the device is a phone. */
    public static void appendBasicInfo(Map<String, Object> event) {
        event.put("device_id", AccountApi.getUuid(Launcher.appContext));
        event.put("model", Build.MODEL);
        event.put("version", Launcher.versionName);
        event.put("is_phone", SystemUtil.isPhoneDevice(Launcher.appContext) ? 1 : 0);
    }
}
