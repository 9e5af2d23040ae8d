/*
 * Holds the app's server endpoints and backend-supplied config strings as mutable static fields,
 * with the field initialisers as fallbacks. loadSettings and reloadSettings overwrite them from
 * two different parameter sources, and applyRemoteConfig overwrites them from a key map. Any
 * domain change goes through applyDomainAndEpg, which strips the port, appends clientPort, updates
 * VideoHttpApi and rebuilds channelsUrl. A non-empty serverList makes the lazily created
 * ServerList reload and supply the domain and EPG address. loadPluginConfig parses v2PluginConfig,
 * so it has effect only after a loader or applyRemoteConfig has filled that string.
 */
package com.alvilin.common.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.backend.ServerList;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.http.HttpExecutor;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.UmengConfigReader;
import com.alvilin.params.ParamsReader;
import com.alvilin.verify.BaseVerifier;
import com.alvilin.verify.ConfigIntStore;
import com.alvilin.verify.JsonVerifier;

import java.lang.reflect.Type;
import java.util.Map;

public final class HttpSetting {
    /**
     * Overridden by the query_region_url key in loadSettings, reloadSettings and
     * applyRemoteConfig.
     */
    public static String queryRegionUrl = "http://ip.media.example/v2/iplookup";

    /** 论坛头像下载的地址，需要加上UID。 */
    public static String forumAvatarUrl = "http://bbs.forum.example/uc_server/avatar.php?uid=%s&size=middle";
    
    /**
     * 认证接口的主机
     */
    public static String attestationDomain = "9D37E63BBBFD6FEEE26A23C18A71C982B0BD9267AB66BB1834872956A8E7D53BE5412ED67663939D6B640BE961957DE3";

    /**
     * API接口的域名(IP)
     */
    public static String domain = "gvod.media.example";
    
    /**
     * 云空间地址
     */
    public static String cloudServer = "http://cloud.media.example:10086";
    
    /**
     * 在线读取的自定义频道地址
     */
    public static String onlineCustomChannelsUrl = "http://my.media.example";

    /** 访问API接口所用的端口 */
    public static String clientPort = ":80";

    /**
     * 在线搜素使用的后台服务器
     */
    public static String searchUrl = "http://search.qvod.media.example/api";
    
    /**
     * V2插件后台
     */
    public static String pluginDomain = "http://v2.plugin.media.example";
    /**
     * 30 * 60000 = 1,800,000, which is 30 minutes if read as milliseconds; loadPluginConfig
     * replaces it only with a positive integer from plugin_clean_loop_duration.
     */
    public static int pluginCleanLoopDuration = 30 * 60000;
    /**
     * Same default as the clean interval; loadPluginConfig replaces it only with a positive
     * plugin_update_loop_duration.
     */
    public static int pluginUpdateLoopDuration = 30 * 60000;

    /** 直播点播-频道基准地址 */
    public static String channelsUrl = "http://gvod.media.example/api/channels";

    /** 直播点播 栏目列表 */
    public static String liveTvCategoryUrl = "http://gvod.media.example/api/channel_type.json";
    
    /** 直播点播 epg节目单 */
    public static String showTimeServiceUrl = "http://tv.media.example:8080/ShowTimeService/";

    ///////////////////////////////////////////////////////////////////////////
    // 后台地址收集
    ///////////////////////////////////////////////////////////////////////////
    public static String logcatUrl = "http://logcat1.media.example";
    /** 升级地址 */
    public static String upgradeDomain = "http://up.media.example";

    /** The trailer list */
    public static String prevueListUrl = "http://prevue.media.example/api/prevues";

    /** The music data: labels and album pages */
    public static String musicDomain = "http://music.media.example";

    /** 超清的url解析地址 */
    public static String urlparseDomain = "http://u.media.example";

    /** 时间校准url */
    public static String serverTimeUrl = "http://time.media.example";

