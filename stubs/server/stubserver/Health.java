// Replaces the app's server: the health analysis, as a plain stand-in. It does not judge health; it derives
// its numbers and texts from the uploaded input (the face image's pixels and bytes, the average heart rate),
// so different input gives different results, and keeps every test in memory per user or partner.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

class Health {

    static class Face {
        BufferedImage img;
        long crc;
        double luma, contrast, warm, yellow;
    }

    static class Test {
        long time;
        int bpm;
        long h;
        double[] s = new double[7];
        double index;
    }

    private static final Pattern DAY = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})");
    private static final double[] BPM_WEIGHT = {0.6, 0.5, 0.7, 0.8, 0.6, 0.4, 0.5};

    private final JsonObject ref;
    private final Map<String, Face> faces = new HashMap<>();
    private final Map<String, List<Test>> tests = new HashMap<>();

    Health(JsonObject ref) {
        this.ref = ref;
    }

    static Face readFace(byte[] bytes) {
        BufferedImage img = null;
        try {
            img = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException ignored) {
        }
        if (img == null) {
            return null;
        }
        Face f = new Face();
        f.img = img;
        CRC32 crc = new CRC32();
        crc.update(bytes);
        f.crc = crc.getValue();
        double[] m = means(img, 0, 0, img.getWidth(), img.getHeight());
        f.luma = m[0];
        f.contrast = m[1];
        f.warm = m[2];
        f.yellow = m[3];
        return f;
    }

    // luma, luma deviation, red minus green, red-green mean minus blue
    private static double[] means(BufferedImage img, int x0, int y0, int w, int h) {
        int step = Math.max(1, Math.max(w, h) / 100);
        double n = 0, l = 0, l2 = 0, warm = 0, yellow = 0;
        for (int y = y0; y < y0 + h; y += step) {
            for (int x = x0; x < x0 + w; x += step) {
                int c = img.getRGB(x, y);
                int r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
                double v = 0.299 * r + 0.587 * g + 0.114 * b;
                n++;
                l += v;
                l2 += v * v;
                warm += r - g;
                yellow += (r + g) / 2.0 - b;
            }
        }
        l /= n;
        return new double[]{l, Math.sqrt(Math.max(0, l2 / n - l * l)), warm / n, yellow / n};
    }

    JsonArray faceResult(String key, Face f, int age) {
        faces.put(key, f);
        int ci = f.luma < 80 ? 4 : f.warm > 40 ? 1 : f.yellow > 50 ? 2 : f.luma > 190 ? 3 : 0;
        JsonObject c = ref.getAsJsonArray("complexions").get(ci).getAsJsonObject();
        int faceAge = Math.max(1, age + (int) Math.round((128 - f.luma) / 25) + (int) (f.crc % 5) - 2);
        JsonArray data = new JsonArray();
        data.add(text("面部年龄：" + faceAge + "\n" + c.get("qixue").getAsString()));
        data.add(text("面色：" + c.get("name").getAsString()));
        data.add(text(c.get("remark").getAsString()));
        JsonArray imgs = new JsonArray();
        String dark = null;
        double min = 256, max = -1;
        int w = f.img.getWidth(), h = f.img.getHeight();
        for (JsonElement e : ref.getAsJsonArray("faceParts")) {
            JsonObject part = e.getAsJsonObject();
            JsonArray box = part.getAsJsonArray("box");
            int x = (int) (box.get(0).getAsDouble() * w), y = (int) (box.get(1).getAsDouble() * h);
            int bw = Math.max(1, Math.min(w - x, (int) (box.get(2).getAsDouble() * w)));
            int bh = Math.max(1, Math.min(h - y, (int) (box.get(3).getAsDouble() * h)));
            double l = means(f.img, x, y, bw, bh)[0];
            if (l < min) {
                min = l;
                dark = part.get("name").getAsString();
            }
            max = Math.max(max, l);
            JsonObject img = new JsonObject();
            img.addProperty("text", part.get("name").getAsString());
            img.addProperty("img", Base64.getEncoder().encodeToString(png(scale(f.img.getSubimage(x, y, bw, bh), 120))));
            imgs.add(img);
        }
        JsonObject last = text(max - min < 20 ? "五官：色泽均匀，气色良好。" : "五官：" + dark + "色泽偏暗，其余部位色泽均匀。");
        last.add("imgs", imgs);
        data.add(last);
        return data;
    }

    private static JsonObject text(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("text", s);
        return o;
    }

    JsonObject upload(String key, int bpm) {
        Face f = faces.get(key);
        Test t = new Test();
        t.time = new Date().getTime();
        t.bpm = bpm;
        long z = (f == null ? 0x5bd1e995L : f.crc) ^ (bpm * 0x9E3779B97F4A7C15L);
        z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L;
        z = (z ^ z >>> 27) * 0x94D049BB133111EBL;
        t.h = z ^ z >>> 31;
        double l = f == null ? 140 : f.luma, c = f == null ? 45 : f.contrast, warm = f == null ? 20 : f.warm;
        double[] face = {-Math.abs(l - 150) / 8, (c - 40) / 6, (l - 128) / 10, (warm - 20) / 4,
                (warm - 20) / 6 + (l - 128) / 12, -Math.abs(c - 50) / 6, -Math.abs(l - 140) / 10};
        double sum = 0;
        for (int i = 0; i < 7; i++) {
            t.s[i] = round1(clamp(90 - BPM_WEIGHT[i] * Math.abs(bpm - 72) + face[i] + ((t.h >>> 4 * i & 15) - 7.5), 30, 99));
            sum += t.s[i];
        }
        t.index = round1(sum / 7);
        tests.computeIfAbsent(key, k -> new ArrayList<>()).add(t);
        return record(t);
    }

    int count(String key) {
        return tests.getOrDefault(key, new ArrayList<>()).size();
    }

    JsonArray recent(String key) {
        JsonArray a = new JsonArray();
        Test t = pick(key, null);
        if (t != null) {
            a.add(record(t));
        }
        return a;
    }

    // the shape of HealthResultEntry.DataBean
    private JsonObject record(Test t) {
        JsonObject o = new JsonObject();
        o.addProperty("physicalHealth", t.s[0]);
        o.addProperty("metabolism", t.s[1]);
        o.addProperty("energy", t.s[2]);
        o.addProperty("fluidBalance", t.s[3]);
        o.addProperty("vitality", t.s[4]);
        o.addProperty("cells", t.s[5]);
        o.addProperty("mentalHealth", t.s[6]);
        o.addProperty("healthIndex", t.index);
        JsonArray alert = new JsonArray();
        alert.add(t.index < 75 ? 1 : 0);
        alert.add(1 + (int) ((t.h >>> 40) % 10));
        alert.add(Math.round((100 - t.index) / 10));
        o.add("alert", alert);
        o.addProperty("createDate", time(t.time));
        o.addProperty("detectTip", "平均心率" + t.bpm + "次/分");
        return o;
    }

    JsonArray bodyData(String key, String date) {
        Test t = pick(key, date);
        if (t == null) {
            return null;
        }
        Test prev = before(key, t);
        double[] sys = systemScores(t);
        int[] now = levels(t), last = prev == null ? now : levels(prev);
        JsonArray out = new JsonArray();
        int a = 0, j = 0;
        for (JsonElement se : ref.getAsJsonArray("systems")) {
            JsonObject s = se.getAsJsonObject();
            JsonArray organs = new JsonArray();
            for (JsonElement oe : s.getAsJsonArray("organs")) {
                JsonObject organ = oe.getAsJsonObject();
                JsonArray anatomys = new JsonArray();
                for (JsonElement ae : organ.getAsJsonArray("anatomys")) {
                    JsonObject an = new JsonObject();
                    an.addProperty("name", ae.getAsString());
                    an.addProperty("score", now[a]);
                    an.addProperty("lastScore", last[a++]);
                    anatomys.add(an);
                }
                JsonObject o = new JsonObject();
                o.add("name", organ.get("name"));
                o.add("nameEn", organ.get("nameEn"));
                o.add("anatomys", anatomys);
                organs.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("name", s.get("name"));
            o.addProperty("score", String.format("%.1f%%", sys[j++]));
            o.add("organs", organs);
            out.add(o);
        }
        return out;
    }

    JsonObject detail(String key, String anatomyName) {
        Test t = pick(key, null);
        if (t == null) {
            return null;
        }
        Test prev = before(key, t);
        int[] now = levels(t), last = prev == null ? now : levels(prev);
        int a = 0;
        for (JsonElement se : ref.getAsJsonArray("systems")) {
            JsonObject s = se.getAsJsonObject();
            for (JsonElement oe : s.getAsJsonArray("organs")) {
                JsonObject organ = oe.getAsJsonObject();
                for (JsonElement ae : organ.getAsJsonArray("anatomys")) {
                    if (ae.getAsString().equals(anatomyName)) {
                        JsonArray explain = new JsonArray();
                        explain.add(item("所属系统", s.get("name").getAsString()));
                        explain.add(item("所属器官", organ.get("name").getAsString()));
                        explain.add(item("本次评分", String.valueOf(now[a])));
                        explain.add(item("上次评分", String.valueOf(last[a])));
                        explain.add(item("评估", ref.getAsJsonArray("levels").get(now[a]).getAsString()));
                        explain.add(item("调理建议", join(s.getAsJsonArray("acus"), "；")));
                        explain.add(item("检测时间", time(t.time)));
                        JsonObject o = new JsonObject();
                        o.add("explain", explain);
                        return o;
                    }
                    a++;
                }
            }
        }
        return null;
    }

    private static JsonObject item(String item, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("item", item);
        o.addProperty("value", value);
        return o;
    }

    JsonObject chart(String key, String organName, int count) {
        List<Test> list = tests.getOrDefault(key, new ArrayList<>());
        list = list.subList(Math.max(0, list.size() - Math.max(1, count)), list.size());
        List<int[]> levels = new ArrayList<>();
        for (Test t : list) {
            levels.add(levels(t));
        }
        JsonArray organScores = new JsonArray();
        int a = 0;
        for (JsonElement se : ref.getAsJsonArray("systems")) {
            for (JsonElement oe : se.getAsJsonObject().getAsJsonArray("organs")) {
                JsonObject organ = oe.getAsJsonObject();
                for (JsonElement ae : organ.getAsJsonArray("anatomys")) {
                    if (organ.get("name").getAsString().equals(organName) && !list.isEmpty()) {
                        JsonArray scoreList = new JsonArray();
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject sc = new JsonObject();
                            sc.addProperty("checkDate", time(list.get(i).time));
                            sc.addProperty("score", levels.get(i)[a]);
                            scoreList.add(sc);
                        }
                        JsonObject o = new JsonObject();
                        o.add("name", ae);
                        o.add("scoreList", scoreList);
                        organScores.add(o);
                    }
                    a++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("organScores", organScores);
        return o;
    }

    JsonObject textReport(String key, String date) {
        Test t = pick(key, date);
        if (t == null) {
            return null;
        }
        JsonArray sections = ref.getAsJsonArray("sections");
        int low = 0;
        JsonArray lines = new JsonArray();
        for (int i = 0; i < 7; i++) {
            if (t.s[i] < t.s[low]) {
                low = i;
            }
            lines.add(sections.get(i).getAsString() + "：" + t.s[i] + (t.s[i] >= 60 ? "（平衡）" : "（不平衡）"));
        }
        JsonArray acus = new JsonArray();
        JsonObject first = new JsonObject();
        first.addProperty("title", "七项健康指标");
        first.add("contents", lines);
        acus.add(first);
        double[] sys = systemScores(t);
        JsonArray systems = ref.getAsJsonArray("systems");
        boolean[] used = new boolean[sys.length];
        for (int n = 0; n < 3; n++) {
            int m = -1;
            for (int j = 0; j < sys.length; j++) {
                if (!used[j] && (m < 0 || sys[j] < sys[m])) {
                    m = j;
                }
            }
            used[m] = true;
            JsonObject s = systems.get(m).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", s.get("name").getAsString() + "（" + String.format("%.1f%%", sys[m]) + "）");
            o.add("contents", s.getAsJsonArray("acus"));
            acus.add(o);
        }
        String rate = t.bpm < 60 ? "低于正常范围" : t.bpm > 100 ? "高于正常范围" : "处于正常范围";
        JsonObject o = new JsonObject();
        o.addProperty("suggest", "本次平均心率" + t.bpm + "次/分，" + rate + "。健康指数" + t.index + "，"
                + sections.get(low).getAsString() + "得分最低（" + t.s[low] + "），建议重点调理。");
        o.add("notice", ref.get("notice"));
        o.add("acus", acus);
        return o;
    }

    private double[] systemScores(Test t) {
        JsonArray systems = ref.getAsJsonArray("systems");
        double[] out = new double[systems.size()];
        for (int j = 0; j < out.length; j++) {
            int from = systems.get(j).getAsJsonObject().get("from").getAsInt();
            out[j] = round1(clamp(t.s[from] + ((t.h >>> 3 * j & 7) - 3.5), 20, 99));
        }
        return out;
    }

    // 0 (good) to 6 for every anatomy item, in data-file order
    private int[] levels(Test t) {
        double[] sys = systemScores(t);
        List<Integer> out = new ArrayList<>();
        int j = 0;
        for (JsonElement se : ref.getAsJsonArray("systems")) {
            for (JsonElement oe : se.getAsJsonObject().getAsJsonArray("organs")) {
                for (JsonElement ignored : oe.getAsJsonObject().getAsJsonArray("anatomys")) {
                    int a = out.size();
                    out.add((int) clamp(Math.round((100 - sys[j]) / 12) + (t.h >>> a % 60 & 1), 0, 6));
                }
            }
            j++;
        }
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    // the latest test on or before the given day, or the latest of all
    private Test pick(String key, String date) {
        List<Test> list = tests.getOrDefault(key, new ArrayList<>());
        String d = day(date);
        if (d != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (time(list.get(i).time).substring(0, 10).compareTo(d) <= 0) {
                    return list.get(i);
                }
            }
        }
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private Test before(String key, Test t) {
        List<Test> list = tests.get(key);
        int i = list.indexOf(t);
        return i > 0 ? list.get(i - 1) : null;
    }

    static String day(String s) {
        Matcher m = DAY.matcher(s == null ? "" : s);
        return m.find() ? String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
    }

    static int age(String birthday) {
        String d = day(birthday);
        return d == null ? 30 : Math.max(1, Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(d.substring(0, 4)));
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static String join(JsonArray a, String sep) {
        List<String> s = new ArrayList<>();
        a.forEach(e -> s.add(e.getAsString()));
        return String.join(sep, s);
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    static BufferedImage scale(BufferedImage src, int max) {
        double k = Math.min(1, (double) max / Math.max(src.getWidth(), src.getHeight()));
        BufferedImage out = new BufferedImage(Math.max(1, (int) (src.getWidth() * k)), Math.max(1, (int) (src.getHeight() * k)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(src, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        return out;
    }

    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
