/*
 * Stand-in for the Umeng analytics SDK's online-config listener (the SDK is not served by any
 * registry). See MobclickAgent.
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