    /**
     * 后台下发的相关配置信息
     */
    public static String v2PluginConfig = "";
    /**
     * Both loaders read this key with a null default, so it takes whatever the reader returns for
     * an absent key; applyRemoteConfig keeps the old value when the key is empty.
     */
    public static String httpConnectionConfig = "";
    /**
     * In this class it is only tested for emptiness, to decide whether backend reloads its list
     * and replaces the domain and EPG address.
     */
    public static String serverList = "";
    /**
     * Each time this is reassigned it is also handed to HttpExecutor.setDomainIpMapping.
     */
    public static String domainIpMapping = "";
    
    /**
     * 各种在线参数url
     */
    public static String onlineParametersUrl = "http://config.video.media.example/api/parameters/custom";
    
  //微信的domain
    public static String weixinTvDomain = "http://http.wxhw.media.example";

    /** The WeChat push server (online-config keys weixin_push_host and weixin_push_port). */
    public static String weixinPushHost = "203.0.113.10";
    /**
     * reloadSettings reads this from the cached parameters through configStore, without a Context.
     */
    public static int weixinPushPort = 3000;
    
    /**
     * Created only inside loadSettings or reloadSettings; applyRemoteConfig dereferences it when a
     * serverlist key is present, so one of those loaders must have run first.
     */
    private static ServerList backend;
    
    /**
     * Used only to read weixin_push_port in reloadSettings.
     */
    public static ConfigIntStore configStore = new ConfigIntStore();
    
    /**
     * Verifier passed for the JSON-valued keys in reloadSettings: v2_plugin_config,
     * http_connection_config, domain_ip_mapping and serverlist.
     */
    public static JsonVerifier structuredStore = new JsonVerifier();
    /**
     * Verifier passed for the plain string keys in reloadSettings.
     */
    public static BaseVerifier plainStore = new BaseVerifier();

