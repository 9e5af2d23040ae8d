/*
 * Stand-in for the account server (HttpSetting.onlineCustomChannelsUrl: /api/register, checkDeviceId,
 * prebind, checkBind, unbind, getCode, report) and the WeChat TV server (HttpSetting.weixinTvDomain:
 * /api_cli/get_qr, get_stat, get_users, compel_unbind, set_act, media, chat, report_log), served by
 * ContentServer. Devices, their bound account and their bound WeChat users live in memory; a test
 * binds a user with bindAccount or bindWeixin, as the phone would.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AccountStore {

    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, Map<String, String>> weixinUsers = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    private final Map<String, Map<String, List<String>>> activity = new HashMap<>();
    private int nextDevice = 1;

    /** The account user that a phone binds to the device with the pin it shows. */
    public synchronized boolean bindAccount(String pin, String userId, String userName) {
        for (Map.Entry<String, String> entry : pins.entrySet()) {
            if (entry.getValue().equals(pin)) {
                accounts.put(entry.getKey(), new String[] {userName, userId});
                return true;
            }
        }
        return false;
    }

    /** A WeChat user that scanned the device's code. */
    public synchronized void bindWeixin(String deviceId, String openId, String nickname) {
        weixinUsers.computeIfAbsent(deviceId, k -> new LinkedHashMap<>()).put(openId, nickname);
    }

    /** What the device last said it plays (set_act), or null. */
    public synchronized Map<String, List<String>> activity(String deviceId) {
        return activity.get(deviceId);
    }

    /** Answers /api/<action>; null when the action is not the account server's. */
    synchronized Object account(String action, Map<String, List<String>> query) {
        String device = ContentServer.first(query, "deviceId");
        JsonObject answer = new JsonObject();
        switch (action) {
        case "register":
            device = "tv-" + nextDevice++;
            accounts.put(device, null);
            answer.addProperty("deviceId", device);
            return answer;
        case "checkDeviceId":
            boolean known = accounts.containsKey(device);
            answer.addProperty("code", known ? 0 : -1);
            answer.addProperty("description", known ? "ok" : "unknown device");
            return answer;
        case "prebind":
        case "checkBind": {
            String[] user = accounts.get(device);
            if (user == null) {
                return "false";
            }
            answer.addProperty("usrName", user[0]);
            answer.addProperty("usrID", user[1]);
            return answer;
        }
        case "unbind":
            accounts.put(device, null);
            return "true";
        case "getCode": {
            String pin = String.format("%06d", (device.hashCode() & 0x7fffffff) % 1000000);
            pins.put(device, pin);
            answer.addProperty("code", pin);
            answer.addProperty("time", 300);
            return answer;
        }
        case "report":
            answer.addProperty("errCode", 0);
            return answer;
        default:
            return null;
        }
    }

    /** Answers /api_cli/<action>. */
    synchronized Object weixin(String action, Map<String, List<String>> query, String baseUrl) {
        String device = ContentServer.first(query, "id");
        Map<String, String> users = weixinUsers.getOrDefault(device, new LinkedHashMap<>());
        JsonObject answer = new JsonObject();
        answer.addProperty("err", 0);
        switch (action) {
        case "get_qr":
            answer.addProperty("data", baseUrl + "/weixin/bind?id=" + device);
            break;
        case "get_stat":
            answer.addProperty("msg", "no-error");
            answer.addProperty("data", !users.isEmpty());
            break;
        case "get_users": {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> user : users.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("openid", user.getKey());
                item.addProperty("nickname", user.getValue());
                item.addProperty("headimgurl", baseUrl + "/metro/avatars/u1.png");
                list.add(item);
            }
            answer.add("data", list);
            break;
        }
        case "compel_unbind":
            answer.addProperty("data", users.remove(ContentServer.first(query, "openid")) != null);
            break;
        case "set_act":
            activity.put(device, query);
            answer.addProperty("data", true);
            break;
        case "media":
        case "chat":
            answer.addProperty("msg", "");
            answer.add("data", new JsonArray());
            break;
        case "report_log":
            break;
        default:
            return null;
        }
        return answer;
    }
}
