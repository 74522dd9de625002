// Stands in for the app's backend (and the bureau's GIS upload server): plain JDK HTTP server on 127.0.0.1.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Keeps its data in memory, seeded from stubs/backend-data.json (system property "backend.data").
 * main() listens on system property "backend.port" (default 8080, API.HOST's default; 0 = any free port). Backend paths answer
 * {"status":10001000,"data":...} or {"status":10001001,"msg":...[,"voice":...]}; the bureau lives
 * under /gisq/ (upload, record?orderId=) and answers {"success":..,"message":..}; /files/ serves
 * generated ad images, video and voice placeholders and the stored photos.
 */
public class BackendServer {
    public static final int OK = 10001000;
    public static final int FAIL = 10001001;
    private static final String[] RUBBISH_NAMES = {"易腐垃圾", "其他垃圾", "可回收物", "有害垃圾"};
    private static final String[] RESIDENT_KEYS = {"id", "cardId", "cardType", "username", "address",
            "estateId", "build", "unit", "upType", "defaultCardId"};
    // Params each path sends after signing (file parts are never signed).
    private static final Map<String, Set<String>> UNSIGNED = new HashMap<>();

    static {
        UNSIGNED.put("/caiJiDetail/addCaiJiSpecial", Collections.singleton("fileName"));
        UNSIGNED.put("/caiJiDetail/addCaiJiListSpec", Collections.singleton("collectSpecList"));
    }

    private final JSONObject seed;
    private final List<JSONObject> collections = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final List<JSONObject> bureau = new ArrayList<>();
    private final List<JSONObject> signs = new ArrayList<>();
    private final Map<Long, byte[]> images = new HashMap<>();
    private final Map<String, Double> bucket = new HashMap<>();
    private final Set<String> synced = new HashSet<>();
    private final Map<String, BiFunction<Map<String, String>, Map<String, byte[]>, JSONObject>> routes = new HashMap<>();
    private long nextId = 1;
    private HttpServer server;
    private ExecutorService pool;

    public BackendServer() throws IOException {
        this(System.getProperty("backend.data", "stubs/backend-data.json"));
    }

    public BackendServer(String dataFile) throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        routes.put("/common/getRequestUrl", (p, f) -> ok(baseUrl()));
        routes.put("/collectUser/login", (p, f) -> login(p));
        routes.put("/userInfo/getVillageUserListSpec", (p, f) -> userList(p));
        routes.put("/caiJiDetail/getTodayCaiJiInfo", (p, f) -> ok(today(toLong(p.get("caijiid")))));
        routes.put("/advert/getAdvertByMac", (p, f) -> advert(p));
        routes.put("/poisonous/getRubbishAndPoint", (p, f) -> ok(urls(seed.getJSONObject("rubbish"))));
        routes.put("/common/getConfig", (p, f) -> config(p));
        routes.put("/userInfo/getUserInfoSpec", (p, f) -> userInfo(p));
        routes.put("/userInfo/getUserScoreByCardId", (p, f) -> score(p));
        routes.put("/attend/userSign", (p, f) -> userSign(p));
        routes.put("/caiJiDetail/clearBucWeight", (p, f) -> {
            bucket.remove(p.get("macId"));
            return ok("清空成功");
        });
        routes.put("/caiJiDetail/addCaiJiSpecial", this::addCaiJi);
        routes.put("/caiJiDetail/addCaiJiListSpec", (p, f) -> addCaiJiList(p));
        routes.put("/caiJiDetail/disImg", this::disImg);
        routes.put("/poisonous/addPoisonouSpec", (p, f) -> addPoisonous(p));
        routes.put("/collect/getCollectDataByEquipId", (p, f) -> collectList(p));
        routes.put("/caiJiDetail/addCollectContactUbIdInfo", (p, f) -> report(p));
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer().start(Integer.getInteger("backend.port", 8080));
        System.out.println("backend: " + s.baseUrl() + "  bureau (gisq.upload.url): " + s.bureauUrl());
    }

    public synchronized BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** No trailing "/", as API.HOST is used. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Base URL of the bureau for the upload library (ends in "/"). */
    public String bureauUrl() {
        return baseUrl() + "/gisq/";
    }

    /** Copies of what was stored: "collections", "reports", "bureau" or "signs". */
    public synchronized List<JSONObject> stored(String kind) {
        List<JSONObject> list = kind.equals("collections") ? collections : kind.equals("reports") ? reports
                : kind.equals("bureau") ? bureau : signs;
        List<JSONObject> copy = new ArrayList<>();
        for (JSONObject o : list) {
            copy.add((JSONObject) o.clone());
        }
        return copy;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] bytes = file(path);
                send(ex, bytes == null ? 404 : 200, type(path), bytes == null ? new byte[0] : bytes);
                return;
            }
            Map<String, String> params = new TreeMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parse(ex, params, files);
            JSONObject answer;
            synchronized (this) {
                answer = path.startsWith("/gisq/") ? bureau(path, params, files) : api(path, params, files);
            }
            byte[] body = (answer == null ? fail("接口不存在") : answer).toJSONString().getBytes(StandardCharsets.UTF_8);
            send(ex, answer == null ? 404 : 200, "application/json;charset=UTF-8", body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string, then an url-encoded form, a JSON object or multipart (the file parts go to files). */
    private static void parse(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        form(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex);
        String boundary = null;
        boolean json = false;
        // The upload library adds a second Content-Type header, so look at all of them.
        List<String> types = ex.getRequestHeaders().get("Content-Type");
        for (String t : types == null ? Collections.<String>emptyList() : types) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(t);
            if (t.toLowerCase().startsWith("multipart/") && m.find()) {
                boundary = m.group(1);
            }
            json |= t.toLowerCase().contains("json");
        }
        if (boundary == null && json) {
            // Requestutil's JSON variant: the object's entries are the params.
            for (Map.Entry<String, Object> e : JSON.parseObject(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                params.put(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : JSON.toJSONString(e.getValue()));
            }
            return;
        } else if (boundary == null) {
            form(new String(body, StandardCharsets.UTF_8), params);
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "(?:^|[;\\s])name");
            if (name != null) {
                if (attr(head, "filename") != null) {
                    files.put(name, content);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile(key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static void form(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- sign

    /**
     * The app's SignUtils rule over the signed params (every param but sign and those sent after
     * signing): sorted by key, "k=v" joined with "&", MD5 of the default-charset bytes (as util.MD5
     * does), 32 uppercase hex digits.
     */
    static String sign(Map<String, String> params, Set<String> unsigned) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign") && !unsigned.contains(e.getKey())) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- backend paths

    private JSONObject api(String path, Map<String, String> p, Map<String, byte[]> files) {
        BiFunction<Map<String, String>, Map<String, byte[]>, JSONObject> route = routes.get(path);
        if (route == null) {
            return null;
        }
        if (!p.containsKey("time") || !sign(p, UNSIGNED.getOrDefault(path, Collections.emptySet())).equals(p.get("sign"))) {
            return fail("签名错误");
        }
        return route.apply(p, files);
    }

    private JSONObject login(Map<String, String> p) {
        for (Object o : seed.getJSONArray("accounts")) {
            JSONObject account = (JSONObject) o;
            if (account.getString("username").equals(p.get("username")) && account.getString("pwd").equals(p.get("pwd"))) {
                JSONObject user = new JSONObject();
                for (String k : new String[]{"id", "fullName", "tel", "regionDesc", "upType", "version"}) {
                    user.put(k, account.get(k));
                }
                return ok(user);
            }
        }
        return fail("账号或密码错误");
    }

    /** Residents of the collector's estates; the full list (updatecache 2) on a first install or a new device. */
    private JSONObject userList(Map<String, String> p) {
        JSONObject account = account(toLong(p.get("collectId")));
        if (account == null) {
            return fail("收集员不存在");
        }
        JSONObject data = new JSONObject();
        data.putAll(seed.getJSONObject("flags"));
        data.remove("greenCoin");
        String key = p.get("mac") + "/" + account.getLongValue("id");
        boolean fresh = synced.add(key);
        data.put("updatecache", fresh || "true".equals(p.get("firstInstall")) ? 2 : 1);
        if (data.getIntValue("updatecache") == 2) {
            List<Long> estates = account.getJSONArray("estates").toJavaList(Long.class);
            JSONArray list = new JSONArray();
            Set<Long> builds = new java.util.TreeSet<>();
            Set<Long> units = new java.util.TreeSet<>();
            for (Object o : seed.getJSONArray("residents")) {
                JSONObject r = (JSONObject) o;
                if (estates.contains(r.getLong("estateId"))) {
                    list.add(residentView(r));
                    builds.add(r.getLong("build"));
                    units.add(r.getLong("unit"));
                }
            }
            JSONArray estateList = new JSONArray();
            for (Object o : seed.getJSONArray("estates")) {
                if (estates.contains(((JSONObject) o).getLong("value"))) {
                    estateList.add(o);
                }
            }
            data.put("list", list);
            data.put("estateList", estateList);
            data.put("buildList", builds);
            data.put("unitList", units);
        }
        return ok(data);
    }

    private JSONObject advert(Map<String, String> p) {
        JSONObject account = account(toLong(p.get("collectId")));
        for (Object o : seed.getJSONArray("adverts")) {
            JSONObject ad = (JSONObject) o;
            if (account != null && ad.getLongValue("id") == account.getLongValue("advertId")) {
                return ok(urls(ad));
            }
        }
        return fail("暂无广告");
    }

    private JSONObject config(Map<String, String> p) {
        JSONArray keys = JSON.parseArray(p.get("jsonStr"));
        if (keys == null) {
            return fail("缺少参数jsonStr");
        }
        JSONObject data = new JSONObject();
        for (Object key : keys) {
            if (seed.getJSONObject("config").containsKey(key)) {
                data.put((String) key, seed.getJSONObject("config").getString((String) key));
            }
        }
        return ok(data);
    }

    private JSONObject userInfo(Map<String, String> p) {
        JSONObject r = resident("cardId", p.get("cardNo"));
        if (r == null) {
            r = resident("defaultCardId", p.get("cardNo"));
        }
        return r == null ? fail("未查询到该卡用户信息", url("/files/voice/unknown_card.wav")) : ok(residentView(r));
    }

    private JSONObject score(Map<String, String> p) {
        JSONObject r = resident("cardId", p.get("cardId"));
        if (r == null) {
            return fail("未查询到该卡用户信息");
        }
        JSONObject data = new JSONObject();
        data.put("ifGreenCoin", seed.getJSONObject("flags").getBooleanValue("greenCoin"));
        data.put("userJiFenDto", new JSONObject().fluentPut("jifen", r.getString("jifen"))
                .fluentPut("recycleJifen", r.getString("recycleJifen")));
        data.put("greenCoinDto", new JSONObject().fluentPut("perishGreenCoin", r.getString("jifen"))
                .fluentPut("recycleGreenCoin", r.getString("recycleJifen")));
        return ok(data);
    }

    private JSONObject userSign(Map<String, String> p) {
        JSONObject r = resident("cardId", p.get("cardId"));
        if (r == null) {
            return fail("该卡未登记，签到失败");
        }
        long now = now();
        for (JSONObject s : signs) {
            if (s.getString("cardId").equals(p.get("cardId")) && date(s.getLongValue("time")).equals(LocalDate.now())) {
                return ok(r.getString("username") + " 今日已签到");
            }
        }
        signs.add(new JSONObject().fluentPut("cardId", p.get("cardId")).fluentPut("userId", r.get("id"))
                .fluentPut("lng", p.get("lng")).fluentPut("lat", p.get("lat")).fluentPut("time", now));
        return ok(r.getString("username") + " 签到成功 " + DateTimeFormatter.ofPattern("HH:mm:ss").format(LocalDateTime.now()));
    }

    /** One normal collection (perishable or other), with the photo as file part or the imgId of disImg. */
    private JSONObject addCaiJi(Map<String, String> p, Map<String, byte[]> files) {
        JSONObject r = resident("id", p.get("userId"));
        if (r == null) {
            return fail("用户不存在");
        }
        long imgId = files.containsKey("file") ? image(files.get("file")) : toLong(p.get("imgId"));
        JSONObject c = normal(r, p.get("collectUserId"), p.get("equipId"), p.get("rubbishType"), p.get("collectType"),
                p.get("weight"), p.get("time"), imgId);
        double w = bucket.getOrDefault(p.get("equipId"), 0.0) + c.getDoubleValue("weight");
        bucket.put(p.get("equipId"), "1".equals(p.get("ifBucketClean")) ? 0.0 : w);
        JSONObject data = today(toLong(p.get("collectUserId")));
        data.put("point", c.getString("point"));
        data.put("bucWeight", bucket.get(p.get("equipId")));
        data.put("voiceUrl", url("/files/voice/upload_ok.wav"));
        return ok(data);
    }

    /** Records stored offline (CollectionInfo JSON, photo as base64); one this path already stored is skipped. */
    private JSONObject addCaiJiList(Map<String, String> p) {
        JSONArray list = JSON.parseArray(p.get("collectSpecList"));
        if (list == null || list.isEmpty()) {
            return fail("数据为空");
        }
        int points = 0;
        String collector = null;
        for (Object o : list) {
            JSONObject info = (JSONObject) o;
            collector = info.getString("collectUserId");
            boolean seen = false;
            for (JSONObject c : collections) {
                seen |= c.getBooleanValue("offline") && c.getString("equipId").equals(info.getString("equipId"))
                        && c.getString("clientTime").equals(info.getString("time"))
                        && c.getString("userId").equals(info.getString("userId"));
            }
            JSONObject r = resident("id", info.getString("userId"));
            if (seen || r == null) {
                continue;
            }
            String img = info.getString("imgpath");
            long imgId = img != null && !img.isEmpty() ? image(Base64.getMimeDecoder().decode(img)) : info.getLongValue("imgId");
            JSONObject c = normal(r, collector, info.getString("equipId"), info.getString("rubbishType"), info.getString("collectType"),
                    info.getString("weight"), info.getString("time"), imgId);
            c.put("offline", true);
            points += c.getIntValue("point");
        }
        JSONObject data = today(toLong(collector));
        data.put("point", String.valueOf(points));
        return ok(data);
    }

    private JSONObject normal(JSONObject r, String collector, String equipId, String rubbishType, String collectType,
                              String weight, String time, long imgId) {
        JSONObject item = null;
        for (Object o : seed.getJSONObject("rubbish").getJSONArray("quaOrNotlist")) {
            if (((JSONObject) o).getString("id").equals(collectType)) {
                item = (JSONObject) o;
            }
        }
        int point = item == null ? 0 : item.getIntValue("score");
        r.put("jifen", r.getIntValue("jifen") + point);
        return record(r, collector, equipId, (int) toLong(rubbishType), item == null ? "未分类" : item.getString("typeName"),
                Math.max(0, toDouble(weight)), "kg", point, time, imgId);
    }

    private JSONObject disImg(Map<String, String> p, Map<String, byte[]> files) {
        byte[] photo = files.get("file");
        if (photo == null || photo.length == 0) {
            return fail("图片为空");
        }
        int type = (int) toLong(p.get("rubbishType"));
        JSONObject data = new JSONObject();
        data.put("imgId", image(photo));
        data.put("disRubType", type);
        data.put("disType", 1);
        data.put("msg", "识别结果：" + RUBBISH_NAMES[Math.max(0, Math.min(3, type))]);
        data.put("voiceUrl", url("/files/voice/dis_" + type + ".wav"));
        return ok(data);
    }

    /** Recyclables (type 1, by weight in kg) or hazardous items (type 2, by count), one record per item. */
    private JSONObject addPoisonous(Map<String, String> p) {
        JSONObject r = resident("id", p.get("userId"));
        JSONArray items = JSON.parseArray(p.get("jsonList"));
        if (r == null) {
            return fail("用户不存在");
        }
        if (items == null || items.isEmpty()) {
            return fail("垃圾不能为空");
        }
        int rubbishType = "1".equals(p.get("type")) ? 2 : 3;
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            String img = item.getString("imgpath");
            long imgId = img != null && !img.isEmpty() ? image(Base64.getMimeDecoder().decode(img)) : 0;
            record(r, p.get("collectUserId"), p.get("equipId"), rubbishType, item.getString("name"), toDouble(item.getString("weight")),
                    item.getString("unit"), (int) toDouble(item.getString("point")), p.get("time"), imgId);
        }
        r.put("recycleJifen", r.getIntValue("recycleJifen") + (int) toDouble(p.get("point")));
        return ok(url("/files/voice/poisonous_ok.wav"));
    }

    /** The device's stored collections between two days (yyyy-MM-dd, both empty = all), newest first, paged. */
    private JSONObject collectList(Map<String, String> p) {
        String start = p.getOrDefault("startTime", ""), end = p.getOrDefault("endTime", "");
        List<JSONObject> hits = new ArrayList<>();
        Set<String> houses = new HashSet<>();
        for (JSONObject c : collections) {
            LocalDate d = date(c.getLongValue("time"));
            if (c.getString("equipId").equals(p.get("macaddress")) && (start.isEmpty() || !d.isBefore(LocalDate.parse(start)))
                    && (end.isEmpty() || !d.isAfter(LocalDate.parse(end)))) {
                hits.add(c);
                houses.add(c.getString("userId"));
            }
        }
        hits.sort((a, b) -> a.getLongValue("time") != b.getLongValue("time") ? Long.compare(b.getLongValue("time"), a.getLongValue("time"))
                : Long.compare(b.getLongValue("collectId"), a.getLongValue("collectId")));
        int size = (int) Math.max(1, toLong(p.get("pageSize"))), from = (int) Math.max(0, toLong(p.get("pageNum")) - 1) * size;
        JSONArray list = new JSONArray();
        for (JSONObject c : hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()))) {
            JSONObject r = resident("id", c.getString("userId"));
            list.add(new JSONObject().fluentPut("collectId", c.get("collectId"))
                    .fluentPut("username", r.getString("username")).fluentPut("allAddress", r.getString("address"))
                    .fluentPut("collectTypeStr", c.getString("collectTypeStr"))
                    .fluentPut("rubbishTypeStr", RUBBISH_NAMES[c.getIntValue("rubbishType")])
                    .fluentPut("puttime", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(time(c.getLongValue("time"))))
                    .fluentPut("imgpath", c.getLongValue("imgId") > 0 ? url("/files/img/" + c.get("imgId") + ".jpg") : "")
                    .fluentPut("weight", "kg".equals(c.getString("unit")) ? kg(c.getDoubleValue("weight")) : String.valueOf((long) c.getDoubleValue("weight")))
                    .fluentPut("point", c.getString("point")));
        }
        return ok(new JSONObject().fluentPut("list", list).fluentPut("houseCount", String.valueOf(houses.size()))
                .fluentPut("totalCount", String.valueOf(hits.size())));
    }

    private JSONObject report(Map<String, String> p) {
        JSONObject rep = new JSONObject();
        rep.put("addCollectJson", JSON.parseObject(p.get("addCollectJson")));
        rep.put("addCollectUbJson", JSON.parseObject(p.get("addCollectUbJson")));
        rep.put("failedMessage", p.get("failedMessage"));
        rep.put("isSuccessful", toLong(p.get("isSuccessful")));
        rep.put("time", now());
        reports.add(rep);
        return ok("上报成功");
    }

    // ---------------------------------------------------------------- bureau (upload library)

    private JSONObject bureau(String path, Map<String, String> p, Map<String, byte[]> files) {
        JSONObject answer = new JSONObject();
        if (path.equals("/gisq/upload")) {
            JSONObject data = p.containsKey("data") ? JSON.parseObject(p.get("data")) : null;
            byte[] photo = files.isEmpty() ? null : files.values().iterator().next();
            String orderId = data == null ? null : data.getString("orderId");
            if (orderId == null || orderId.isEmpty()) {
                return answer.fluentPut("success", false).fluentPut("message", "缺少订单号");
            }
            if (photo == null || photo.length == 0) {
                return answer.fluentPut("success", false).fluentPut("message", "缺少图片");
            }
            data.put("imgId", image(photo));
            bureau.add(data);
            return answer.fluentPut("success", true).fluentPut("message", "上传成功");
        } else if (path.equals("/gisq/record")) {
            for (JSONObject b : bureau) {
                if (b.getString("orderId").equals(p.get("orderId"))) {
                    return answer.fluentPut("success", true).fluentPut("message", "已收到：" + b.getString("orderId"));
                }
            }
            return answer.fluentPut("success", false).fluentPut("message", "记录不存在");
        }
        return null;
    }

    // ---------------------------------------------------------------- data helpers

    private JSONObject record(JSONObject r, String collector, String equipId, int rubbishType, String typeStr, double weight,
                              String unit, int point, String clientTime, long imgId) {
        JSONObject c = new JSONObject();
        c.put("collectId", nextId++);
        c.put("userId", r.getString("id"));
        c.put("cardId", r.getString("cardId"));
        c.put("collectUserId", collector);
        c.put("equipId", equipId == null ? "" : equipId);
        c.put("rubbishType", Math.max(0, Math.min(3, rubbishType)));
        c.put("collectTypeStr", typeStr);
        c.put("weight", weight);
        c.put("unit", unit);
        c.put("point", String.valueOf(point));
        c.put("clientTime", String.valueOf(clientTime));
        c.put("time", millis(clientTime));
        c.put("imgId", imgId);
        collections.add(c);
        return c;
    }

    /** Today's totals of one collector, as UploadSuccess: households, records, kg, households per rubbish type. */
    private JSONObject today(long collector) {
        Set<String> houses = new HashSet<>();
        List<Set<String>> perType = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            perType.add(new HashSet<>());
        }
        double weight = 0;
        int orders = 0;
        for (JSONObject c : collections) {
            if (toLong(c.getString("collectUserId")) == collector && date(c.getLongValue("time")).equals(LocalDate.now())) {
                orders++;
                houses.add(c.getString("userId"));
                perType.get(c.getIntValue("rubbishType")).add(c.getString("userId"));
                weight += "kg".equals(c.getString("unit")) ? c.getDoubleValue("weight") : 0;
            }
        }
        JSONArray describe = new JSONArray();
        for (int i = 0; i < 4; i++) {
            describe.add(new JSONObject().fluentPut("name", RUBBISH_NAMES[i]).fluentPut("value", String.valueOf(perType.get(i).size())));
        }
        return new JSONObject().fluentPut("joinCount", houses.size()).fluentPut("orderCount", orders)
                .fluentPut("weight", kg(weight)).fluentPut("describe", describe);
    }

    private long image(byte[] bytes) {
        long id = nextId++;
        images.put(id, bytes);
        return id;
    }

    private JSONObject account(long id) {
        for (Object o : seed.getJSONArray("accounts")) {
            if (((JSONObject) o).getLongValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject resident(String key, String value) {
        for (Object o : seed.getJSONArray("residents")) {
            JSONObject r = (JSONObject) o;
            if (value != null && !value.isEmpty() && value.equals(r.getString(key))) {
                return r;
            }
        }
        return null;
    }

    private static JSONObject residentView(JSONObject r) {
        JSONObject v = new JSONObject();
        for (String k : RESIDENT_KEYS) {
            v.put(k, r.get(k));
        }
        return v;
    }

    /** Expands every "/files/..." text (also inside lists and objects) to a full URL of this server. */
    private Object urls(Object o) {
        if (o instanceof String && ((String) o).startsWith("/files/")) {
            return url((String) o);
        } else if (o instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                copy.put(e.getKey(), urls(e.getValue()));
            }
            return copy;
        } else if (o instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (Object item : (JSONArray) o) {
                copy.add(urls(item));
            }
            return copy;
        }
        return o;
    }

    private String url(String path) {
        return baseUrl() + path;
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("status", OK).fluentPut("data", data);
    }

    private static JSONObject fail(String msg) {
        return new JSONObject().fluentPut("status", FAIL).fluentPut("msg", msg);
    }

    private static JSONObject fail(String msg, String voice) {
        return fail(msg).fluentPut("voice", voice);
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * A record's time param when it is a plausible epoch ms, else the server's clock (under
     * Robolectric the app's System.currentTimeMillis() is the fake uptime).
     */
    private static long millis(String s) {
        long t = toLong(s);
        return t > 1000000000000L ? t : now();
    }

    /** Real time even when this class is instrumented by Robolectric (java.time is not). */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static LocalDateTime time(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    private static LocalDate date(long millis) {
        return time(millis).toLocalDate();
    }

    private static String kg(double w) {
        return new DecimalFormat("0.00").format(w);
    }

    // ---------------------------------------------------------------- static files

    /** Stored photos under /files/img/<id>.jpg; other names get generated bytes: a plain PNG, or placeholder voice/video bytes. */
    private synchronized byte[] file(String path) throws IOException {
        Matcher m = Pattern.compile("/files/img/(\\d+)\\.jpg").matcher(path);
        if (m.matches()) {
            return images.get(Long.parseLong(m.group(1)));
        } else if (path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
            for (int i = 0; i < 256; i++) {
                img.setRGB(i % 16, i / 16, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } else if (path.endsWith(".wav") || path.endsWith(".mp4")) {
            return ("placeholder " + path).getBytes(StandardCharsets.US_ASCII);
        }
        return null;
    }

    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".wav") ? "audio/wav"
                : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }
}