    public static void loadPluginConfig() {
        // When the string is empty the method returns and all three plugin fields keep their
        // current values.
        String configStr = v2PluginConfig;
        Logger.verboseIfLauncherDebug("HttpSetting",
                "V2_PLUGIN_CONFIG_JSON = " + v2PluginConfig);
        try {
            if (StringUtil.isEmpty(configStr)) {
                return;
            }
            // A TypeToken is needed because Map<String, String> loses its type arguments at
            // runtime, and Gson needs them to build the map.
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            Gson gson = new Gson();
            // If parsing throws, the outer catch swallows it and none of pluginDomain or the two
            // intervals change.
            Map<String, String> map = gson.fromJson(configStr, type);
            // This local shadows the static domain field; the value goes only to pluginDomain.
            String domain = map.get("domain");
            if (!StringUtil.isEmpty(domain)) {
                pluginDomain = domain;
                Logger.verboseIfLauncherDebug("HttpSetting",
                        "plugin domain :" + domain);
            }
            // Each interval has its own try, so a non-numeric value such as "abc" for the clean
            // interval still lets the update interval be applied.
            try {
                String cleanLoopDuration = map.get("plugin_clean_loop_duration");
                if (!StringUtil.isEmpty(cleanLoopDuration)) {
                    int duration = Integer.parseInt(cleanLoopDuration) ;
                    Logger.verboseIfLauncherDebug("HttpSetting",
                            "plugin_clean_loop_duration :" +duration);
                    // Zero or negative values are ignored: "0" leaves the interval at its previous
                    // value, 1,800,000 by default.
                    if ( duration> 0) {
                        pluginCleanLoopDuration = duration; 
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            
            try {
                String updateloopDuration = map.get("plugin_update_loop_duration");
                if (!StringUtil.isEmpty(updateloopDuration)) {
                    int duration = Integer.parseInt(updateloopDuration) ;
                    Logger.verboseIfLauncherDebug("HttpSetting",
                            "plugin_update_loop_duration :" +duration);
                    // Same rule as the clean interval: only a positive parse replaces the value.
                    if ( duration> 0) {
                        pluginUpdateLoopDuration = duration; 
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**加载各种域名等参数*/
    public static void loadSettings(final Context context) throws Exception {
        // Created once and reused by every later load or reload.
        if (backend == null) {
            backend = new ServerList(context);
        }
        
        // clientPort must be set before applyDomainAndEpg below, which appends it to the domain.
        clientPort = UmengConfigReader.getConfigString(context, "client_port", clientPort);
        // The domain itself is not read here, only normalised: the first ":digits" is removed, so
        // "gvod.media.example:80" becomes "gvod.media.example".
        domain = domain.replaceFirst(":\\d+", "").trim();
        
        buildChannelsUrl();
        onlineCustomChannelsUrl = UmengConfigReader.getConfigString(context, "online_custom_channels", onlineCustomChannelsUrl);
        searchUrl = UmengConfigReader.getConfigString(context, "alvilin_search_domain", searchUrl);
        forumAvatarUrl = UmengConfigReader.getConfigString(context, "forum_photo_url", forumAvatarUrl);
        serverTimeUrl = UmengConfigReader.getConfigString(context, "server_time_url", serverTimeUrl);
        cloudServer = UmengConfigReader.getConfigString(context, "cloud_server", cloudServer);
        liveTvCategoryUrl = UmengConfigReader.getConfigString(context, "live_tv_category", liveTvCategoryUrl);
        queryRegionUrl = UmengConfigReader.getConfigString(context, "query_region_url", queryRegionUrl);
        onlineParametersUrl = UmengConfigReader.getConfigString(context, "online_parameters_url", onlineParametersUrl);

        urlparseDomain = UmengConfigReader.getConfigString(context,
                "urlparse_domain", urlparseDomain);
        upgradeDomain = UmengConfigReader.getConfigString(context,
                "alvilin_upgrade_domain", upgradeDomain);
        musicDomain = UmengConfigReader.getConfigString(context, "music_domain", musicDomain);
        prevueListUrl = UmengConfigReader.getConfigString(context, "prevue_list_url", prevueListUrl);
        weixinTvDomain = UmengConfigReader.getConfigString(context,
                "weixin_tv_domain", weixinTvDomain);
        weixinPushHost = UmengConfigReader.getConfigString(context, "weixin_push_host", weixinPushHost);
        weixinPushPort = UmengConfigReader.getConfigInt(context, "weixin_push_port", weixinPushPort);
        
        // With a null fallback, an absent key replaces any earlier value with the reader's result;
        // loadPluginConfig then returns early on an empty string.
        v2PluginConfig = UmengConfigReader.getConfigString(context, "v2_plugin_config", null);
        httpConnectionConfig = UmengConfigReader.getConfigString(context, "http_connection_config", null);
        
        serverList = UmengConfigReader.getConfigString(context, "serverlist", null);
        
        attestationDomain = UmengConfigReader.getConfigString(context, "attestation_domain", attestationDomain);
        
        //domain对应的ip
        domainIpMapping = UmengConfigReader.getConfigString(context, "domain_ip_mapping", domainIpMapping);
        // Pushed on every load, whether or not the mapping changed.
        HttpExecutor.setDomainIpMapping(domainIpMapping);
        
        // Only a configured server list overrides domain and EPG; otherwise domain stays
        // port-less. Unlike reloadSettings and applyRemoteConfig, this path does not call
        // resetAllDomains.
        if (!StringUtil.isEmpty(serverList) && backend != null) {
            backend.loadServerList();
            applyDomainAndEpg(backend.getDomain("list_server"), backend.getDomain("list_tv_epg"));
        }
    }
    
    public static void applyDomainAndEpg(String domain, String epg) {
        String port = clientPort;
        if (!StringUtil.isEmpty(domain) && !StringUtil.isEmpty(port)) {
            // Qualified with the class name because the parameter shadows the static field.
            HttpSetting.domain = domain.replaceFirst(":\\d+", "").trim() + port;
            VideoHttpApi.getInstance().setBaseUrl(HttpSetting.domain);
            buildChannelsUrl();
        }
        if (!StringUtil.isEmpty(epg)) 
            HttpSetting.showTimeServiceUrl = epg;
    }
    
    /**
     * Each handled key replaces its setting only when non-empty, and missing keys leave settings
     * unchanged. It covers fewer keys than loadSettings, so search, forum, server time, music,
     * prevue, online-parameters and push host/port values are left as they are.
     */
    public static void applyRemoteConfig(Map<String, String> config) {
        String newClientPort = config.get("client_port");
        if (!StringUtil.isEmpty(newClientPort)) 
            HttpSetting.clientPort = newClientPort;
        // buildChannelsUrl reads only domain, so a new client_port alone does not change domain or
        // channelsUrl until applyDomainAndEpg runs through the serverlist branch.
        buildChannelsUrl();
        String newCustomChannels = config.get("online_custom_channels");
        if (!StringUtil.isEmpty(newCustomChannels))
            HttpSetting.onlineCustomChannelsUrl = newCustomChannels;
        String newCloud = config.get("cloud_server");
        if (!StringUtil.isEmpty(newCloud))
            HttpSetting.cloudServer = newCloud;
        
        String newLiveTvCategory = config.get("live_tv_category");
        if (!StringUtil.isEmpty(newLiveTvCategory))
            HttpSetting.liveTvCategoryUrl = newLiveTvCategory;
        
        String newRegionQuery = config.get("query_region_url");
        if (!StringUtil.isEmpty(newRegionQuery))
            HttpSetting.queryRegionUrl = newRegionQuery;

        String newUrlParse = config.get("urlparse_domain");
        if (!StringUtil.isEmpty(newUrlParse))
            HttpSetting.urlparseDomain = newUrlParse;

        String newUpgradeDomain = config.get("alvilin_upgrade_domain");
        if (!StringUtil.isEmpty(newUpgradeDomain))
            HttpSetting.upgradeDomain = newUpgradeDomain;
        
        
        String newWeixinDomain = config.get("weixin_tv_domain");
        if (!StringUtil.isEmpty(newWeixinDomain))
            HttpSetting.weixinTvDomain = newWeixinDomain;

        // The string is only stored here; loadPluginConfig must be called again for pluginDomain
        // and the intervals to change.
        String newPluginConfig = config.get("v2_plugin_config");
        if (!StringUtil.isEmpty(newPluginConfig))
            HttpSetting.v2PluginConfig = newPluginConfig;

        String newHttpConnectionConfig = config.get("http_connection_config");
        if (!StringUtil.isEmpty(newHttpConnectionConfig))
            HttpSetting.httpConnectionConfig = newHttpConnectionConfig;

        // Same sequence as reloadSettings: load the list, reset domains, read list_server and
        // list_tv_epg, then apply them.
        String newServerList = config.get("serverlist");
        if (!StringUtil.isEmpty(newServerList)) {
            HttpSetting.serverList = newServerList;
            backend.loadServerList();
            backend.resetAllDomains();
            String domain = backend.getDomain("list_server");
            String epg = backend.getDomain("list_tv_epg");
            Logger.verboseIfLauncherDebug("HttpSetting", "domain = " + domain + "epg = " + epg);
            applyDomainAndEpg(domain, epg);
        }
        
        String newAttestationDomain = config.get("attestation_domain");
        if (!StringUtil.isEmpty(newAttestationDomain)) {
            HttpSetting.attestationDomain = newAttestationDomain;
        }
        
        //domain对应的ip
        String newDomainIpMapping = config.get("domain_ip_mapping");
        // The mapping is pushed to HttpExecutor only when a non-empty value arrives.
        if (!StringUtil.isEmpty(newDomainIpMapping)) {
            domainIpMapping = newDomainIpMapping;
            HttpExecutor.setDomainIpMapping(domainIpMapping);
        }
    }

    private final static void buildChannelsUrl() {
        String domain = HttpSetting.domain;
        StringBuilder sb = new StringBuilder(domain);
        if (!domain.startsWith("http://")) {
            sb.insert(0, "http://");
        }
        if (!domain.endsWith("/")) {
            sb.append("/");
        }
        sb.append("api/channels");
        channelsUrl = sb.toString();
    }
    
    /**重新加载各种域名等参数*/
    public static void reloadSettings(final Context context) throws Exception {
        // Mirrors loadSettings but reads through ParamsReader, with a verifier store for each key,
        // and follows a slightly different key order.
        if (backend == null) {
            backend = new ServerList(context);
        }

        // As in loadSettings, the port is read before the domain is stripped, and it is appended
        // later by applyDomainAndEpg.
        clientPort = ParamsReader.readStringParamChecked(context, "client_port", clientPort, plainStore);
        domain = domain.replaceFirst(":\\d+", "").trim();
        
         buildChannelsUrl();
        searchUrl = ParamsReader.readStringParamChecked(context, "alvilin_search_domain", searchUrl, plainStore);
        onlineCustomChannelsUrl = ParamsReader.readStringParamChecked(context, "online_custom_channels", onlineCustomChannelsUrl, plainStore);
        forumAvatarUrl = ParamsReader.readStringParamChecked(context, "forum_photo_url", forumAvatarUrl, plainStore);

        serverTimeUrl = ParamsReader.readStringParamChecked(context, "server_time_url", serverTimeUrl, plainStore);
        cloudServer = ParamsReader.readStringParamChecked(context, "cloud_server", cloudServer, plainStore);
        liveTvCategoryUrl = ParamsReader.readStringParamChecked(context, "live_tv_category", liveTvCategoryUrl, plainStore);
        queryRegionUrl = ParamsReader.readStringParamChecked(context, "query_region_url", queryRegionUrl, plainStore);
        urlparseDomain = ParamsReader.readStringParamChecked(context, "urlparse_domain", urlparseDomain, plainStore);
        upgradeDomain = ParamsReader.readStringParamChecked(context, "alvilin_upgrade_domain", upgradeDomain, plainStore);
        musicDomain = ParamsReader.readStringParamChecked(context, "music_domain", musicDomain, plainStore);
        prevueListUrl = ParamsReader.readStringParamChecked(context, "prevue_list_url", prevueListUrl, plainStore);
        weixinTvDomain = ParamsReader.readStringParamChecked(context, "weixin_tv_domain", weixinTvDomain, plainStore);
        weixinPushHost = ParamsReader.readStringParamChecked(context, "weixin_push_host", weixinPushHost, plainStore);
        // The only value here read from the cache rather than through the Context.
        weixinPushPort = ParamsReader.readIntParamFromCache("weixin_push_port", weixinPushPort, configStore);
        
        // JSON-valued keys go through structuredStore with a null fallback, so an absent key
        // clears the earlier value.
        v2PluginConfig = ParamsReader.readStringParamChecked(context, "v2_plugin_config", null, structuredStore);
        httpConnectionConfig = ParamsReader.readStringParamChecked(context, "http_connection_config", null, structuredStore);
        
        attestationDomain = ParamsReader.readStringParamChecked(context, "attestation_domain", attestationDomain, plainStore);
        
        domainIpMapping = ParamsReader.readStringParamChecked(context, "domain_ip_mapping", domainIpMapping, structuredStore);
        HttpExecutor.setDomainIpMapping(domainIpMapping);
        
        // Read after the IP mapping has been pushed, whereas loadSettings reads it before.
        serverList = ParamsReader.readStringParamChecked(context, "serverlist", null, structuredStore);
        // Unlike loadSettings, this path resets all backend domains before reading list_server and
        // list_tv_epg.
        if (!StringUtil.isEmpty(serverList) && backend != null) {
            backend.loadServerList();
            backend.resetAllDomains();
            String domain = backend.getDomain("list_server");
            String epg = backend.getDomain("list_tv_epg");
            Logger.verboseIfLauncherDebug("HttpSetting", "domain = " + domain + "epg = " + epg);
            applyDomainAndEpg(domain, epg);
        }
    }

   
}
