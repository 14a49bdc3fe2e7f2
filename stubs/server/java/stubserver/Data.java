// Stands in for the vendor's catalogue and member databases: loads stubs/data/*.json and indexes them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The data: categories, assets (with episodes and issues), live, members, read from stubs/data. */
class Data {

    final File dir;
    final JsonObject catalog, live, member, onlineConfig;
    final String base;

    final Map<String, JsonObject> categories = new LinkedHashMap<>();   // cid -> category
    final Map<String, JsonObject> assets = new LinkedHashMap<>();       // id -> asset
    final Map<String, Episode> episodes = new LinkedHashMap<>();        // episode id -> episode
    private final Map<String, List<Episode>> episodesByAsset = new LinkedHashMap<>(); // asset id -> its episodes
    final Map<String, JsonObject> channels = new LinkedHashMap<>();     // channel id -> channel

    /** One episode of a series or one issue of a variety show. */
    static class Episode {
        JsonObject owner;
        String id, name, time, ym;
        int no;
    }

    Data(File dir) throws IOException {
        this.dir = dir;
        catalog = load("catalog.json");
        live = load("live.json");
        member = load("member.json");
        onlineConfig = load("onlineconfig.json");
        base = str(catalog, "base");

        for (JsonElement e : catalog.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            categories.put(str(c, "cid"), c);
        }
        for (JsonElement e : catalog.getAsJsonArray("assets")) {
            JsonObject a = e.getAsJsonObject();
            String id = str(a, "id");
            assets.put(id, a);
            List<Episode> list = new ArrayList<>();
            if (a.has("episodes")) {
                int n = a.get("episodes").getAsInt();
                for (int k = 1; k <= n; k++) {
                    Episode ep = new Episode();
                    ep.owner = a;
                    ep.no = k;
                    ep.id = id + String.format("%02d", k);
                    ep.name = str(a, "name") + " 第" + k + "集";
                    list.add(ep);
                }
            }
            if (a.has("issues")) {
                JsonArray issues = a.getAsJsonArray("issues");
                for (int i = 0; i < issues.size(); i++) {
                    JsonObject is = issues.get(i).getAsJsonObject();
                    Episode ep = new Episode();
                    ep.owner = a;
                    ep.no = i + 1;
                    ep.id = id + String.format("%02d", i + 1);
                    ep.name = str(is, "name");
                    ep.time = str(is, "time");
                    ep.ym = ep.time.substring(0, 4);
                    list.add(ep);
                }
            }
            episodesByAsset.put(id, list);
            for (Episode ep : list) episodes.put(ep.id, ep);
        }
        for (JsonElement e : live.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            channels.put(str(c, "id"), c);
        }
    }

    private JsonObject load(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** An asset's episodes or issues, by number ascending. */
    List<Episode> episodesOf(JsonObject asset) {
        return episodesByAsset.get(str(asset, "id"));
    }

    /** id may be the asset itself or one of its episodes. */
    JsonObject ownerOf(String id) {
        if (assets.containsKey(id)) return assets.get(id);
        Episode ep = episodes.get(id);
        return ep == null ? null : ep.owner;
    }

    List<JsonObject> byHits(Iterable<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list) out.add(a);
        out.sort(Comparator.comparingLong((JsonObject a) -> num(a, "hits")).reversed());
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        return num(str(o, key), 0);
    }

    /** s as a number; def when s is null or not a number. */
    static long num(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
