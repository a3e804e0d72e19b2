// Replaces the app's server: every path of net/AppHttpService (POST with query parameters; login/updateUser
// takes a multipart form, face/detection a url-encoded form) and GET downloads of the files it hands out
// (avatars, QR images, watch faces, firmware), on the JDK's HTTP server with Gson. Data stays in memory;
// reference lists come from data.json beside this file; the health analysis is the stand-in in Health.java.
// The text-message gateway is a plain stand-in: login/sendCode prints the code on this console, and tests read it
// with codeSentTo(mobile), which is there for them alone.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StubServer {

    interface Route {
        Object call(Req r) throws Exception;
    }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String base;

        String s(String k) {
            return p.get(k);
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(p.get(k));
            } catch (Exception e) {
                return 0;
            }
        }
    }

    static class User {
        int id;
        String mobile, password, nickname, sex, birthday, height, weight, avatar, watchMac, watchName;
        final Set<Integer> follows = new LinkedHashSet<>();
    }

    static class Partner {
        int id, userId, sex;
        String nickname, birthday, mobile, height, weight;
    }

    static class History {
        int id, userId, partnerId;
        String userName, partnerName, healthInfo, createDate;
        Double healthIndex;
    }

    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final JsonObject ref;
    private final Health health;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Partner> partners = new LinkedHashMap<>();
    private final List<History> histories = new ArrayList<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private int nextUser = 10001, nextPartner = 1, nextHistory = 1, nextAvatar = 1;

    private StubServer(int port) throws IOException {
        ref = JsonParser.parseReader(new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        health = new Health(ref);
        routes.put("login/register", this::register);
        routes.put("login/login", this::login);
        routes.put("login/sendCode", this::sendCode);
        routes.put("login/security", this::security);
        routes.put("login/getUserInfo", r -> {
            User u = users.get(r.i("userId"));
            return u == null ? env(1, "用户不存在", null) : env(0, "成功", user(u, r.base));
        });
        routes.put("login/updateUser", this::updateUser);
        routes.put("user/selectDetectionCount", r -> {
            if (!users.containsKey(r.i("userId"))) {
                return env(1, "用户不存在", null);
            }
            JsonObject o = new JsonObject();
            o.addProperty("count", health.count(r.i("userId") + "/0"));
            return env(0, "成功", o);
        });
        routes.put("user/selectUserFriend", this::friends);
        routes.put("user/isFriend", this::isFriend);
        routes.put("user/addFriend", this::addFriend);
        routes.put("user/deleteFriend", r -> {
            User u = users.get(r.i("userId"));
            if (u == null || !u.follows.remove(r.i("friendId"))) {
                return env(1, "未关注该用户", null);
            }
            return env(0, "取消关注成功", null);
        });
        routes.put("partner/addPartner", this::addPartner);
        routes.put("partner/updatePartner", this::updatePartner);
        routes.put("partner/partnerList", this::partnerList);
        routes.put("partner/partnerInfo", r -> {
            Partner p = partners.get(r.i("id"));
            return p == null ? env(1, "该成员不存在", null) : env(0, "成功", p);
        });
        routes.put("partner/deletePartner", r -> partners.remove(r.i("id")) == null
                ? env(1, "该成员不存在", null) : env(0, "删除成功", null));
        routes.put("face/detection", this::faceDetection);
        routes.put("watch/fetchHealthData", this::fetchHealthData);
        routes.put("resource/getRecentHealthData", r -> subject(r, health.recent(key(r))));
        routes.put("resource/getBodyDatas", r -> subject(r, health.bodyData(key(r), r.s("date"))));
        routes.put("resource/getbodydatasDetail", r -> subject(r, health.detail(key(r), r.s("anatomyName"))));
        routes.put("resource/getbodydatasScore", r -> subject(r, health.chart(key(r), r.s("bodyOrganName"), r.i("count"))));
        routes.put("resource/getRecentAcuResult", r -> subject(r, health.textReport(key(r), r.s("date"))));
        routes.put("healthDetail/addUserHealthDetail", this::addHistory);
        routes.put("healthDetail/addPartnerHealthDetail", this::addHistory);
        routes.put("healthDetail/selectUserHealthDetail", r -> env(0, "成功", history(r.i("userId"), false, 0)));
        routes.put("healthDetail/selectPartnerHealthDetail", r -> env(0, "成功", history(r.i("userId"), true, r.i("partnerId"))));
        routes.put("resource/getAcupointDatas", r -> env(0, "成功", ref.get("acupoints")));
        routes.put("conditioning/type", r -> env(0, "成功", ref.get("conditioningTypes")));
        routes.put("conditioning/conditioningList", r -> env(0, "成功", find(ref.getAsJsonArray("conditioning"), "typeId", r.i("typeId"))));
        routes.put("conditioning/selectConditioningById", r -> one(find(ref.getAsJsonArray("conditioning"), "id", r.i("id")), "内容不存在"));
        routes.put("contactUs/commonQuestionList", r -> env(0, "成功", ref.get("questions")));
        routes.put("contactUs/commonQuestionDetail", r -> one(find(ref.getAsJsonArray("questions"), "id", r.i("id")), "问题不存在"));
        routes.put("watch/bindWatch", r -> {
            User u = users.get(r.i("userId"));
            if (u == null) {
                return env(1, "用户不存在", null);
            }
            u.watchMac = r.s("macAddress");
            u.watchName = r.s("name");
            JsonObject o = new JsonObject();
            o.addProperty("macAddress", u.watchMac);
            o.addProperty("name", u.watchName);
            return env(0, "绑定成功", o);
        });
        routes.put("watch/updateDialPlate", r -> {
            JsonObject fw = ref.getAsJsonObject("firmware");
            String version = fw.get("version").getAsString();
            JsonObject o = new JsonObject();
            o.addProperty("updateFlag", r.s("device") != null && r.s("device").endsWith(version) ? 1 : 0);
            o.addProperty("url", r.base + "files/firmware/" + fw.get("name").getAsString() + "_" + version + ".bin");
            return env(0, "成功", o);
        });
        routes.put("watch/dialPlate", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement t : ref.getAsJsonArray("faceTypes")) {
                out.add(faceType(t.getAsJsonObject(), r.s("hardwareInfo"), 0, 3, r.base));
            }
            return env(0, "成功", out);
        });
        routes.put("watch/dialPlateByType", r -> {
            JsonArray t = find(ref.getAsJsonArray("faceTypes"), "id", r.i("cateId"));
            if (t.size() == 0) {
                return env(1, "表盘分类不存在", null);
            }
            int size = r.i("pageSize") > 0 ? r.i("pageSize") : 9, page = Math.max(1, r.i("page"));
            JsonArray out = new JsonArray();
            out.add(faceType(t.get(0).getAsJsonObject(), r.s("proId"), (page - 1) * size, size, r.base));
            return env(0, "成功", out);
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18686;
        start(port);
        System.out.println("Server replacement listening on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Req r = new Req();
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("files/")) {
                out = file(path.substring(6));
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".bin") ? "application/octet-stream" : "image/jpeg";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                query(ex.getRequestURI().getRawQuery(), r.p);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                    query(new String(body, StandardCharsets.UTF_8), r.p);
                } else if (ct != null && ct.startsWith("multipart/form-data")) {
                    multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
                }
                Route route = routes.get(path);
                out = GSON.toJson(route == null ? env(404, "接口不存在", null) : route.call(r)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(env(500, "服务器错误：" + e, null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private static JsonObject env(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        return o;
    }

    private static void query(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0) - 2;
        while (pos >= -2) {
            int head = pos + delim.length;
            if (head + 2 > body.length || body[head] == '-') {
                return;
            }
            int data = indexOf(body, crlf2, head) + 4;
            int next = indexOf(body, delim, data);
            if (data < 4 || next < 0) {
                return;
            }
            String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            byte[] value = java.util.Arrays.copyOfRange(body, data, next);
            if (fileName != null) {
                r.files.put(name, value);
                r.fileNames.put(name, fileName);
            } else {
                r.p.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private JsonObject user(User u, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("mobile", u.mobile);
        o.addProperty("nickname", u.nickname);
        o.addProperty("sex", u.sex);
        o.addProperty("birthday", u.birthday);
        o.addProperty("height", u.height);
        o.addProperty("weight", u.weight);
        o.addProperty("avatar", u.avatar == null ? null : base + "files/avatar/" + u.avatar);
        o.addProperty("qrcode", base + "files/qrcode/" + u.id + ".png");
        return o;
    }

    // a person as the follow screens read one: sex as a number, no empty values shown as "null"
    private JsonObject person(User u, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("sex", "1".equals(u.sex) ? 1 : "2".equals(u.sex) ? 2 : 0);
        o.addProperty("birthday", u.birthday == null ? "" : u.birthday);
        o.addProperty("height", u.height == null ? "" : u.height);
        o.addProperty("weight", u.weight == null ? "" : u.weight);
        o.addProperty("mobile", u.mobile);
        o.addProperty("avatar", u.avatar == null ? null : base + "files/avatar/" + u.avatar);
        return o;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private Object register(Req r) {
        if (isEmpty(r.s("mobile")) || isEmpty(r.s("password"))) {
            return env(1, "请输入手机号和密码", null);
        }
        if (byMobile(r.s("mobile")) != null) {
            return env(1, "该手机号已注册", null);
        }
        User u = new User();
        u.id = nextUser++;
        u.mobile = r.s("mobile");
        u.password = r.s("password");
        users.put(u.id, u);
        return env(0, "注册成功", user(u, r.base));
    }

    private Object login(Req r) {
        User u = byMobile(r.s("mobile"));
        if (u == null) {
            return env(1, "该手机号未注册", null);
        }
        if (!u.password.equals(r.s("password"))) {
            return env(1, "密码错误", null);
        }
        return env(0, "登录成功", user(u, r.base));
    }

    private Object sendCode(Req r) {
        if (isEmpty(r.s("mobile"))) {
            return env(1, "请输入手机号", null);
        }
        String code = String.format("%06d", new Random().nextInt(1000000));
        codes.put(r.s("mobile"), code);
        System.out.println("Text message to " + r.s("mobile") + ": code " + code);
        return env(0, "验证码已发送", null);
    }

    /** For tests: the code last sent to this mobile and not yet checked. */
    public String codeSentTo(String mobile) {
        return codes.get(mobile);
    }

    private Object security(Req r) {
        String code = codes.get(r.s("mobile"));
        if (code == null || !code.equals(r.s("code"))) {
            return env(1, "验证码错误", null);
        }
        codes.remove(r.s("mobile"));
        return env(0, "验证成功", null);
    }

    private Object updateUser(Req r) {
        User u = byMobile(r.s("mobile"));
        if (u == null) {
            return env(1, "用户不存在", null);
        }
        if (r.p.containsKey("nickname")) {
            u.nickname = r.s("nickname");
        }
        if (r.p.containsKey("sex")) {
            u.sex = r.s("sex");
        }
        if (r.p.containsKey("birthday")) {
            u.birthday = r.s("birthday");
        }
        if (r.p.containsKey("height")) {
            u.height = r.s("height");
        }
        if (r.p.containsKey("weight")) {
            u.weight = r.s("weight");
        }
        if (r.files.containsKey("file")) {
            String fileName = r.fileNames.get("file");
            u.avatar = u.id + "_" + nextAvatar++ + (fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
            avatars.put(u.avatar, r.files.get("file"));
        }
        return env(0, "修改成功", user(u, r.base));
    }

    private Object friends(Req r) {
        User u = users.get(r.i("userId"));
        if (u == null) {
            return env(1, "用户不存在", null);
        }
        JsonArray out = new JsonArray();
        for (int id : u.follows) {
            out.add(person(users.get(id), r.base));
        }
        return env(0, "成功", out);
    }

    private Object isFriend(Req r) {
        User u = users.get(r.i("userId")), f = users.get(r.i("friendId"));
        if (u == null || f == null) {
            return env(1, "用户不存在", null);
        }
        JsonObject o = person(f, r.base);
        o.addProperty("isfriend", u.follows.contains(f.id) ? 1 : 0);
        return env(0, "成功", o);
    }

    private Object addFriend(Req r) {
        User u = users.get(r.i("userId")), f = users.get(r.i("friendId"));
        if (u == null || f == null) {
            return env(1, "用户不存在", null);
        }
        if (u == f) {
            return env(1, "不能关注自己", null);
        }
        if (!u.follows.add(f.id)) {
            return env(1, "已关注该用户", null);
        }
        return env(0, "关注成功", null);
    }

    private Object addPartner(Req r) {
        if (!users.containsKey(r.i("userId"))) {
            return env(1, "用户不存在", null);
        }
        if (isEmpty(r.s("nickname"))) {
            return env(1, "请输入姓名", null);
        }
        Partner p = new Partner();
        p.id = nextPartner++;
        p.userId = r.i("userId");
        partners.put(p.id, p);
        return env(0, "添加成功", fill(p, r));
    }

    private Object updatePartner(Req r) {
        Partner p = partners.get(r.i("id"));
        return p == null ? env(1, "该成员不存在", null) : env(0, "修改成功", fill(p, r));
    }

    private static Partner fill(Partner p, Req r) {
        if (r.p.containsKey("nickname")) {
            p.nickname = r.s("nickname");
        }
        if (r.p.containsKey("sex")) {
            p.sex = r.i("sex");
        }
        if (r.p.containsKey("birthday")) {
            p.birthday = r.s("birthday");
        }
        if (r.p.containsKey("mobile")) {
            p.mobile = r.s("mobile");
        }
        if (r.p.containsKey("height")) {
            p.height = r.s("height");
        }
        if (r.p.containsKey("weight")) {
            p.weight = r.s("weight");
        }
        return p;
    }

    private Object partnerList(Req r) {
        List<Partner> out = new ArrayList<>();
        for (Partner p : partners.values()) {
            if (p.userId == r.i("userId") && (isEmpty(r.s("nickname")) || p.nickname != null && p.nickname.contains(r.s("nickname")))) {
                out.add(p);
            }
        }
        return env(0, "成功", out);
    }

    // the tests of a user ("userId"), or of one of the user's partners ("partnerId")
    private static String key(Req r) {
        return r.i("userId") + "/" + r.i("partnerId");
    }

    private JsonObject check(Req r) {
        if (!users.containsKey(r.i("userId"))) {
            return env(1, "用户不存在", null);
        }
        if (r.i("partnerId") != 0 && !partners.containsKey(r.i("partnerId"))) {
            return env(1, "该成员不存在", null);
        }
        return null;
    }

    private Object subject(Req r, Object data) {
        JsonObject bad = check(r);
        return bad != null ? bad : data == null ? env(1, "暂无检测数据", null) : env(0, "成功", data);
    }

    private Object faceDetection(Req r) {
        String img = r.s("faceimg") == null ? "" : r.s("faceimg");
        Health.Face face;
        try {
            face = Health.readFace(Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1)));
        } catch (IllegalArgumentException e) {
            face = null;
        }
        if (face == null) {
            return env(500, "未能识别人脸图像，请重新检测", null);
        }
        JsonObject bad = check(r);
        if (bad != null) {
            return bad;
        }
        String birthday = r.i("partnerId") != 0 ? partners.get(r.i("partnerId")).birthday : users.get(r.i("userId")).birthday;
        return env(0, "成功", health.faceResult(key(r), face, Health.age(birthday)));
    }

    private Object fetchHealthData(Req r) {
        if (r.i("BPM") <= 0) {
            return env(1, "未检测到有效心率，请重新检测", null);
        }
        JsonObject bad = check(r);
        return bad != null ? bad : env(0, "提交成功", health.upload(key(r), r.i("BPM")));
    }

    private Object addHistory(Req r) {
        if (!users.containsKey(r.i("userId"))) {
            return env(1, "用户不存在", null);
        }
        History h = new History();
        h.id = nextHistory++;
        h.userId = r.i("userId");
        h.partnerId = r.i("partnerId");
        h.userName = r.s("userName");
        h.partnerName = r.s("partnerName");
        h.healthIndex = r.s("healthIndex") == null ? null : Double.valueOf(r.s("healthIndex"));
        h.healthInfo = r.s("healthInfo");
        h.createDate = r.s("createDate");
        histories.add(h);
        return env(0, "添加成功", h);
    }

    private List<History> history(int userId, boolean ofPartners, int partnerId) {
        List<History> out = new ArrayList<>();
        for (int i = histories.size() - 1; i >= 0; i--) {
            History h = histories.get(i);
            if (h.userId == userId && (ofPartners ? h.partnerId != 0 && (partnerId == 0 || h.partnerId == partnerId) : h.partnerId == 0)) {
                out.add(h);
            }
        }
        return out;
    }

    private static JsonArray find(JsonArray list, String field, int value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(field).getAsInt() == value) {
                out.add(e);
            }
        }
        return out;
    }

    private static Object one(JsonArray found, String missing) {
        return found.size() == 0 ? env(1, missing, null) : env(0, "成功", found.get(0));
    }

    private static JsonObject faceType(JsonObject t, String hardwareInfo, int from, int count, String base) {
        JsonArray faces = t.getAsJsonArray("faces"), data = new JsonArray();
        for (int i = from; i < Math.min(faces.size(), from + count); i++) {
            int id = faces.get(i).getAsJsonObject().get("id").getAsInt();
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("iamgeUrl", base + "files/face/" + id + ".png");
            f.addProperty("fileUrl", base + "files/face/" + id + ".bin");
            data.add(f);
        }
        JsonObject o = new JsonObject();
        o.add("id", t.get("id"));
        o.add("name", t.get("name"));
        o.addProperty("adpterId", hardwareInfo == null ? "" : hardwareInfo);
        o.add("data", data);
        return o;
    }

    private byte[] file(String name) throws Exception {
        String id = name.substring(name.indexOf('/') + 1, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.'));
        if (name.startsWith("avatar/")) {
            return avatars.get(name.substring(7));
        }
        if (name.startsWith("qrcode/") && users.containsKey(Integer.valueOf(id))) {
            BitMatrix m = new QRCodeWriter().encode(id, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            return Health.png(img);
        }
        if (name.startsWith("firmware/") && name.endsWith(".bin")) {
            return blob("NJJOTA" + id, 16384);
        }
        if (name.startsWith("face/")) {
            for (JsonElement t : ref.getAsJsonArray("faceTypes")) {
                for (JsonElement f : t.getAsJsonObject().getAsJsonArray("faces")) {
                    if (f.getAsJsonObject().get("id").getAsString().equals(id)) {
                        Color c = Color.decode(f.getAsJsonObject().get("color").getAsString());
                        return name.endsWith(".png") ? facePreview(c, Integer.parseInt(id)) : blob("NJJDIAL" + id + c.getRGB(), 8192);
                    }
                }
            }
        }
        return null;
    }

    private static byte[] facePreview(Color c, int id) {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 240);
        g.setColor(c);
        g.fillOval(10, 10, 220, 220);
        g.setColor(c.getRed() + c.getGreen() + c.getBlue() > 600 ? Color.DARK_GRAY : Color.WHITE);
        g.setStroke(new BasicStroke(6));
        double hour = id % 12 * Math.PI / 6, minute = id * 7 % 60 * Math.PI / 30;
        g.drawLine(120, 120, 120 + (int) (55 * Math.sin(hour)), 120 - (int) (55 * Math.cos(hour)));
        g.drawLine(120, 120, 120 + (int) (85 * Math.sin(minute)), 120 - (int) (85 * Math.cos(minute)));
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6;
            g.fillOval(117 + (int) (95 * Math.sin(a)), 117 - (int) (95 * Math.cos(a)), 6, 6);
        }
        g.dispose();
        return Health.png(img);
    }

    private static byte[] blob(String header, int size) {
        byte[] b = new byte[size];
        new Random(header.hashCode()).nextBytes(b);
        byte[] h = header.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(h, 0, b, 0, Math.min(h.length, size));
        return b;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
