// Stands in for the vendor's servers (content API, member centre, IP lookups, Meizu check, count service, images and media) and umeng's online config.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornezo.sdk.authcode.AuthCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Data.num;
import static stubserver.Data.str;

/**
 * Replaces the vendor's servers: on port 80 of the address stubs/hosts gives the app's hosts, answers
 * by path every host the app requests. Every answer is computed from the request and stubs/data.
 */
public class StubServer {

    static final String AUTH_KEY = "12345678";
    static final int MEDIA_SIZE = 64 * 1024;
    static final int MEDIA_CHUNK = 2 * 1024;
    static final int MEDIA_CHUNK_MS = 100;

    private static StubServer instance;
    private static final String STOP_KEY = "stubserver.stop";

    private final HttpServer server;
    private HttpServer altServer;
    private final ExecutorService executor;
    private final Data data;
    private final Gson gson = new Gson();

    // member centre state while running (copied from member.json at start)
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private int nextUserId = 10001, nextOrder = 1;

    private StubServer(File stubs) throws IOException {
        this.data = new Data(new File(stubs, "data"));
        for (JsonElement e : data.member.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(str(u, "user_id"), u);
            nextUserId = Math.max(nextUserId, (int) num(u, "user_id") + 1);
        }
        for (JsonElement e : data.member.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            orders.put(str(o, "order_num"), o);
        }
        HttpServer srv;
        try {
            srv = HttpServer.create(new InetSocketAddress(address(stubs), 80), 64);
        } catch (java.net.BindException e) {
            // a server already started by another class loader in this JVM (such as another Robolectric sandbox): use that one
            if (!portServesStub(address(stubs))) throw e;
            srv = null;
        }
        server = srv;
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        if (server != null) {
            server.setExecutor(executor);
            server.createContext("/", this::dispatch);
            // miapp.example's download URL has port 8080: the same answers on 8080 too
            try {
                altServer = HttpServer.create(new InetSocketAddress(address(stubs), 8080), 64);
                altServer.setExecutor(executor);
                altServer.createContext("/", this::dispatch);
            } catch (java.net.BindException e) {
                altServer = null;
            }
        }
    }

