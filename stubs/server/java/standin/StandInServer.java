// Stand-in for the app's backend servers (every *.php URL the app calls, whatever its host, and the pages, images
// and data file their replies name). Runs in-process on 127.0.0.1; the JVM proxy settings send the app's
// HttpURLConnection requests here. Answers by the last path segment and the request/m value: BusService (bus
// network) first, then UserService (accounts), then the home content, news/button pages, images and the data zip.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import ouyu.fuzhou.com.ouyu.model.Address;
import ouyu.fuzhou.com.ouyu.model.ButtonInfo;
import ouyu.fuzhou.com.ouyu.model.Buttons;
import ouyu.fuzhou.com.ouyu.model.Collect;
import ouyu.fuzhou.com.ouyu.model.DateLocation;
import ouyu.fuzhou.com.ouyu.model.FileInfo;
import ouyu.fuzhou.com.ouyu.model.News;
import ouyu.fuzhou.com.ouyu.model.NewsResult;
import ouyu.fuzhou.com.ouyu.model.Trip;
import ouyu.fuzhou.com.ouyu.model.Weather;
import ouyu.fuzhou.com.ouyu.model.WeatherResult;

public class StandInServer {

    /** Host of the URLs handed out for HttpURLConnection (any host reaches this server through the proxy). */
    static final String BASE = "http://bus.transit.example/";
    /** Version of the bus-data file offered by upgrade.php; the app starts at "8" (ConfigPreferences). */
    static final String DATA_VERSION = "9";
    private static final String ZIP_NAME = "Contacts_" + DATA_VERSION + ".zip";
    private static final TimeZone FUZHOU = TimeZone.getTimeZone("GMT+8");

    private static StandInServer instance;

    /** "phone code" lines: the stand-in SMS outbox. */
    public final List<String> smsOutbox;
    /**
     * Pages a test has broken, keyed "verify.php" or "phone.php?modify" (name?request): the body sent instead of
     * the answer, as it is with status 200 (a page that is no JSON), or "" for a 500 with no body. A new device
     * (StartApp.device) mends them all.
     */
    public final Map<String, String> broken = new ConcurrentHashMap<>();
    private final UserService users = new UserService();
    private final BusService bus;
    private final HttpServer http;
    private final Gson gson = new Gson();
    private final List<News> news = new ArrayList<>();
    private final File contactsDb = new File(System.getProperty("user.dir"), "src/main/assets/Contacts.db");
    private byte[] zip;
    private String zipMd5;

    /** Starts the server once per JVM and points http.proxyHost/http.proxyPort at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer(Integer.getInteger("standin.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        return instance;
    }

    private StandInServer(int port) throws IOException {
        smsOutbox = users.smsOutbox;
        bus = new BusService(contactsDb);
        makeNews();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last verification code sent to that phone (spaces ignored), or null. */
    public String lastCode(String phone) {
        return users.lastCode(phone);
    }

    // What the server holds for a user; null for an unknown uid.
    public String phoneOf(String uid) {
        return users.read(uid, u -> u.phone);
    }

    public List<Collect> collects(String uid) {
        return users.read(uid, u -> new ArrayList<>(u.collects));
    }

    public List<Address> addresses(String uid) {
        return users.read(uid, u -> new ArrayList<>(u.addresses));
    }

    public List<Trip> trips(String uid) {
        return users.read(uid, u -> new ArrayList<>(u.trips));
    }

    public List<DateLocation> locations(String uid) {
        return users.read(uid, u -> new ArrayList<>(u.locations));
    }

