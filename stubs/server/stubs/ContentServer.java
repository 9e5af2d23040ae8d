/*
 * Stand-in for the video content servers the app calls (the API host HttpSetting.domain, the
 * search host HttpSetting.searchUrl, the time host HttpSetting.serverTimeUrl and the /metro files,
 * the cloud store HttpSetting.cloudServer at /cloud and the log upload HttpSetting.logcatUrl at
 * /logcat, which CloudStore answers; live TV from livetv.json: the channel lists with their
 * sequence as ETag (HttpSetting.channelsUrl, and the account's list at onlineCustomChannelsUrl),
 * the categories (liveTvCategoryUrl, with If-Modified-Since), region lookup (queryRegionUrl at
 * /v2/iplookup), the play config (/api/config) and the guide (showTimeServiceUrl at
 * /ShowTimeService); the plugin configs at HttpSetting.pluginDomain = /plugins, none listed; the
 * upgrade server HttpSetting.upgradeDomain: the version check and the package with Range; the
 * music server HttpSetting.musicDomain at /music, from music.json; the trailer list
 * HttpSetting.prevueListUrl at /prevue/list, from prevues.json):
 * plain Java on the JDK's HTTP server, started in-process on a free loopback port. It answers from
 * the JSON files in stubs/data (keys: stubs/data/README.md) and does the real work on them: paging,
 * filtering, ordering, id and batch lookups, pinyin search and counts, paged program details,
 * suggestions, subjects, If-Modified-Since on files.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class ContentServer {

    private final File dataDir;
    /** The app's own assets, whose layouts the server serves too. */
    private final File assetsDir;
    private final HttpServer server;
    private final String baseUrl;
    private final JsonArray categories;
    private final JsonArray programs;
    private final JsonArray subjects;
    private final JsonObject labels;
    private final JsonObject categoryConfigs;
    private final JsonObject parameters;
    private final CloudStore cloud;
    /** The account and WeChat TV servers' state. */
    public final AccountStore accounts = new AccountStore();
    private final JsonObject liveTv;

    /** Starts on a free loopback port, answering from dataDir. */
    public ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        assetsDir = new File(dataDir.getAbsoluteFile().getParentFile().getParentFile(), "src/main/assets");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        categories = read("categories.json").getAsJsonArray();
        programs = read("programs.json").getAsJsonArray();
        // each category counts the programs it holds
        for (JsonElement category : categories) {
            int id = category.getAsJsonObject().get("id").getAsInt();
            category.getAsJsonObject().addProperty("count",
                    filter(id, new LinkedHashMap<String, List<String>>()).size());
        }
        subjects = read("subjects.json").getAsJsonArray();
        labels = read("labels.json").getAsJsonObject();
        categoryConfigs = read("category_configs.json").getAsJsonObject();
        parameters = read("parameters.json").getAsJsonObject();
        liveTv = read("livetv.json").getAsJsonObject();
        // each run's uploaded logs go to a folder of its own under target/uploaded-logs, made on the first upload
        cloud = new CloudStore(new File("target/uploaded-logs", System.currentTimeMillis() + "-"
                + ProcessHandle.current().pid()));
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** host:port, as HttpSetting.domain holds it. */
    public String getHost() {
        return baseUrl.substring("http://".length());
    }

    /** A new episode of the program comes out: its update count and its "… episodes" line go up by one. */
    public synchronized void publishEpisode(String programId) {
        for (JsonElement program : programs) {
            JsonObject fields = program.getAsJsonObject();
            if (fields.get("id").getAsString().equals(programId)) {
                int count = fields.get("episodesUpdateNum").getAsInt() + 1;
                fields.addProperty("episodesUpdateNum", count);
                fields.addProperty("description", count + " episodes");
            }
        }
    }

    public void stop() {
        server.stop(0);
    }

    private JsonElement read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{server}", baseUrl));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/metro/") || path.startsWith("/plugins/")) {
                File file = new File(dataDir, path.substring(1));
                // The layouts the app ships (the home screen's, the sections') are the server's too.
                if (!file.isFile() && path.startsWith("/metro/")) {
                    file = new File(assetsDir, path.substring(7));
                }
                serveFile(exchange, file);
                return;
            }
            Object answer;
            if (path.startsWith("/cloud/")) {
                answer = cloud.cloud(path.substring(6), query, exchange.getRequestBody().readAllBytes());
            } else if (path.equals("/logcat/log/upload")) {
                answer = cloud.uploadLog(exchange.getRequestHeaders().getFirst("Content-Type"),
                        exchange.getRequestBody().readAllBytes());
            } else if (path.equals("/prevue/list")) {
                answer = read("prevues.json");
            } else if (path.startsWith("/music/")) {
                answer = music(path.substring(7), query);
            } else if (path.startsWith("/api_cli/")) {
                answer = accounts.weixin(path.substring(9), query, baseUrl);
            } else if (path.equals("/upgrade/query")) {
                answer = upgrade(intParam(query, "versioncode", 0));
            } else if (path.startsWith("/upgrade/")) {
                serveRange(exchange, new File(dataDir, path.substring(1)));
                return;
            } else if (path.equals("/api/channel_type.json")) {
                serveFile(exchange, new File(dataDir, "channel_type.json"));
                return;
            } else if (path.equals("/api/channels")) {
                // The account's own channels (AccountApi asks with api=3), else the common list;
                // every request names its device. The ETag carries the list's sequence.
                boolean custom = query.containsKey("api");
                exchange.getResponseHeaders().set("ETag",
                        liveTv.get(custom ? "custom_sequence" : "sequence").getAsString());
                answer = liveTv.get(custom ? "custom_channels" : "channels");
            } else if (path.equals("/api/category")) {
                answer = query.containsKey("deviceId") ? liveTv.get("custom_categories") : null;
            } else if (path.equals("/v2/iplookup")) {
                answer = liveTv.get("region");
            } else if (path.equals("/api/config")) {
                answer = liveTv.get("config");
            } else if (path.replace("//", "/").startsWith("/ShowTimeService/program/")) {
                answer = epg(path.replace("//", "/").substring("/ShowTimeService/program/".length()));
            } else {
                // The account server's actions, else the content API's.
                answer = path.startsWith("/api/") ? accounts.account(path.substring(5), query) : null;
                if (answer == null) {
                    answer = route(path.startsWith("/api/") ? path.substring(4) : path, query);
                }
            }
            if (answer == null) {
                send(exchange, 404, "not found", null);
            } else {
                send(exchange, 200, answer instanceof JsonElement ? answer.toString()
                        : String.valueOf(answer), null);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e), null);
        }
    }

    private Object route(String path, Map<String, List<String>> query) {
        String[] p = path.substring(1).split("/");
        switch (p[0]) {
        case "categorys":
            return categories;
        case "category":
            return categoryConfigs.get(p[1]);
        case "label":
            return labels.has(p[1]) ? labels.get(p[1]) : new JsonArray();
        case "programs":
            return page(filter(Integer.parseInt(p[1]), query), query, "pageNo", "pageSize", 1);
        case "count":
            return filter(Integer.parseInt(p[1]), query).size();
        case "programs_batch": {
            JsonArray found = new JsonArray();
            for (String id : all(query, "ids")) {
                JsonObject program = byId(id);
                if (program != null) {
                    found.add(program);
                }
            }
            return summaries(found);
        }
        case "search":
            return page(search(query), query, "pageNo", "pageSize", 1);
        case "countSearch": {
            JsonObject count = new JsonObject();
            count.addProperty("count", search(query).size());
            return count;
        }
        case "v2":
            return programPage(p.length > 3 ? p[3] : null, query);
        case "suggestions":
            return suggestions(p.length > 2 ? p[2] : null, query);
        case "top_recommend":
            return topRecommend(Integer.parseInt(p[1]));
        case "subjects_list":
            return page(sortedSubjects(first(query, "orderBy")), query, "pageNo", "pageSize", 1);
        case "subject_sort":
            return subjectSorts();
        case "subject":
            return subject(first(query, "id"));
        case "small_subjects": {
            JsonArray list = new JsonArray();
            for (JsonElement subject : subjects) {
                list.add(smallSubject(subject.getAsJsonObject()));
            }
            return list;
        }
        case "small_subject_detail":
            // The app asks by the name the small subjects list gave it.
            for (JsonElement subject : subjects) {
                if (subject.getAsJsonObject().get("title").getAsString().equals(first(query, "id"))) {
                    return smallSubject(subject.getAsJsonObject());
                }
            }
            return null;
        case "hot":
            return summaries(sorted(programs, "rating"));
        case "pre_caches":
            return parameters.get("pre_caches");
        case "source_list":
            return parameters.get("source_list");
        case "ads":
            return parameters.get("ads");
        case "actions":
            return parameters.get("actions");
        case "live_recommend":
            return liveRecommend();
        case "parameters":
            return p[1].equals("custom") ? onlineParameters() : parameters.get(p[1]);
        case "time": {
            JsonObject time = new JsonObject();
            time.addProperty("time", System.currentTimeMillis());
            return time;
        }
        default:
            return null;
        }
    }

    /**
     * The online parameters file: the keys of the online config this run points the app at (the
     * JSON object file named by umeng.onlineconfig, which the online-config stand-in reads too),
     * then the parameters.json "custom" entries, as {name, value} pairs.
     */
    private JsonArray onlineParameters() {
        JsonArray list = new JsonArray();
        try {
            String file = System.getProperty("umeng.onlineconfig");
            if (file != null) {
                JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(new File(file).toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
                    JsonObject param = new JsonObject();
                    param.addProperty("name", entry.getKey());
                    param.addProperty("value", entry.getValue().getAsString());
                    list.add(param);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        list.addAll(parameters.getAsJsonArray("custom"));
        return list;
    }

    /** Programs of a category that match every filter in the query that names a program field. */
    private JsonArray filter(int category, Map<String, List<String>> query) {
        JsonArray found = new JsonArray();
        for (JsonElement e : programs) {
            JsonObject program = e.getAsJsonObject();
            if (program.get("categoryId").getAsInt() != category) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<String, List<String>> param : query.entrySet()) {
                JsonElement value = program.get(param.getKey());
                if (value != null && !param.getValue().isEmpty() && !matches(value, param.getValue().get(0))) {
                    match = false;
                }
            }
            if (match) {
                found.add(program);
            }
        }
        return sorted(found, orderField(first(query, "orderBy")));
    }

    private static boolean matches(JsonElement value, String wanted) {
        if (value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                if (item.getAsString().equals(wanted)) {
                    return true;
                }
            }
            return false;
        }
        return value.getAsString().equals(wanted);
    }

    /** orderBy: 2 newest, 3 best rated; anything else the data's own order. */
    private static String orderField(String orderBy) {
        return "2".equals(orderBy) ? "produceYear" : "3".equals(orderBy) ? "rating" : null;
    }

    private static JsonArray sorted(JsonArray list, final String field) {
        if (field == null) {
            return list;
        }
        List<JsonElement> items = new ArrayList<JsonElement>();
        list.forEach(items::add);
        items.sort(Comparator.comparingDouble(
                (JsonElement e) -> e.getAsJsonObject().has(field)
                        ? e.getAsJsonObject().get(field).getAsDouble() : 0).reversed());
        JsonArray result = new JsonArray();
        items.forEach(result::add);
        return result;
    }

    /**
     * The music server (music.json): /music/labels, the label list; /music/album?id=&page=&pageSize=,
     * one page of an album's songs (pages count from 1) with the album's total.
     */
    private Object music(String action, Map<String, List<String>> query) throws IOException {
        JsonObject music = read("music.json").getAsJsonObject();
        if (action.equals("labels")) {
            music.remove("songs");
            return music;
        }
        JsonArray songs = music.getAsJsonObject("songs").getAsJsonArray(String.valueOf(first(query, "id")));
        if (!action.equals("album") || songs == null) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalCount", songs.size());
        answer.add("songs", page(songs, query, "page", "pageSize", 1));
        return answer;
    }

    /** One page of a list; pages count from firstPage. Programs lose their episodes in lists. */
    private static JsonArray page(JsonArray list, Map<String, List<String>> query, String pageKey,
            String sizeKey, int firstPage) {
        int size = intParam(query, sizeKey, list.size());
        int pageNo = intParam(query, pageKey, firstPage) - firstPage;
        JsonArray page = new JsonArray();
        for (int i = pageNo * size; i >= 0 && i < list.size() && i < (pageNo + 1) * size; i++) {
            page.add(list.get(i));
        }
        return summaries(page);
    }

    private static JsonArray summaries(JsonArray list) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list) {
            JsonObject copy = e.getAsJsonObject().deepCopy();
            if (copy.has("episodes")) {
                copy.remove("episodes");
            }
            result.add(copy);
        }
        return result;
    }

    /** Title, full pinyin or pinyin initials starting with the query's "pinyin". */
    private JsonArray search(Map<String, List<String>> query) {
        String pinyin = first(query, "pinyin");
        String category = first(query, "category");
        JsonArray found = new JsonArray();
        for (JsonElement e : programs) {
            JsonObject program = e.getAsJsonObject();
            if (category != null && !category.equals(program.get("categoryId").getAsString())) {
                continue;
            }
            if (pinyin == null || startsWith(program, "mPinyinJianpin", pinyin)
                    || startsWith(program, "mPinyinQuanpin", pinyin)
                    || startsWith(program, "title", pinyin)) {
                found.add(program);
            }
        }
        return sorted(found, orderField(first(query, "orderBy")));
    }

    private static boolean startsWith(JsonObject program, String field, String prefix) {
        return program.has(field) && program.get(field).getAsString().toLowerCase(Locale.US)
                .startsWith(prefix.toLowerCase(Locale.US));
    }

    private JsonObject byId(String id) {
        for (JsonElement e : programs) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A program with one page of its episodes (page_num from 0); totalCount counts them all. */
    private JsonObject programPage(String id, Map<String, List<String>> query) {
        JsonObject program = id == null ? null : byId(id);
        if (program == null) {
            return null;
        }
        JsonObject copy = program.deepCopy();
        JsonArray episodes = program.getAsJsonArray("episodes");
        copy.addProperty("totalCount", episodes.size());
        if (query.containsKey("num_per_page")) {
            int size = intParam(query, "num_per_page", episodes.size());
            int pageNo = intParam(query, "page_num", 0);
            JsonArray page = new JsonArray();
            for (int i = pageNo * size; i < episodes.size() && i < (pageNo + 1) * size; i++) {
                page.add(episodes.get(i));
            }
            copy.add("episodes", page);
        }
        return copy;
    }

    /** Other programs of the same category sharing a genre, best rated first. */
    private JsonArray suggestions(String id, Map<String, List<String>> query) {
        JsonObject program = id == null ? null : byId(id);
        if (program == null) {
            return null;
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : sorted(programs, "rating")) {
            JsonObject other = e.getAsJsonObject();
            if (other != program && other.get("categoryId").equals(program.get("categoryId"))
                    && sharesGenre(other, program)) {
                found.add(other);
            }
        }
        Map<String, List<String>> paging = new LinkedHashMap<String, List<String>>();
        paging.put("pageSize", all(query, "num_per_page"));
        return page(found, paging, "pageNo", "pageSize", 1);
    }

    private static boolean sharesGenre(JsonObject a, JsonObject b) {
        for (JsonElement genre : a.getAsJsonArray("genres")) {
            if (b.getAsJsonArray("genres").contains(genre)) {
                return true;
            }
        }
        return false;
    }

    /** The best rated programs of a category, in the top recommendation's own keys. */
    private JsonArray topRecommend(int category) {
        JsonArray top = new JsonArray();
        for (JsonElement e : sorted(filter(category, new LinkedHashMap<String, List<String>>()), "rating")) {
            JsonObject program = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("category_id", category);
            item.addProperty("_id", program.get("id").getAsString());
            item.addProperty("link_item_id", program.get("id").getAsString());
            item.addProperty("title", program.get("title").getAsString());
            item.addProperty("poster", program.get("poster").getAsString());
            item.addProperty("cover_image", program.get("poster").getAsString());
            item.addProperty("infotext", program.get("intro").getAsString());
            top.add(item);
            if (top.size() == 5) {
                break;
            }
        }
        return top;
    }

    private JsonObject findSubject(String id) {
        for (JsonElement e : subjects) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray programsOf(JsonObject subject) {
        JsonArray list = new JsonArray();
        for (JsonElement id : subject.getAsJsonArray("programIds")) {
            JsonObject program = byId(id.getAsString());
            if (program != null) {
                list.add(program);
            }
        }
        return summaries(list);
    }

    /** Subjects of one sort order (newest: "new", most programs: "hot"); by default the first sort's. */
    private JsonArray sortedSubjects(String sort) {
        if (sort == null) {
            sort = parameters.getAsJsonArray("subject_sorts").get(0).getAsJsonObject().get("sort").getAsString();
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : subjects) {
            JsonObject subject = e.getAsJsonObject().deepCopy();
            subject.remove("programIds");
            if (subject.getAsJsonArray("sorts").contains(new Gson().toJsonTree(sort))) {
                subject.remove("sorts");
                list.add(subject);
            }
        }
        return list;
    }

    private JsonArray subjectSorts() {
        JsonArray sorts = parameters.getAsJsonArray("subject_sorts").deepCopy();
        for (JsonElement e : sorts) {
            JsonObject sort = e.getAsJsonObject();
            sort.addProperty("total", sortedSubjects(sort.get("sort").getAsString()).size());
        }
        return sorts;
    }

    private JsonObject subject(String id) {
        JsonObject subject = findSubject(id);
        if (subject == null) {
            return null;
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("id", id);
        summary.addProperty("title", subject.get("title").getAsString());
        summary.addProperty("backgroundUrl", subject.get("backgroundUrl").getAsString());
        summary.addProperty("foregroundUrl", subject.get("foregroundUrl").getAsString());
        summary.add("programs", programsOf(subject));
        return summary;
    }

    private JsonObject smallSubject(JsonObject subject) {
        JsonObject detail = new JsonObject();
        JsonArray list = programsOf(subject);
        detail.addProperty("name", subject.get("title").getAsString());
        detail.addProperty("coverUrl", subject.get("imageUrl").getAsString());
        detail.addProperty("description", subject.get("description").getAsString());
        detail.addProperty("episodeCount", list.size());
        detail.add("episodes", list);
        return detail;
    }

    /**
     * The guide of a channel (by its oid) for a day (yy_MM_dd): "HH:mm|title" lines, the same
     * schedule every day; null for an unknown channel or date.
     */
    private String epg(String dayAndChannel) {
        String[] p = dayAndChannel.split("/");
        if (p.length != 2 || !p[0].matches("\\d\\d_\\d\\d_\\d\\d")
                || !liveTv.getAsJsonObject("epg").has(p[1])) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement slot : liveTv.getAsJsonObject("epg").getAsJsonArray(p[1])) {
            text.append(slot.getAsJsonArray().get(0).getAsString()).append('|')
                    .append(slot.getAsJsonArray().get(1).getAsString()).append('\n');
        }
        return text.toString();
    }

    /**
     * Live TV recommendations from the live TV data, by its guide's daily times: "On now", each
     * channel's programme playing now (status 100, its progress in thousandths), and "Next", the
     * programme after it (status 200, with the time left).
     */
    private JsonObject liveRecommend() {
        long now = System.currentTimeMillis();
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        midnight.set(java.util.Calendar.MILLISECOND, 0);
        JsonArray on = new JsonArray();
        JsonArray next = new JsonArray();
        for (JsonElement c : liveTv.getAsJsonArray("channels")) {
            JsonObject channel = c.getAsJsonObject();
            JsonArray slots = liveTv.getAsJsonObject("epg").getAsJsonArray(channel.get("oid").getAsString());
            if (slots == null) {
                continue;
            }
            // the slot playing now: the last that started today, else yesterday's last one
            int current = slots.size() - 1;
            long start = slotTime(midnight, slots.get(current)) - 24 * 3600000L;
            for (int i = 0; i < slots.size(); i++) {
                if (slotTime(midnight, slots.get(i)) <= now) {
                    current = i;
                    start = slotTime(midnight, slots.get(i));
                }
            }
            int following = (current + 1) % slots.size();
            long end = slotTime(midnight, slots.get(following));
            end += end <= start ? 24 * 3600000L : 0;
            JsonObject playing = recommended(channel, slots.get(current), start, end, 100);
            playing.addProperty("progress", 1000L * (now - start) / (end - start));
            on.add(playing);
            JsonObject coming = recommended(channel, slots.get(following), end,
                    end + 3600000L, 200);
            coming.addProperty("remainingText", (end - now) / 60000 + " min");
            next.add(coming);
        }
        JsonObject groups = new JsonObject();
        groups.add("On now", on);
        groups.add("Next", next);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", "Live TV picks");
        answer.addProperty("updateTime", now);
        answer.add("groups", groups);
        return answer;
    }

    private static long slotTime(java.util.Calendar midnight, JsonElement slot) {
        String[] time = slot.getAsJsonArray().get(0).getAsString().split(":");
        return midnight.getTimeInMillis() + (Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1])) * 60000L;
    }

    private JsonObject recommended(JsonObject channel, JsonElement slot, long start, long end, int status) {
        JsonObject item = new JsonObject();
        item.addProperty("channelId", channel.get("_id").getAsString());
        item.addProperty("title", channel.get("title").getAsString());
        item.addProperty("programId", slot.getAsJsonArray().get(1).getAsString());
        item.addProperty("subtitle", channel.get("num").getAsInt() + " " + channel.get("title").getAsString());
        item.addProperty("startTime", start);
        item.addProperty("endTime", end);
        item.addProperty("startTimeText", new SimpleDateFormat("HH:mm", Locale.US).format(new Date(start)));
        item.addProperty("status", status);
        item.addProperty("heat", 3);
        item.addProperty("tag", "Heat");
        // the heat's star, an image the recommendations draw once for each point
        item.addProperty("description", baseUrl + "/metro/star.png");
        return item;
    }

    /** The upgrade on offer to an app of versionCode: {upgrade, version, readme, md5, url}. */
    private JsonObject upgrade(int versionCode) throws IOException {
        JsonObject data = read("upgrade/upgrade.json").getAsJsonObject();
        JsonObject answer = new JsonObject();
        boolean newer = data.get("version_code").getAsInt() > versionCode;
        answer.addProperty("upgrade", newer);
        if (newer) {
            String apk = data.get("apk").getAsString();
            answer.addProperty("version", data.get("version").getAsString());
            answer.addProperty("readme", data.get("readme").getAsString());
            answer.addProperty("md5", md5(new File(dataDir, "upgrade/" + apk)));
            answer.addProperty("url", baseUrl + "/upgrade/" + apk);
        }
        return answer;
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5")
                    .digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** A file under the data folder from the offset a "Range: bytes=N-" asks (206), else whole. */
    private void serveRange(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            send(exchange, 404, "not found", null);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        if (from >= bytes.length && bytes.length > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    /** A file under the data folder, with Last-Modified and a 304 for If-Modified-Since. */
    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())
                && !file.getCanonicalPath().startsWith(assetsDir.getCanonicalPath())) {
            send(exchange, 404, "not found", null);
            return;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        long modified = file.lastModified() / 1000 * 1000;
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        try {
            if (since != null && http.parse(since).getTime() >= modified) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
        } catch (java.text.ParseException e) {
            // an unreadable date asks for the file
        }
        // JSON files name the server as {server}, like the other data; images go as their bytes.
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".json")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{server}", baseUrl).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, bytes, file.getName().endsWith(".png") ? "image/png" : "application/json; charset=utf-8",
                http.format(new Date(modified)));
    }

    private static void send(HttpExchange exchange, int status, String body, String lastModified)
            throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8", lastModified);
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type, String lastModified)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (lastModified != null) {
            exchange.getResponseHeaders().set("Last-Modified", lastModified);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
            }
        }
        return query;
    }

    private static List<String> all(Map<String, List<String>> query, String key) {
        return query.containsKey(key) ? query.get(key) : new ArrayList<String>();
    }

    static String first(Map<String, List<String>> query, String key) {
        List<String> values = all(query, key);
        return values.isEmpty() || values.get(0).isEmpty() ? null : values.get(0);
    }

    private static int intParam(Map<String, List<String>> query, String key, int defaultValue) {
        try {
            return Integer.parseInt(first(query, key));
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
