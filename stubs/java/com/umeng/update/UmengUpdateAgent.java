/*
 * Stand-in for the Umeng update SDK (not served by any registry): the update check reads the
 * latest version from the online config file of the MobclickAgent stand-in, key "umeng_update"
 * ({version_code, version, update_log, path, new_md5}), and offers it when it is newer than the
 * app's versionCode. Nothing pops up and nothing is downloaded here.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public final class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private static UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        UpdateResponse offer = null;
        try {
            String latest = MobclickAgent.getConfigParams(context, "umeng_update");
            if (latest != null && latest.length() > 0) {
                JSONObject json = new JSONObject(latest);
                int installed = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
                if (json.optInt("version_code") > installed) {
                    offer = new UpdateResponse();
                    offer.version = json.optString("version");
                    offer.updateLog = json.optString("update_log");
                    offer.path = json.optString("path");
                    offer.new_md5 = json.optString("new_md5");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "no update: " + e);
        }
        UmengUpdateListener current = listener;
        if (current != null) {
            current.onUpdateReturned(offer != null ? UpdateStatus.Yes : UpdateStatus.No, offer);
        }
    }
}
