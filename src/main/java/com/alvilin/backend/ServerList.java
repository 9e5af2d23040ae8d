/*
 * Keeps, per service type, a weighted set of server domains and the one now in use, and moves to
 * another domain after repeated request errors. Lists come from a JSON array of type/url/weight
 * objects in HttpSetting.serverList, or from a bundled raw resource when that fails. Each parse
 * swaps in new per-type maps that keep the previous current domain if it is still listed. Callers
 * read getDomain and report failures through trySwitchDomain or switchServerList, all under the
 * instance lock.
 */
package com.alvilin.backend;

import android.content.Context;
import android.util.Log;

import com.alvilin.params.ParamsReader;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.JsonUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.livevideo.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerList {
    private Context context;
    /**
     * Types absent from a later parse are not removed, so their old maps stay in use.
     */
    private HashMap<String, WeightedDomainMap> serverLists = new HashMap<String, WeightedDomainMap>();
    private final String TAG = "ServerList";
    /**
     * Only the value 1 lets a remote config update reload the list; 2 is the default here and also
     * when the cached parameter is read.
     */
    private int readFrom = 2;
    
    public ServerList(Context context) {
        this.context = context;
        this.readFrom = ParamsReader.readIntParamFromCache("serverlist_read_from", 2, HttpSetting.configStore);
        Logger.verboseIfLauncherDebug(TAG, "read serverlist from " + this.readFrom);
        // Always tries HttpSetting.serverList first, whatever readFrom is; the bundled file is
        // only a fallback.
        if (!loadServerList()) {
            readLocalServerList(context);
        }
    }

    private boolean readLocalServerList(Context context) {
        InputStream inputStream;
        boolean ret = false;
        try {
            inputStream = context.getResources().openRawResource(R.raw.connect);
            String dataString = StringUtil.readStream(inputStream);
            Logger.verboseIfLauncherDebug(TAG, "try to read serverlist from local file ----> " + dataString);
            ret = parseServerList(dataString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Read on every call, so config changes apply at once; a missing key gives 1, which makes the
     * first reported error switch domains.
     */
    private static int getMaxErrorCount() {
        Integer count = JsonUtils.getJsonInt(HttpSetting.httpConnectionConfig, "max_error_count");
        int max_error_count = count == null ? 1 : count.intValue();
        return max_error_count;
    }

    /**
     * Returns true once any entry with a non-empty type and url is merged; empty text, bad JSON or
     * no usable entry gives false and leaves serverLists unchanged.
     */
    private boolean parseServerList(String string) {
        boolean z = false;
        if (StringUtil.isEmpty(string)) {
            return z;
        }
        try {
            JSONArray jSONArray = new JSONArray(string);
            int length = jSONArray.length();
            if (length > 0) {   
                String type;
                String url;
                int weight;
                WeightedDomainMap weightedDomainMap;
                // New maps are built outside the lock and swapped in afterwards, so readers never
                // see a half-filled map.
                HashMap hashMap = new HashMap();
                for (int i = 0; i < length; i++) {
                    JSONObject jSONObject = jSONArray.optJSONObject(i);
                    if (jSONObject != null) {
                        type = jSONObject.optString("type");
                        if (!StringUtil.isEmpty(type)) {
                            url = jSONObject.optString("url");
                            // A missing or non-numeric weight counts as 10; a url repeated within
                            // one type keeps its last weight.
                            weight = jSONObject.optInt("weight", 10);
                            if (!StringUtil.isEmpty(url)) {
                                if (hashMap.containsKey(type)) {
                                    ((WeightedDomainMap) hashMap.get(type)).put(url, weight);
                                } else {
                                    weightedDomainMap = new WeightedDomainMap();
                                    weightedDomainMap.put(url, weight);
                                    hashMap.put(type, weightedDomainMap);
                                }
                            }
                        }
                    }
                }
                if(!hashMap.isEmpty()){
	                synchronized (this) {
	                for (Iterator it = hashMap.keySet().iterator(); it.hasNext();) {
	                    type = (String) it.next();
	                    // a failure on one type does not stop the others
	                    try {
	                        weightedDomainMap = (WeightedDomainMap) hashMap.get(type);
	                        // Passing the old map (null for a new type) keeps its current domain
	                        // if the new list still has it, so a reload does not move traffic.
	                        weightedDomainMap.initFrom((WeightedDomainMap) this.serverLists.get(type));
	                        this.serverLists.put(type, weightedDomainMap);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	                }
	                z = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Each type gets an error count of 0 and a fresh weighted draw over all its domains; the
     * ignored lists are kept but not consulted.
     */
    public final void resetAllDomains() {
        synchronized (this) {
            for (WeightedDomainMap weightedDomainMap : this.serverLists.values()) {
                if (weightedDomainMap != null) {
                    weightedDomainMap.rotateDomain();
                }
            }
        }
    }
    
    /**
     * With a maximum of 3, the third call switches and returns true, and switchDomain sets the
     * count back to 0. Unknown types return false without counting.
     */
    public final boolean trySwitchDomain(String type){
        Context context2 = this.context;
        int maxErrorCount = getMaxErrorCount();
        synchronized (this) {
            if (this.serverLists.containsKey(type) && this.serverLists.get(type).incrementErrorCount() >= maxErrorCount) {
                ((WeightedDomainMap)this.serverLists.get(type)).switchDomain();
                return true;
            }
        }
        return false;
    }
    
    /**
     * The error is always counted, but the switch needs the failing url to contain the current
     * domain, so a failure against an earlier domain does not move the list again.
     */
    public final boolean switchServerList(String type, String url) {
        synchronized (this) {
            if (this.serverLists.containsKey(type)) {
                WeightedDomainMap item = this.serverLists.get(type);
                if (item != null) {
                    Context context2 = this.context;
                    if (item.incrementErrorCount() >= getMaxErrorCount()) {
                        if (StringUtil.isEmpty(url) || !item.isCurrentDomainIn(url)) {
                            Log.w(this.TAG, "current domain is not the contains in the url. do not change serverlist:");
                            Log.w(this.TAG, "current domain :" + item.getDomain());
                            Log.w(this.TAG, "url is: " + (url == null ? "null url ! abnormal !" : url));
                        } else {
                            Log.d(this.TAG, "switch serverlist. current domain OK: " + url);
                            item.switchDomain();
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Reloads, and returns that result, only when readFrom is 1, possibly just updated from the
     * object; a null object, any other value or a key value that getInt cannot read gives false.
     */
    public final boolean updateFromUmengConfig(JSONObject jSONObject) {
        boolean z = false;
        Logger.verboseIfLauncherDebug(this.TAG, "receive umeng data " + jSONObject);
        if (jSONObject != null) {
            try {
                if (jSONObject.has("serverlist_read_from")) {
                    this.readFrom = jSONObject.getInt("serverlist_read_from");
                    Logger.verboseIfLauncherDebug(this.TAG, "read serverlist from " + this.readFrom);
                }
                z = this.readFrom == 1;
                if (z) {
                    return loadServerList();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return z;
    }

    /**
     * After this, the next switch again needs the full error count.
     */
    public final void resetErrorCount(String key) {
        synchronized (this) {
            if (this.serverLists.containsKey(key)) {
                this.serverLists.get(key).resetErrorCount();
            }
        }
    }

    public final boolean loadServerList() {
    	String dataString = HttpSetting.serverList;
        Logger.verboseIfLauncherDebug(TAG, "try to read serverlist ----> " + dataString);
		return parseServerList(dataString);
	}

    public final String getDomain(String key) {
        synchronized (this) {
            if (this.serverLists.containsKey(key)) {
                String domain = ((WeightedDomainMap) this.serverLists.get(key)).getDomain();
                return domain;
            }

            return null;
        }
    }

    /**
     * Insertion order follows the JSON array and fixes the order of weighted walks. Besides
     * weights it holds the current domain, the domains to skip on the next switch and an error
     * count; once shared, it is used only under the outer lock.
     */
    class WeightedDomainMap extends LinkedHashMap<String, Integer> {
        private ArrayList<String> ignoredDomains;
        private int totalWeight;
        private String currentDomain;
        private int errorCount;

        WeightedDomainMap() {
            super();
            this.ignoredDomains = new ArrayList<String>();
        }

        /**
         * Zero-weight domains are ignored only when there are several domains, so a single domain
         * is never skipped.
         */
        private void rebuildIgnoredDomains() {
            this.ignoredDomains.clear();
            if (size() > 1) {
                for (String key : keySet()) {
                    if (((Integer) get(key)).intValue() == 0) {
                        this.ignoredDomains.add(key);
                    }
                }
            }
        }

        /**
         * Subtracts each active weight from a draw below their sum until the draw goes negative:
         * with a ignored, b=30 and c=10, a draw of 35 passes b (5) and lands on c (-5). If all
         * active weights are 0, nothing goes negative and the heaviest domain overall is returned.
         */
        private String selectWeightedActiveDomain() {
            int total = 0;
            for (String str : keySet()) {
                if (!this.ignoredDomains.contains(str)) {
                    total += ((Integer) get(str)).intValue();
                }
            }
            Log.d(TAG, "get active total weight:" + total);
            String url = null;
            int bingoRandom = (int) (Math.random() * ((double) total));
            boolean hasBingo = false;
            for (String candidate : keySet()) {
                if (!this.ignoredDomains.contains(candidate)) {
                    bingoRandom -= ((Integer) get(candidate)).intValue();
                    if (bingoRandom < 0) {
                        hasBingo = true;
                        url = candidate;
                        break;
                    }
                }
            }
            if (hasBingo) {
                Log.d(TAG, "get random domain by weight. url:" + url);
                return url;
            }
            
            return pickMaxWeightDomain();
        }

        /**
         * Walks all domains against totalWeight; a zero-weight domain is never hit, since the draw
         * cannot be negative before its turn, and a totalWeight of 0 falls back to the heaviest
         * domain.
         */
        private String pickRandomDomain() {
            int bingoRandom = (int) (Math.random() * ((double) this.totalWeight));
            boolean hasBingo = false;
            String url = null;
            for (String candidate : keySet()) {
                bingoRandom -= ((Integer) get(candidate)).intValue();
                if (bingoRandom < 0) {
                    hasBingo = true;
                    url = candidate;
                    break;
                }
            }
            if (hasBingo) {
                Logger.verboseIfLauncherDebug(TAG, "get random domain >>>>> " + url);
                return url;
            }
            
            return pickMaxWeightDomain();
        }

        /**
         * The <= comparison makes the last of several equal weights win; an empty map gives null.
         */
        private String pickMaxWeightDomain() {
            String maxStr = null;
            for (String str : keySet()) {
                if (maxStr == null || ((Integer) get(maxStr)).intValue() <= ((Integer) get(str)).intValue()) {
                    maxStr = str;
                }
            }
            Logger.verboseIfLauncherDebug(TAG, "get max weight domain >>>>> " + maxStr);
            return maxStr;
        }

        public final String getDomain() {
            return this.currentDomain;
        }

        /**
         * Must run after all puts, since totalWeight and the ignored list are computed from the
         * entries present now.
         */
        final void initFrom(WeightedDomainMap weightedDomainMap) {
            this.totalWeight = 0;
            for (Integer w : values()) {
                this.totalWeight += w.intValue();
            }
            rebuildIgnoredDomains();
            Logger.verboseIfLauncherDebug(TAG, "init server total weight >>>>> " + this.totalWeight);
            if (weightedDomainMap != null) {
                String domain = weightedDomainMap.currentDomain;
                if (domain != null && containsKey(domain)) {
                    this.currentDomain = domain;
                    Logger.verboseIfLauncherDebug(TAG, "init server total use last domain >>>>> " + domain);
                    return;
                }
            }
            this.currentDomain = pickRandomDomain();
        }

        /**
         * Substring test on the url text; the containsKey check also turns a null current domain
         * into false before contains could be given null.
         */
        public final boolean isCurrentDomainIn(String url) {
            return containsKey(this.currentDomain) && url.contains(this.currentDomain);
        }

        /**
         * Unlike switchDomain, this may pick the domain already in use.
         */
        public final void rotateDomain() {
            this.errorCount = 0;
            this.currentDomain = pickRandomDomain();
        }

        /**
         * With one domain, only the count is cleared. Otherwise the current domain is ignored, and
         * then: if all domains are ignored, the list resets to the zero-weight ones and the draw
         * covers all; if none is (the current domain was not a key), the draw covers all; else
         * ignored domains are skipped.
         */
        public final void switchDomain() {
            this.errorCount = 0;
            if (size() > 1) {
                if (containsKey(this.currentDomain)) {
                    this.ignoredDomains.add(this.currentDomain);
                }
                Logger.verboseIfLauncherDebug(TAG,"ignored:" + this.ignoredDomains.size() + " VS total:" + size());
                if (this.ignoredDomains.size() >= size()) {
                    rebuildIgnoredDomains();
                    this.currentDomain = pickRandomDomain();
                    Log.d(TAG,"reset ignore list and get random key:"+this.currentDomain );
                } else if (this.ignoredDomains.isEmpty()) {
                    this.currentDomain = pickRandomDomain();
                } else {
                    this.currentDomain = selectWeightedActiveDomain();
                    Logger.verboseIfLauncherDebug(TAG,"switched by weight to :"+this.currentDomain );
                }
            }
        }

        public final void resetErrorCount() {
            Logger.verboseIfLauncherDebug(TAG, "resetErrorCount >>>>>>>>>>>>>>>>> ");
            this.errorCount = 0;
        }

        /**
         * Returns the new count, so the first error gives 1.
         */
        public final int incrementErrorCount() {
            this.errorCount++;
            return this.errorCount;
        }
    }
}