    private static boolean portServesStub(String address) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + address + "/Phone/getSearchRecom").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            return c.getResponseCode() == 200 && String.valueOf(c.getContentType()).startsWith("application/json");
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts the server (if it is running already, returns the same instance). */
    public static synchronized StubServer start() {
        if (instance != null) return instance;
        try {
            File stubs = new File("stubs").getAbsoluteFile();
            StubServer s = new StubServer(stubs);
            if (s.server != null) {
                s.server.start();
                if (s.altServer != null) s.altServer.start();
                // the stop action is kept JVM-wide: stop() in another class loader can stop the one holding the port too
                System.getProperties().put(STOP_KEY, (Runnable) () -> {
                    synchronized (StubServer.class) {
                        s.server.stop(0);
                        if (s.altServer != null) s.altServer.stop(0);
                        s.executor.shutdownNow();
                        if (instance == s) instance = null;
                    }
                });
            }
            instance = s;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    /** Stops the server holding the port (which another class loader may have started). */
    public static synchronized void stop() {
        Object stopper = System.getProperties().remove(STOP_KEY);
        if (stopper instanceof Runnable) ((Runnable) stopper).run();
        if (instance == null) return;
        instance.executor.shutdownNow();
        instance = null;
    }

    /** The address stubs/hosts gives the app's hosts (the one on its last line). */
    static String address(File stubs) throws IOException {
        List<String> lines = Files.readAllLines(new File(stubs, "hosts").toPath(), StandardCharsets.UTF_8);
        return lines.get(lines.size() - 1).trim().split("\\s+")[0];
    }

    // ------------------------------------------------------------------ transport

    /** One request: its path segments (decoded) and query parameters. */
    static class Req {
        HttpExchange ex;
        String host, path;
        List<String> seg = new ArrayList<>();
        Map<String, String> q = new HashMap<>();
        byte[] body;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            r.path = ex.getRequestURI().getRawPath();
            for (String s : r.path.split("/")) {
                if (!s.isEmpty()) r.seg.add(decode(s));
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) parseForm(query, r.q);
            r.body = ex.getRequestBody().readAllBytes();
            route(r);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("stub server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(Req r) throws IOException {
        List<String> s = r.seg;
        String first = s.isEmpty() ? "" : s.get(0);
        if (first.equals("Phone") && s.size() >= 2) {
            content(r, s.get(1));
        } else if (first.equals("member") && s.size() >= 5 && s.get(1).equals("index.php")) {
            member(r, s.get(2) + "/" + s.get(3) + "/" + s.get(4));
        } else if (first.equals("cityjson")) {
            cityJson(r);
        } else if (first.equals("ip")) {
            ipCheck(r);
        } else if (r.path.equals("/api/check_imei")) {
            meizuCheck(r);
        } else if (first.equals("countService")) {
            countService(r);
        } else if (first.equals("img") && s.size() == 2) {
            image(r);
        } else if ((first.equals("media") && s.size() == 2) || r.path.endsWith(".apk")) {
            media(r, s.get(s.size() - 1));
        } else if (r.host.equals("www.tvportal.example")) {
            webPage(r);
        } else if (r.host.equals("oc.umeng.example")) {
            sendJson(r, data.onlineConfig);
        } else {
            notFound(r);
        }
    }

    private void content(Req r, String name) throws IOException {
        Map<String, String> p = pathParams(r);
        switch (name) {
            case "home2": sendJson(r, home2()); break;
            case "vodinfo":
            case "vodinfo2": sendJson(r, vodinfo(p.get("id"))); break;
            case "relatedVod": sendJson(r, related(p.get("id"))); break;
            case "liveinfo": sendJson(r, liveinfo(p.get("id"))); break;
            case "columninfo": sendJson(r, columninfo(p.get("id"))); break;
            case "sonlist": sendJson(r, sonlist(p.get("id"))); break;
            case "live": sendJson(r, liveList()); break;
            case "checkIndex": sendJson(r, checkIndex(p.get("cid"))); break;
            case "listed2": sendJson(r, list(p, false)); break;
            case "vodfeelist": sendJson(r, list(p, true)); break;
            case "search": sendJson(r, search(p.get("keyword"))); break;
            case "getKeyword": sendJson(r, getKeyword(p.get("k"))); break;
            case "getSearchRecom": sendJson(r, searchRecom()); break;
            case "hotKeywords": sendJson(r, hotKeywords()); break;
            case "serializeStatic": sendJson(r, serializeStatic(p.get("id"))); break;
            default: notFound(r);
        }
    }

    static final Set<String> PATH_KEYS = new LinkedHashSet<>(Arrays.asList(
            "id", "cid", "area", "year", "typestr", "class", "sort", "p", "limit", "keyword", "k"));

    /** /Phone/NAME/key/value/... */
    private static Map<String, String> pathParams(Req r) {
        Map<String, String> p = new HashMap<>();
        List<String> s = r.seg;
        for (int i = 2; i < s.size(); i++) {
            String k = s.get(i);
            if (!PATH_KEYS.contains(k)) continue;
            String v = i + 1 < s.size() && !PATH_KEYS.contains(s.get(i + 1)) ? s.get(++i) : "";
            if (k.equals("keyword") || k.equals("k")) {
                // the keyword runs to the end of the path
                StringBuilder sb = new StringBuilder(v);
                while (i + 1 < s.size()) sb.append('/').append(s.get(++i));
                v = sb.toString();
            }
            p.put(k, v);
        }
        return p;
    }

    private void sendJson(Req r, JsonElement json) throws IOException {
        send(r.ex, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private void notFound(Req r) throws IOException {
        send(r.ex, 404, "text/plain; charset=utf-8", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.getResponseHeaders().set("Date", httpDate(new Date()));
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static String httpDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseForm(String text, Map<String, String> out) {
        for (String kv : text.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            out.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    // ------------------------------------------------------------------ shapes

    private String img(String name) {
        return data.base + "/img/" + name + ".png";
    }

    private String phone(String path) {
        return data.base + "/Phone/" + path;
    }

    private JsonObject category(JsonObject asset) {
        return data.categories.get(str(asset, "cid"));
    }

    /** The asset's details URL. */
    private String infoUrl(JsonObject a) {
        String type = str(a, "type");
        if (type.equals("art")) return phone("columninfo/id/" + str(a, "id"));
        if (type.equals("tv") || type.equals("cartoon")) return phone("vodinfo/id/" + str(a, "id"));
        return phone((isPaid(a) ? "vodinfo2/id/" : "vodinfo/id/") + str(a, "id"));
    }

    private static boolean isPaid(JsonObject a) {
        return "0".equals(str(a, "fee"));
    }

    /** An asset as lists show it. */
    private JsonObject assetJson(JsonObject a) {
        String id = str(a, "id");
        JsonObject cat = category(a);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(a, "name"));
        o.addProperty("title", str(a, "name"));
        o.addProperty("pic", img(id));
        o.addProperty("intropic", img(id + "_v"));
        o.addProperty("abstract", str(a, "abstract"));
        o.addProperty("info", infoUrl(a));
        o.addProperty("type", str(a, "type"));
        o.addProperty("typestr", str(a, "typestr"));
        o.addProperty("director", str(a, "director"));
        o.addProperty("actor", str(a, "actor"));
        String catName = cat == null ? "" : str(cat, "name");
        o.addProperty("category", cat != null && cat.has("category") ? str(cat, "category") : catName);
        o.addProperty("class", catName);
        o.addProperty("fee", str(a, "fee"));
        o.addProperty("hits", String.valueOf(num(a, "hits")));
        o.addProperty("length", num(a, "length"));
        o.addProperty("updatetime", str(a, "updatetime"));
        List<Data.Episode> eps = data.episodesOf(a);
        if (a.has("episodes")) {
            o.addProperty("total_count", String.valueOf(num(a, "total_count")));
            o.add("dramadata", episodeList(eps));
        }
        if (a.has("issues")) {
            o.addProperty("column_url", phone("columninfo/id/" + id));
            Data.Episode last = eps.get(eps.size() - 1);
            o.addProperty("uptime", last.time);
            o.addProperty("series", last.time);
            JsonArray subs = new JsonArray();
            for (int i = eps.size() - 1; i >= 0 && subs.size() < 4; i--) subs.add(issueJson(eps.get(i)));
            o.add("artsubsets", subs);
        }
        return o;
    }

    /** An episode list: [{episode_no, episodeid}]. */
    private static JsonArray episodeList(List<Data.Episode> eps) {
        JsonArray dd = new JsonArray();
        for (Data.Episode ep : eps) {
            JsonObject d = new JsonObject();
            d.addProperty("episode_no", String.valueOf(ep.no));
            d.addProperty("episodeid", ep.id);
            dd.add(d);
        }
        return dd;
    }

    /** One issue of a variety show: {id,name,pic,time,info,ym}. */
    private JsonObject issueJson(Data.Episode ep) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ep.id);
        o.addProperty("name", ep.name);
        o.addProperty("pic", img(ep.id));
        o.addProperty("time", ep.time);
        o.addProperty("ym", ep.ym);
        o.addProperty("info", phone("vodinfo/id/" + ep.id));
        return o;
    }

    private JsonArray vods(String id) {
        JsonArray arr = new JsonArray();
        for (String hd : new String[]{"700000", "1300000"}) {
            JsonObject v = new JsonObject();
            v.addProperty("hd", hd);
            v.addProperty("url", data.base + "/media/" + id + "_" + hd.substring(0, hd.length() - 3) + ".mp4");
            arr.add(v);
        }
        return arr;
    }

    // ------------------------------------------------------------------ content API

    /** Home feed: banners, recommended live channels, the most watched of each category. */
    private JsonArray home2() {
        JsonArray cols = new JsonArray();
        JsonObject lbt = column("首页轮播", "lbt");
        JsonArray banners = new JsonArray();
        for (JsonElement e : data.catalog.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject a = data.assets.get(str(b, "asset"));
            if (a != null) {
                banners.add(assetJson(a));
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", "0");
            o.addProperty("title", str(b, "title"));
            o.addProperty("type", str(b, "type"));
            o.addProperty("pic", img(str(b, "pic")));
            o.addProperty("url", str(b, "url"));
            o.addProperty("info", phone("vodinfo/id/0"));
            if (b.has("abstract")) o.addProperty("abstract", str(b, "abstract"));
            if (b.has("ad_extends")) {
                JsonObject ad = b.getAsJsonObject("ad_extends").deepCopy();
                ad.addProperty("ad_logo", img(str(ad, "ad_logo")));
                o.add("ad_extends", ad);
            }
            banners.add(o);
        }
        lbt.add("datas", banners);
        cols.add(lbt);

        JsonObject zbtj = column("直播推荐", "zbtj");
        JsonArray lives = new JsonArray();
        for (JsonObject c : data.channels.values()) {
            if (c.has("recommend") && c.get("recommend").getAsBoolean()) lives.add(channelAsset(c));
        }
        zbtj.add("datas", lives);
        cols.add(zbtj);

        TreeMap<Long, JsonObject> homeCats = new TreeMap<>();
        for (JsonObject c : data.categories.values()) {
            if (c.has("home")) homeCats.put(num(c, "home"), c);
        }
        for (JsonObject c : homeCats.values()) {
            List<JsonObject> top = data.byHits(assetsOf(str(c, "cid")));
            if (top.isEmpty()) continue;
            JsonObject col = column(str(c, "name"), str(c, "type_name"));
            JsonArray b = new JsonArray();
            b.add(assetJson(top.get(0)));
            col.add("banners", b);
            JsonArray datas = new JsonArray();
            for (int i = 0; i < top.size() && i < 6; i++) datas.add(assetJson(top.get(i)));
            col.add("datas", datas);
            cols.add(col);
        }
        return cols;
    }

    private static JsonObject column(String name, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("column_name", name);
        o.addProperty("column_type", type);
        return o;
    }

    private List<JsonObject> assetsOf(String cid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : data.assets.values()) {
            if (str(a, "cid").equals(cid)) out.add(a);
        }
        return out;
    }

    /** On-demand details: a film, a series (dramadatas) or one episode; an unknown id gets an empty object. */
    private JsonObject vodinfo(String id) {
        JsonObject o = new JsonObject();
        if (id == null) return o;
        JsonObject a = data.assets.get(id);
        Data.Episode ep = data.episodes.get(id);
        if (a == null && ep == null) return o;
        JsonObject owner = a != null ? a : ep.owner;
        if (a != null && a.has("issues")) return o; // variety shows go through columninfo
        o.addProperty("name", ep != null ? ep.name : str(owner, "name"));
        o.addProperty("director", str(owner, "director"));
        o.addProperty("actor", str(owner, "actor"));
        o.addProperty("area", str(owner, "area"));
        o.addProperty("type", str(owner, "typestr"));
        o.addProperty("hits", String.valueOf(num(owner, "hits")));
        o.addProperty("abstract", str(owner, "abstract"));
        o.addProperty("pic", img(ep != null ? ep.id : id));
        o.addProperty("intropic", img(str(owner, "id") + "_v"));
        o.addProperty("related", phone("relatedVod/id/" + id));
        o.addProperty("wap_url", str(data.catalog, "wap").replaceFirst("^http://", "") + "/play/" + id + ".html");
        if (a != null && a.has("episodes")) {
            o.add("dramadatas", episodeList(data.episodesOf(a)));
            o.addProperty("playurl", "");
        } else {
            o.addProperty("playurl", data.base + "/media/" + id + ".mp4");
            o.add("vods", vods(id));
        }
        return o;
    }

    /** Related: the same category by hits, without the asset itself; topped up with the same type when short. */
    private JsonArray related(String id) {
        JsonArray arr = new JsonArray();
        JsonObject owner = id == null ? null : data.ownerOf(id);
        if (owner == null) return arr;
        List<JsonObject> pick = new ArrayList<>();
        for (JsonObject a : data.byHits(assetsOf(str(owner, "cid")))) {
            if (a != owner) pick.add(a);
        }
        for (JsonObject a : data.byHits(data.assets.values())) {
            if (pick.size() >= 4) break;
            if (a != owner && !pick.contains(a) && str(a, "type").equals(str(owner, "type"))) pick.add(a);
        }
        for (int i = 0; i < pick.size() && i < 12; i++) arr.add(assetJson(pick.get(i)));
        return arr;
    }

    /** A variety show's column. */
    private JsonObject columninfo(String id) {
        JsonObject o = new JsonObject();
        JsonObject a = id == null ? null : data.assets.get(id);
        if (a == null || !a.has("issues")) return o;
        o.addProperty("sonlist", phone("sonlist/id/" + id));
        o.addProperty("name", str(a, "name"));
        o.addProperty("typestr", str(a, "typestr"));
        o.addProperty("director", str(a, "director"));
        o.addProperty("livename", str(a, "livename"));
        o.addProperty("playweek", str(a, "playweek"));
        o.addProperty("description", str(a, "abstract"));
        o.addProperty("hit", String.valueOf(num(a, "hits")));
        o.addProperty("fee", str(a, "fee"));
        return o;
    }

    /** A variety show's issues: grouped by year, newest first. */
    private JsonArray sonlist(String id) {
        JsonArray groups = new JsonArray();
        JsonObject a = id == null ? null : data.assets.get(id);
        if (a == null || !a.has("issues")) return groups;
        TreeMap<String, JsonArray> byYm = new TreeMap<>((x, y) -> y.compareTo(x));
        List<Data.Episode> eps = data.episodesOf(a);
        for (int i = eps.size() - 1; i >= 0; i--) {
            Data.Episode ep = eps.get(i);
            byYm.computeIfAbsent(ep.ym, k -> new JsonArray()).add(issueJson(ep));
        }
        for (JsonArray g : byYm.values()) groups.add(g);
        return groups;
    }

    // ---- live

    private List<String[]> billOfDay(JsonObject channel, long epochDay) {
        JsonArray bills = channel.getAsJsonArray("bills");
        JsonArray day = bills.get((int) Math.floorMod(epochDay, (long) bills.size())).getAsJsonArray();
        List<String[]> out = new ArrayList<>();
        for (JsonElement e : day) {
            JsonArray p = e.getAsJsonArray();
            out.add(new String[]{p.get(0).getAsString(), p.get(1).getAsString()});
        }
        return out;
    }

    private static JsonObject programme(String[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("starttime", p[0]);
        o.addProperty("name", p[1]);
        return o;
    }

    /** {now, next}: the programme on air now and the one after it. */
    private JsonObject nowNext(JsonObject channel) {
        long today = LocalDate.now().toEpochDay();
        String now = LocalTime.now().toString().substring(0, 5);
        List<String[]> bill = billOfDay(channel, today);
        int cur = 0;
        for (int i = 0; i < bill.size(); i++) {
            if (bill.get(i)[0].compareTo(now) <= 0) cur = i;
        }
        String[] next = cur + 1 < bill.size() ? bill.get(cur + 1) : billOfDay(channel, today + 1).get(0);
        JsonObject o = new JsonObject();
        o.add("now", programme(bill.get(cur)));
        o.add("next", programme(next));
        return o;
    }

    private String liveUrl(JsonObject c) {
        return data.base + "/media/live_" + str(c, "id") + ".mp4";
    }

    /** A channel's common fields: id, name, abstract, url, logo. */
    private JsonObject channelBase(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.addProperty("name", str(c, "name"));
        o.addProperty("abstract", str(c, "abstract"));
        o.addProperty("url", liveUrl(c));
        o.addProperty("logo", img("logo_" + str(c, "id")));
        return o;
    }

    private JsonObject channelItem(JsonObject c) {
        JsonObject o = channelBase(c);
        o.addProperty("fee", str(c, "fee"));
        o.addProperty("pic", img("live_" + str(c, "id")));
        o.add("livebill", nowNext(c));
        return o;
    }

    /** A recommended live channel on the home feed (an asset whose info is the liveinfo URL). */
    private JsonObject channelAsset(JsonObject c) {
        JsonObject o = channelItem(c);
        o.addProperty("title", str(c, "name"));
        o.addProperty("type", "live");
        o.addProperty("info", phone("liveinfo/id/" + str(c, "id")));
        return o;
    }

    /** Live channels by channel type. */
    private JsonObject liveList() {
        JsonObject out = new JsonObject();
        for (JsonElement e : data.live.getAsJsonArray("types")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject map = new JsonObject();
            for (JsonElement id : t.getAsJsonArray("channels")) {
                JsonObject c = data.channels.get(id.getAsString());
                if (c != null) map.add(str(c, "id"), channelItem(c));
            }
            JsonObject type = new JsonObject();
            type.addProperty("livetype_name", str(t, "name"));
            type.add("data", map);
            out.add(str(t, "id"), type);
        }
        return out;
    }

    /** Channel details and the programmes of some days from today. */
    private JsonArray liveinfo(String id) {
        JsonArray arr = new JsonArray();
        JsonObject c = id == null ? null : data.channels.get(id.replace("\"", ""));
        if (c == null) return arr;
        JsonObject o = channelBase(c);
        o.addProperty("p2p", "");
        JsonArray days = new JsonArray();
        long today = LocalDate.now().toEpochDay();
        for (int d = 0; d < num(data.live, "days"); d++) {
            JsonArray day = new JsonArray();
            for (String[] p : billOfDay(c, today + d)) day.add(programme(p));
            days.add(day);
        }
        o.add("livebill", days);
        arr.add(o);
        return arr;
    }

    // ---- lists and filters

    static class FilterValue {
        String label, code;
    }

    /** The values a field takes in a category, sorted, each with its ASCII code. */
    private List<FilterValue> filterValues(String cid, String field) {
        TreeMap<String, String> seen = new TreeMap<>();
        JsonObject codesMap = data.catalog.getAsJsonObject("codes");
        for (JsonObject a : assetsOf(cid)) {
            String v = str(a, field);
            if (v.isEmpty()) continue;
            String code = codesMap.has(v) ? str(codesMap, v) : v;
            seen.put(field.equals("year") ? String.valueOf(9999 - Integer.parseInt(v)) + v : v, code);
        }
        List<FilterValue> out = new ArrayList<>();
        for (Map.Entry<String, String> e : seen.entrySet()) {
            FilterValue fv = new FilterValue();
            fv.label = field.equals("year") ? e.getKey().substring(4) : e.getKey();
            fv.code = e.getValue();
            out.add(fv);
        }
        return out;
    }

    /** Filters: each url is a list path fragment (/typestr/x, /area/x, /year/x, /class/x). */
    private JsonObject checkIndex(String cid) {
        JsonObject o = new JsonObject();
        if (cid == null || !data.categories.containsKey(cid)) return o;
        String[][] groups = {{"type", "typestr"}, {"area", "area"}, {"year", "year"}, {"class", "class"}};
        for (String[] g : groups) {
            JsonArray arr = new JsonArray();
            for (FilterValue fv : filterValues(cid, g[1])) {
                JsonObject f = new JsonObject();
                f.addProperty("key", fv.label);
                f.addProperty("url", "/" + g[1] + "/" + fv.code);
                arr.add(f);
            }
            if (arr.size() > 0) o.add(g[0], arr);
        }
        return o;
    }

    private boolean matchesFilter(JsonObject a, String field, String code) {
        if (code == null || code.isEmpty()) return true;
        String v = str(a, field);
        JsonObject codesMap = data.catalog.getAsJsonObject("codes");
        return v.equals(code) || (codesMap.has(v) && str(codesMap, v).equals(code));
    }

    /** A category's list (vodfeelist: paid only), sorted by time or hot, then paged. */
    private JsonObject list(Map<String, String> p, boolean paidOnly) {
        String cid = p.getOrDefault("cid", "");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject a : assetsOf(cid)) {
            if (paidOnly && !isPaid(a)) continue;
            if (!matchesFilter(a, "area", p.get("area"))) continue;
            if (!matchesFilter(a, "year", p.get("year"))) continue;
            if (!matchesFilter(a, "typestr", p.get("typestr"))) continue;
            if (!matchesFilter(a, "class", p.get("class"))) continue;
            items.add(a);
        }
        if ("hot".equals(p.get("sort"))) {
            items = data.byHits(items);
        } else {
            items.sort((x, y) -> str(y, "updatetime").compareTo(str(x, "updatetime")));
        }
        int page = (int) Math.max(1, num(p.get("p"), 1));
        int limit = (int) Math.max(1, num(p.get("limit"), 18));
        JsonObject o = new JsonObject();
        JsonArray datas = new JsonArray();
        for (int i = (page - 1) * limit; i < items.size() && i < page * limit; i++) datas.add(assetJson(items.get(i)));
        o.addProperty("page_no", page);
        o.addProperty("page_total", (items.size() + limit - 1) / limit);
        o.addProperty("page_count", limit);
        o.add("datas", datas);
        return o;
    }

    // ---- search

    /** Search: names containing the keyword (split at blanks, every word must occur), by hits, at most 50. */
    private JsonArray search(String kw) {
        JsonArray arr = new JsonArray();
        if (kw == null || kw.trim().isEmpty()) return arr;
        for (JsonObject a : data.byHits(data.assets.values())) {
            if (arr.size() >= 50) break;
            boolean all = true;
            for (String k : kw.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
                all &= str(a, "name").toLowerCase(Locale.ROOT).contains(k);
            }
            if (all) arr.add(assetJson(a));
        }
        return arr;
    }

    /** Input suggestions: names starting with the input. */
    private JsonArray getKeyword(String kw) {
        JsonArray arr = new JsonArray();
        if (kw == null || kw.trim().isEmpty()) return arr;
        String k = kw.trim().toLowerCase(Locale.ROOT);
        for (JsonObject a : data.byHits(data.assets.values())) {
            if (!str(a, "name").toLowerCase(Locale.ROOT).startsWith(k)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", str(a, "name"));
            o.addProperty("title", str(a, "name"));
            JsonObject cat = category(a);
            o.addProperty("class", cat == null ? "" : str(cat, "name"));
            o.addProperty("type", str(a, "type"));
            o.addProperty("url", infoUrl(a));
            o.addProperty("pic", img(str(a, "id")));
            arr.add(o);
            if (arr.size() >= 10) break;
        }
        return arr;
    }

    /** Recommendations when a search finds nothing: the most watched overall. */
    private JsonObject searchRecom() {
        JsonArray datas = new JsonArray();
        for (JsonObject a : data.byHits(data.assets.values())) {
            if (datas.size() >= 8) break;
            datas.add(assetJson(a));
        }
        JsonObject o = new JsonObject();
        o.add("datas", datas);
        return o;
    }

    /** Hot keywords: names of the most watched assets; the url's last segment is the keyword. */
    private JsonArray hotKeywords() {
        JsonArray arr = new JsonArray();
        for (JsonObject a : data.byHits(data.assets.values())) {
            if (arr.size() >= 10) break;
            JsonObject o = new JsonObject();
            o.addProperty("name", str(a, "name"));
            o.addProperty("url", phone("search/keyword/" + str(a, "name")));
            arr.add(o);
        }
        return arr;
    }

    /** For each id, its latest episode's id ("" if none), in the request's order and count. */
    private JsonArray serializeStatic(String ids) {
        JsonArray arr = new JsonArray();
        if (ids == null) return arr;
        for (String id : ids.split(",", -1)) {
            JsonObject a = data.assets.get(id.trim());
            List<Data.Episode> eps = a == null ? new ArrayList<>() : data.episodesOf(a);
            arr.add(eps.isEmpty() ? "" : eps.get(eps.size() - 1).id);
        }
        return arr;
    }

    // ------------------------------------------------------------------ member centre

    private synchronized void member(Req r, String action) throws IOException {
        JsonObject body = requestBody(r);
        String[] result = {action.replace("App/", "").replace('/', '_').toLowerCase(Locale.ROOT) + "_success", "成功"};
        JsonElement resp;
        switch (action) {
            case "App/Login/normal": resp = loginNormal(body, result); break;
            case "App/Login/auto": resp = userBody(user(body), result); break;
            case "App/Login/logout": resp = logout(body, result); break;
            case "App/Register/normal": resp = registerNormal(body, result); break;
            case "App/Register/auto": resp = registerAuto(body, result); break;
            case "App/Privilege/getInfo": resp = vipInfo(body); break;
            case "App/Privilege/getVip": resp = getVip(body); break;
            case "App/Privilege/activatecode": resp = activate(body); break;
            case "App/Vip/getProducts": resp = products(); break;
            case "App/Vip/createOrder": resp = createOrder(body, result); break;
            case "App/Trading/tradingrecords": resp = tradingRecords(body, result); break;
            default: notFound(r); return;
        }
        if (resp == null) result[0] = result[0].replace("_success", "_error");
        JsonObject res = new JsonObject();
        res.addProperty("code", result[0]);
        res.addProperty("desc", result[1]);
        JsonObject header = new JsonObject();
        header.add("result", res);
        JsonObject content = new JsonObject();
        content.add("header", header);
        content.add("body", resp == null ? JsonNull.INSTANCE : resp);
        JsonObject root = new JsonObject();
        root.add("response", content);
        String text = gson.toJson(root);
        try {
            text = AuthCodec.transform(text, AUTH_KEY, "ENCODE");
        } catch (Exception e) {
            throw new IOException("AuthCodec: " + e, e);
        }
        send(r.ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The request body: AuthCodec-encoded JSON; gives request.body. */
    private JsonObject requestBody(Req r) {
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        try {
            text = AuthCodec.transform(text, AUTH_KEY, "DECODE");
            JsonObject root = JsonParser.parseString(text).getAsJsonObject();
            JsonObject req = root.getAsJsonObject("request");
            JsonObject body = req == null ? null : req.getAsJsonObject("body");
            return body == null ? new JsonObject() : body;
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private JsonObject user(JsonObject body) {
        return users.get(str(body, "user_id"));
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"user_id", "name", "real_name", "avatar_url", "intro", "gender", "birth", "age", "address", "email", "phone"}) {
            o.addProperty(k, str(u, k));
        }
        o.addProperty("vip_status", num(u, "vip_status"));
        o.addProperty("vip_days", num(u, "vip_days"));
        return o;
    }

    private JsonObject userBody(JsonObject u, String[] result) {
        if (u == null) {
            result[1] = "用户不存在";
            return null;
        }
        JsonObject o = new JsonObject();
        o.add("userinfo", userInfo(u));
        return o;
    }

    private JsonObject loginNormal(JsonObject body, String[] result) {
        for (JsonObject u : users.values()) {
            if (!str(u, "password").isEmpty() && str(u, "name").equals(str(body, "username"))
                    && str(u, "password").equals(str(body, "password"))) {
                result[1] = "登录成功";
                return userBody(u, result);
            }
        }
        result[1] = "用户名或密码错误";
        return null;
    }

    private JsonObject logout(JsonObject body, String[] result) {
        if (user(body) == null) {
            result[1] = "用户不存在";
            return null;
        }
        return new JsonObject();
    }

    private JsonObject newUser(String name, String email, String password) {
        JsonObject u = new JsonObject();
        String id = String.valueOf(nextUserId++);
        u.addProperty("user_id", id);
        u.addProperty("name", name);
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("vip_status", 0);
        u.addProperty("vip_days", 0);
        users.put(id, u);
        return u;
    }

    private JsonObject findUser(String key, String value) {
        for (JsonObject u : users.values()) {
            if (!value.isEmpty() && str(u, key).equals(value)) return u;
        }
        return null;
    }

    private JsonObject registerNormal(JsonObject body, String[] result) {
        String name = str(body, "username"), pwd = str(body, "password"), email = str(body, "email");
        if (name.isEmpty() || pwd.isEmpty()) {
            result[1] = "用户名和密码不能为空";
            return null;
        }
        if (findUser("name", name) != null) {
            result[1] = "用户名已存在";
            return null;
        }
        if (findUser("email", email) != null) {
            result[1] = "邮箱已被注册";
            return null;
        }
        result[1] = "注册成功";
        return userBody(newUser(name, email, pwd), result);
    }

    /** Finds the user by device id, or makes one (password: the last 8 characters of the name). */
    private JsonObject registerAuto(JsonObject body, String[] result) {
        String uuid = str(body, "uuid");
        if (uuid.isEmpty() || uuid.equals("null")) {
            result[1] = "缺少设备号";
            return null;
        }
        JsonObject u = findUser("uuid", uuid);
        if (u == null) {
            String name = "wasu" + uuid;
            u = newUser(name, name + "@mail.example", name.substring(Math.max(0, name.length() - 8)));
            u.addProperty("uuid", uuid);
        }
        return userBody(u, result);
    }

    private JsonObject vipRight(long status, long days) {
        JsonObject o = new JsonObject();
        o.addProperty("vip_status", status);
        o.addProperty("vip_days", days);
        return o;
    }

    private long giftDays(JsonObject body) {
        JsonObject gifts = data.member.getAsJsonObject("gift_channels");
        return gifts.has(str(body, "channel")) ? num(gifts, str(body, "channel")) : 0;
    }

    /** getInfo: never VIP: 0 when the channel has a gift (vip_days the gift's days), else -1. */
    private JsonObject vipInfo(JsonObject body) {
        JsonObject u = user(body);
        if (u == null) u = findUser("uuid", str(body, "uuid"));
        long gift = giftDays(body);
        if (u == null || gift == 0) return vipRight(-1, 0);
        return vipRight(0, gift);
    }

    /** getVip: the channel gift is not granted: always 0 (not taken). */
    private JsonObject getVip(JsonObject body) {
        JsonObject u = user(body);
        if (u == null) u = findUser("uuid", str(body, "uuid"));
        return vipRight(0, u == null ? 0 : num(u, "vip_days"));
    }

    /** Activation codes: the authorising server is not here, so always 0 (invalid). */
    private JsonObject activate(JsonObject body) {
        JsonObject u = user(body);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", str(body, "user_id"));
        o.addProperty("type", 0);
        o.addProperty("days", 0);
        o.addProperty("cardno", "");
        o.addProperty("status", 0);
        o.addProperty("vip_days", u == null ? 0 : num(u, "vip_days"));
        return o;
    }

    private JsonObject product(String id) {
        for (JsonElement e : data.member.getAsJsonArray("products")) {
            if (str(e.getAsJsonObject(), "product_id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject products() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.member.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"product_id", "price", "product_name", "product_desc"}) o.addProperty(k, str(p, k));
            o.addProperty("product_img", img(str(p, "product_img")));
            o.addProperty("status", num(p, "status"));
            list.add(o);
        }
        JsonObject inner = new JsonObject();
        inner.add("product", list);
        JsonObject o = new JsonObject();
        o.add("products", inner);
        return o;
    }

    private JsonObject createOrder(JsonObject body, String[] result) {
        JsonObject u = user(body), p = product(str(body, "product_id"));
        if (u == null || p == null || num(p, "status") != 1 || !str(p, "price").equals(str(body, "price"))) {
            result[1] = "订单参数错误";
            return null;
        }
        String num = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        JsonObject order = new JsonObject();
        order.addProperty("order_num", num);
        order.addProperty("user_id", str(u, "user_id"));
        order.addProperty("product_id", str(p, "product_id"));
        order.addProperty("price", str(p, "price"));
        order.addProperty("state", "unpaid");
        order.addProperty("record_time", String.valueOf(System.currentTimeMillis() / 1000));
        orders.put(num, order);
        JsonObject o = new JsonObject();
        o.addProperty("order_num", num);
        o.addProperty("price", str(p, "price"));
        o.addProperty("pay_channel", "alipay");
        return o;
    }

    private JsonObject tradingRecords(JsonObject body, String[] result) {
        JsonObject u = user(body);
        if (u == null) {
            result[1] = "用户不存在";
            return null;
        }
        long start = num(body, "start_time"), end = num(body, "end_time");
        long pageNo = Math.max(1, num(body, "page_no")), count = Math.max(1, num(body, "page_count"));
        List<JsonObject> mine = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>(orders.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject rec = all.get(i);
            long t = num(rec, "record_time");
            if (!str(rec, "user_id").equals(str(u, "user_id"))) continue;
            if ((start != 0 && t < start) || (end != 0 && t > end)) continue;
            mine.add(rec);
        }
        JsonArray arr = new JsonArray();
        for (long i = (pageNo - 1) * count; i < mine.size() && i < pageNo * count; i++) {
            JsonObject rec = mine.get((int) i);
            JsonObject p = product(str(rec, "product_id"));
            JsonObject o = new JsonObject();
            o.addProperty("record_id", str(rec, "order_num"));
            o.addProperty("name", p == null ? "" : str(p, "product_name"));
            o.addProperty("price", str(rec, "price"));
            o.addProperty("price_type", 1);
            o.addProperty("type", "alipay");
            o.addProperty("record", str(rec, "state"));
            // an unpaid order brings no validity: it expires when ordered
            o.addProperty("valid_time", str(rec, "record_time"));
            o.addProperty("record_time", str(rec, "record_time"));
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_page", String.valueOf((mine.size() + count - 1) / count));
        o.addProperty("page_no", String.valueOf(pageNo));
        o.add("records", arr);
        return o;
    }

    // ------------------------------------------------------------------ other hosts

    /** The client's region: clients are all on loopback addresses, so there is one (member.json's region). */
    private JsonObject region(Req r) {
        JsonObject o = data.member.getAsJsonObject("region").deepCopy();
        o.addProperty("ip", r.ex.getRemoteAddress().getAddress().getHostAddress());
        return o;
    }

    /** pv.sohu.com/cityjson: a JS assignment around a flat object. */
    private void cityJson(Req r) throws IOException {
        JsonObject g = region(r);
        JsonObject o = new JsonObject();
        o.addProperty("cip", str(g, "ip"));
        o.addProperty("cid", str(g, "cid"));
        o.addProperty("cname", str(g, "cname"));
        String text = "var returnCitySN = " + gson.toJson(o) + ";";
        send(r.ex, 200, "application/javascript; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** m.example/ip: ipAddress and the province. */
    private void ipCheck(Req r) throws IOException {
        JsonObject g = region(r);
        JsonObject o = new JsonObject();
        o.addProperty("ipAddress", str(g, "ip"));
        o.addProperty("province", str(g, "province"));
        sendJson(r, o);
    }

    /** Meizu IMEI check. */
    private void meizuCheck(Req r) throws IOException {
        String imei = r.q.getOrDefault("imei", "");
        JsonObject o = new JsonObject();
        if (imei.isEmpty() || r.q.getOrDefault("sign", "").isEmpty()) {
            o.addProperty("code", 400);
            o.addProperty("value", "false");
        } else {
            // no device here is a Meizu
            o.addProperty("code", 200);
            o.addProperty("value", "false");
        }
        sendJson(r, o);
    }

    /** Count service: the app doesn't read the answer: an empty object. */
    private void countService(Req r) throws IOException {
        sendJson(r, new JsonObject());
    }

    /** /img/NAME.png: always the placeholder (the one image data/img holds). */
    private void image(Req r) throws IOException {
        send(r.ex, 200, "image/png", Files.readAllBytes(new File(data.dir, "img/placeholder.png").toPath()));
    }

    /** Whether the media name's id (asset, episode, channel) exists. */
    private boolean knownMedia(String stem) {
        String id = stem.replaceFirst("^live_", "").replaceFirst("_\\d+$", "");
        return data.assets.containsKey(id) || data.episodes.containsKey(id) || data.channels.containsKey(id);
    }

    /** /media/NAME.mp4 (and .apk downloads): fixed bytes made from the name, with Range. */
    private void media(Req r, String name) throws IOException {
        String stem = name.replaceFirst("\\.[A-Za-z0-9]+$", "");
        if (!name.endsWith(".apk") && !knownMedia(stem)) {
            notFound(r);
            return;
        }
        // Only the head bytes form a file header; every byte after it comes from a linear
        // congruential sequence seeded with the name's hashCode, so a name always gets the same 64
        // KB. A real media or APK download serves the file itself, and its size is not fixed.
        byte[] all = new byte[MEDIA_SIZE];
        byte[] head = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        int seed = name.hashCode();
        for (int i = 0; i < all.length; i++) {
            seed = seed * 1103515245 + 12345;
            all[i] = (byte) (seed >>> 16);
        }
        if (name.endsWith(".apk")) {
            head = new byte[]{'P', 'K', 3, 4};
        }
        System.arraycopy(head, 0, all, 0, head.length);
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4";
        HttpExchange ex = r.ex;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            sendPaced(ex, 200, type, all);
            return;
        }
        // FileDownloader sends only bytes=FROM-TO
        String spec = range.substring(6).trim();
        int dash = spec.indexOf('-');
        long from = num(spec.substring(0, dash), 0);
        long to = Math.min(all.length - 1, num(spec.substring(dash + 1), all.length - 1));
        if (from >= all.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            send(ex, 416, "text/plain; charset=utf-8", "range not satisfiable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        sendPaced(ex, 206, type, Arrays.copyOfRange(all, (int) from, (int) to + 1));
    }

    /** Sends media at about 20 KB/s (like a real network), so a download's progress and pauses show; stops when the client disconnects (pauses). */
    private static void sendPaced(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Date", httpDate(new Date()));
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            for (int off = 0; off < body.length; off += MEDIA_CHUNK) {
                os.write(body, off, Math.min(MEDIA_CHUNK, body.length - off));
                os.flush();
                Thread.sleep(MEDIA_CHUNK_MS);
            }
        } catch (IOException | InterruptedException e) {
            // the client has disconnected
        }
    }

    /** www.tvportal.example: the feature page. */
    private void webPage(Req r) throws IOException {
        String title = "客户端专题";
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1><ul>");
        // toPlayerById opens every id as a film (vodinfo): films only
        for (JsonObject a : data.byHits(data.assets.values())) {
            if (sb.length() > 2000) break;
            if (!str(a, "type").equals("film")) continue;
            sb.append("<li><a href=\"javascript:window.wasu.toPlayerById('").append(str(a, "id"))
                    .append("',false)\">").append(str(a, "name")).append("</a></li>");
        }
        // live channels: the page's script calls toPlayer with the liveinfo URL
        sb.append("</ul><h2>直播</h2><ul>");
        for (JsonObject c : data.channels.values()) {
            sb.append("<li><a href=\"javascript:window.wasu.toPlayer('").append(phone("liveinfo/id/" + str(c, "id")))
                    .append("',true)\">").append(str(c, "name")).append("</a></li>");
        }
        sb.append("</ul></body></html>");
        send(r.ex, 200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
