/*
 * Stand-in for the cloud store (HttpSetting.cloudServer, served by ContentServer under /cloud) and
 * the log upload server (HttpSetting.logcatUrl, under /logcat): the devices with their items, each
 * a set of records by id that "add" puts, "discard" drops and "clear" empties; uploaded logs are
 * stored as files.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CloudStore {

    /** Device id, item, record id: the record. */
    private final Map<String, Map<String, Map<String, JsonElement>>> devices = new HashMap<>();
    private final Map<String, Map<String, List<String>>> deviceInfo = new HashMap<>();
    private final File logDir;

    CloudStore(File logDir) {
        this.logDir = logDir;
    }

    synchronized JsonObject cloud(String path, Map<String, List<String>> query, byte[] body) {
        String[] p = path.substring(1).split("/");
        JsonObject answer = new JsonObject();
        int status = 1;
        switch (p[0]) {
        case "isInit":
            answer.addProperty("isInit", p.length > 1 && devices.containsKey(p[1]) ? 1 : 0);
            status = 0;
            break;
        case "init": {
            JsonObject request = json(body);
            if (request.has("_id")) {
                devices.putIfAbsent(request.get("_id").getAsString(), new HashMap<>());
                status = 0;
            }
            break;
        }
        case "saveDeviceInfo": {
            List<String> id = query.get("deviceId");
            if (id != null && devices.containsKey(id.get(0))) {
                deviceInfo.put(id.get(0), query);
                status = 0;
            }
            break;
        }
        case "operateItems": {
            JsonObject request = json(body);
            Map<String, Map<String, JsonElement>> items = request.has("_id")
                    ? devices.get(request.get("_id").getAsString()) : null;
            if (items != null && request.has("Item") && request.has("Operate")) {
                Map<String, JsonElement> records = items.computeIfAbsent(
                        request.get("Item").getAsString(), k -> new LinkedHashMap<>());
                String operate = request.get("Operate").getAsString();
                if ("clear".equals(operate)) {
                    records.clear();
                } else if (request.has("Elems")) {
                    for (JsonElement elem : request.getAsJsonArray("Elems")) {
                        String id = elem.getAsJsonObject().get("id").getAsString();
                        if ("add".equals(operate)) {
                            records.put(id, elem);
                        } else {
                            records.remove(id);
                        }
                    }
                }
                status = 0;
            }
            break;
        }
        case "getItems": {
            Map<String, Map<String, JsonElement>> items = devices.get(ContentServer.first(query, "_id"));
            if (items != null) {
                JsonArray elems = new JsonArray();
                Map<String, JsonElement> records = items.get(ContentServer.first(query, "Item"));
                if (records != null) {
                    records.values().forEach(elems::add);
                }
                answer.add("Elems", elems);
                status = 0;
            }
            break;
        }
        default:
            return null;
        }
        answer.addProperty("status", status);
        return answer;
    }

    /** A multipart log upload: the "file" part is stored, the others name it. */
    synchronized JsonObject uploadLog(String contentType, byte[] body) throws IOException {
        JsonObject answer = new JsonObject();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            answer.addProperty("code", 1);
            return answer;
        }
        String boundary = "--" + contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String file = null;
        for (String part : text.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if ("file".equals(key)) {
                file = value;
            } else {
                fields.put(key, value);
            }
        }
        if (file == null || !fields.containsKey("deviceId")) {
            answer.addProperty("code", 1);
            return answer;
        }
        logDir.mkdirs();
        File stored = new File(logDir, fields.get("deviceId") + "-" + fields.get("uploadTime") + "-"
                + logDir.list().length + ".txt");
        Files.write(stored.toPath(), file.getBytes(StandardCharsets.ISO_8859_1));
        answer.addProperty("code", 0);
        return answer;
    }

    private static JsonObject json(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }
}