    public Integer localState(String uid) {
        return users.read(uid, u -> u.localState);
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static int num(String s, int otherwise) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = new LinkedHashMap<>();
            parse(uri.getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p); // the body wins over the query
            }
            String request = p.containsKey("request") ? p.get("request").trim() : p.get("m");
            String bad = broken.getOrDefault(name + "?" + request, broken.get(name));
            if (bad != null) {
                send(ex, bad.isEmpty() ? 500 : 200, "text/html;charset=utf-8", bad.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = bus.handle("/" + name, request, p);
            if (json == null) {
                json = users.handle(name, request, p);
            }
            if (json == null) {
                json = content(name, request, p);
            }
            String html = json == null && name.endsWith(".html") ? page(name, p) : null;
            byte[] png = json == null && name.endsWith(".png") ? png(name) : null;
            if (json != null) {
                send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (html != null) {
                send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (png != null) {
                send(ex, 200, "image/png", png);
            } else if (name.equals(ZIP_NAME) && zip() != null) {
                sendZip(ex);
            } else {
                send(ex, 404, "text/plain", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Form/query pairs, UTF-8, keys kept as written (location[lat]). */
    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // FileDownloader resumes with "Range: bytes=N-".
    private void sendZip(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the open-ended form "bytes=N-" is read. Any other Range header, such as
        // "bytes=0-99", gets the whole zip with status 200, where a server that fully implements
        // HTTP ranges would answer 206 with just that part.
        int from = range != null && range.matches("bytes=\\d+-") ? num(range.substring(6, range.length() - 1), 0) : 0;
        if (from >= zip.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + zip.length);
            send(ex, 416, "application/zip", new byte[0]);
        } else {
            if (from > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
            }
            send(ex, from > 0 ? 206 : 200, "application/zip", Arrays.copyOfRange(zip, from, zip.length));
        }
    }

    private String content(String name, String request, Map<String, String> p) throws Exception {
        if (name.equals("index.php") && "news".equals(request)) {
            int from = (Math.max(1, num(p.get("page"), 1)) - 1) * 10;
            NewsResult r = new NewsResult();
            r.setNews(new ArrayList<>(news.subList(Math.min(from, news.size()), Math.min(from + 10, news.size()))));
            return gson.toJson(r);
        } else if (name.equals("index.php") && "btns".equals(request)) {
            Buttons r = new Buttons();
            r.setButtonList(Arrays.asList(button("青运", BASE + "page/qingyun.html"), button("乐活", BASE + "page/lehuo.html")));
            return gson.toJson(r);
        } else if (name.equals("weather.php")) {
            return gson.toJson(weather());
        } else if (name.equals("upgrade.php") && "upgradeFile".equals(request)) {
            FileInfo r = new FileInfo();
            if (zip() != null && num(p.get("curVersion"), 0) < Integer.parseInt(DATA_VERSION)) {
                r.setResult(1);
                r.setVersion(DATA_VERSION);
                r.setUrl("http://127.0.0.1:" + port() + "/data/" + ZIP_NAME); // DefaultHttpClient ignores the proxy
                r.setMd5(zipMd5);
            }
            return gson.toJson(r);
        }
        return null;
    }

    private static ButtonInfo button(String title, String url) {
        ButtonInfo b = new ButtonInfo();
        b.setTitle(title);
        b.setUrl(url);
        return b;
    }

    // Weather of 福州 from the clock: monthly mean temperature with a daily swing, sky and AQI by the day of year.
    private static WeatherResult weather() {
        Calendar c = Calendar.getInstance(FUZHOU);
        int day = c.get(Calendar.DAY_OF_YEAR), hour = c.get(Calendar.HOUR_OF_DAY);
        int[] monthly = {11, 11, 14, 18, 23, 26, 29, 29, 27, 23, 18, 13};
        String[] skies = {"晴", "多云", "阴", "小雨", "多云", "晴", "阵雨"};
        int aqi = 25 + day * 37 % 100;
        Weather w = new Weather();
        w.setTypedec(skies[day % skies.length]);
        w.setTemperature(String.valueOf(monthly[c.get(Calendar.MONTH)] + Math.round(4 * Math.sin((hour - 9) * Math.PI / 12))));
        w.setAqi(String.valueOf(aqi));
        w.setAqidec(aqi <= 50 ? "优" : aqi <= 100 ? "良" : "轻度污染");
        WeatherResult r = new WeatherResult();
        r.setWeather(w);
        return r;
    }

    // 25 news items, newest first, one a day back from today 08:00.
    private void makeNews() {
        String[] topics = {"%s路公交线路优化调整", "%s路新增早晚高峰加班车", "%s路途经站点临时迁移", "%s路投入新能源纯电动公交车",
                "%s路末班车时间延长至22:30"};
        String[] lines = {"1", "20", "52", "80", "K1"};
        String[] media = {"福州公交", "福州日报", "海峡都市报", "东南网", "福州晚报"};
        Calendar c = Calendar.getInstance(FUZHOU);
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        for (int i = 0; i < 25; i++) {
            News n = new News();
            n.setId(String.valueOf(i + 1));
            n.setType(1);
            n.setTitle(String.format(topics[i % topics.length], lines[i / topics.length]));
            n.setMediaName(media[i % media.length]);
            n.setSubtitle("据" + n.getMediaName() + "消息，" + n.getTitle() + "。");
            n.setTime_stamp(String.valueOf(c.getTimeInMillis() / 1000));
            n.setUrl(BASE + "news/news_" + n.getId() + ".html");
            n.setImgurl(BASE + "img/news_" + n.getId() + ".png");
            news.add(n);
            c.add(Calendar.DATE, -1);
        }
    }

    private News newsItem(String id) {
        int i = num(id, 0);
        return i >= 1 && i <= news.size() ? news.get(i - 1) : null;
    }

    private String page(String name, Map<String, String> p) {
        String title, body;
        if (name.matches("news_\\d+\\.html") && newsItem(name.substring(5, name.length() - 5)) != null) {
            News n = newsItem(name.substring(5, name.length() - 5));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setTimeZone(FUZHOU);
            title = n.getTitle();
            body = "<p>" + n.getMediaName() + " " + f.format(new Date(Long.parseLong(n.getTime_stamp()) * 1000)) + "</p>"
                    + "<img src=\"" + n.getImgurl() + "\" width=\"100%\"><p>" + n.getSubtitle()
                    + "请乘客留意站台公告，合理安排出行时间。</p>";
        } else if (name.equals("qingyun.html")) {
            title = "青运";
            body = "<p>第一届全国青年运动会在福州举办。赛事期间，场馆周边公交线路加密班次，请乘客提前规划出行路线。</p>";
        } else if (name.equals("lehuo.html")) {
            String uid = trim(p.get("uid"));
            String phone = phoneOf(uid);
            title = "乐活";
            body = phone == null ? "<p>请先登录。</p>"
                    : "<p>用户 " + phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") + "</p><p>收藏 "
                    + collects(uid).size() + " 个，行程 " + trips(uid).size() + " 个。绿色出行，乐活每一天。</p>";
        } else if (name.equals("about.html")) {
            title = "关于我们";
            body = "<p>福州公交出行：实时公交、附近站点、线路查询与出行规划。</p><p>公交数据版本 " + DATA_VERSION + "</p>";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
    }

    // face_<uid>.png (a head on a colour of the uid) and news_<id>.png (a bus on a colour of the item).
    private byte[] png(String name) throws IOException {
        boolean face = name.startsWith("face_");
        String key = name.substring(name.indexOf('_') + 1, name.length() - 4);
        if (face ? users.read(key, u -> u.uid) == null : !name.startsWith("news_") || newsItem(key) == null) {
            return null;
        }
        int w = face ? 96 : 240, h = face ? 96 : 180;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color background = Color.getHSBColor((key.hashCode() * 37 & 0xff) / 255f, 0.45f, 0.85f);
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        if (face) {
            g.fillOval(30, 14, 36, 36);
            g.fillOval(14, 56, 68, 64);
        } else {
            g.fillRoundRect(30, 50, 180, 78, 20, 20);
            g.setColor(background.darker());
            for (int x = 42; x < 190; x += 40) {
                g.fillRect(x, 62, 30, 26);
            }
            g.setColor(Color.DARK_GRAY);
            g.fillOval(56, 116, 26, 26);
            g.fillOval(158, 116, 26, 26);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // Contacts.db zipped in memory once, with the zip's MD5 in lower-case hex; null while the file is missing.
    private synchronized byte[] zip() throws Exception {
        if (zip == null && contactsDb.isFile()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("Contacts.db"));
                z.write(Files.readAllBytes(contactsDb.toPath()));
                z.closeEntry();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(out.toByteArray())) {
                hex.append(String.format("%02x", b));
            }
            zipMd5 = hex.toString();
            zip = out.toByteArray();
        }
        return zip;
    }
}
