/*
 * The replacement of the app's news server, written for this project (the real server can't be had):
 * HTTP plumbing on the JDK's com.sun.net.httpserver, routing of api/{version,User,News}/<Endpoint> by the
 * endpoint name, and the files it serves itself (plain one-colour PNG pictures, a video file, the app package,
 * uploads and small HTML pages). State is in memory, seeded from /newsserver/seed.json.
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NewsServer {

    private final NewsState state;
    private final Endpoints endpoints;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> pictures = new HashMap<>();

    private NewsServer() throws IOException {
        state = new NewsState();
        endpoints = new Endpoints(state);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        state.base = url;
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "news-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts a replacement on 127.0.0.1 (a free port) with a fresh state from the seed. */
    public static NewsServer start() throws IOException {
        return new NewsServer();
    }

    /** "http://127.0.0.1:<port>/", the value for AppHelper.APPURL. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code SendMsg "sent" to this number (the replacement stands in for the SMS gateway), or null. */
    public String smsCode(String mobile) {
        synchronized (state) {
            return state.smsCodes.get(mobile);
        }
    }

    /** The version GetVersionInfo announces (the app's own version by default) and whether it is forced. */
    public void setLatestVersion(String version, boolean required) {
        synchronized (state) {
            state.latestVersion = version;
            state.versionRequired = required ? "1" : "0";
        }
    }

    /** Feedback sent by SaveSuggestion: creatorid, contactinfo, text, image (URL of the picture or ""), time. */
    public List<Map<String, String>> suggestions() {
        return copy(state.suggestions);
    }

    /** Reports sent by ReportNewsVideo: flag, newssn, userid, item, contents. */
    public List<Map<String, String>> reports() {
        return copy(state.reports);
    }

    /** Crash reports sent by WriteLog: devicetoken, phonemodel, osversion, userid, log, time. */
    public List<Map<String, String>> crashLogs() {
        return copy(state.crashLogs);
    }

    /** Interests saved by SaveRecommendData: devicetoken, keywords, sourceids. */
    public List<Map<String, String>> recommendData() {
        return copy(state.recommendData);
    }

    /** Withdrawal requests sent by SubmitWithdrawal: userid, amount, account, realname, time, status. */
    public List<Map<String, String>> withdrawals() {
        return copy(state.withdrawals);
    }

    private List<Map<String, String>> copy(List<Map<String, String>> l) {
        synchronized (state) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : l) {
                out.add(new LinkedHashMap<>(m));
            }
            return out;
        }
    }

    // ---------------------------------------------------------------- requests

    static class Part {
        final String name, filename;
        final byte[] bytes;

        Part(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** A request: query parameters (names compared case-insensitively) and multipart parts. */
    static class Req {
        final Map<String, String> query = new HashMap<>();
        final List<Part> parts = new ArrayList<>();

        String s(String name) {
            String v = query.get(name.toLowerCase());
            return v == null ? "" : v;
        }

        long l(String name) {
            try {
                return Long.parseLong(s(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String name) {
            return (int) l(name);
        }

        boolean b(String name) {
            return "true".equalsIgnoreCase(s(name)) || "1".equals(s(name));
        }

        /** The first part with this name and/or file name (null matches any). */
        byte[] part(String name, String filename) {
            for (Part p : parts) {
                if ((name == null || name.equals(p.name)) && (filename == null || filename.equals(p.filename))) {
                    return p.bytes;
                }
            }
            return null;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        addQuery(r, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return r;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            addQuery(r, new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(r, body, m.group(1));
            }
        }
        return r;
    }

    private static void addQuery(Req r, String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            r.query.put(URLDecoder.decode(k, "UTF-8").toLowerCase(), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = "", filename = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    String v = line.substring(line.indexOf(':') + 1);
                    Matcher n = NAME.matcher(v);
                    if (n.find()) {
                        name = n.group(1);
                    }
                    Matcher f = FILENAME.matcher(v);
                    if (f.find()) {
                        filename = f.group(1);
                    }
                }
            }
            r.parts.add(new Part(name, filename, Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2))));
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- serving

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Map<String, Object> result;
                synchronized (state) {
                    result = endpoints.call(name, r);
                }
                if (result == null) {
                    send(ex, 404, "application/json; charset=utf-8",
                            gson.toJson(Endpoints.fail("接口不存在：" + name)).getBytes(StandardCharsets.UTF_8), false);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8), false);
                }
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                byte[] png = picture(path.substring(5, path.length() - 4));
                if (png == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "image/png", png, true);
                }
            } else if (path.startsWith("/video/")) {
                // Every /video/ path gets the same 32-byte file, whatever item id the path names.
                // It holds only a file-type box and an empty box, so no frames can be played,
                // unlike the real server, which returns each item's own video.
                send(ex, 200, "video/mp4", videoFile(), true);
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                // The download is a zip holding one text entry and 4096 random bytes, not an
                // installable Android package as the real download is. The random bytes are seeded
                // with the file name's hash, so the same name always gives the same bytes.
                send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(path.lastIndexOf('/') + 1)), true);
            } else if (path.startsWith("/upload/")) {
                byte[] b;
                synchronized (state) {
                    b = state.uploads.get(number(path));
                }
                if (b == null) {
                    notFound(ex);
                } else {
                    boolean jpeg = b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
                    send(ex, 200, jpeg ? "image/jpeg" : "image/png", b, true);
                }
            } else {
                String html;
                synchronized (state) {
                    html = page(path, r);
                }
                if (html == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), false);
                }
            }
        } catch (Exception e) {
            byte[] msg = gson.toJson(Endpoints.fail("服务器错误：" + e)).getBytes(StandardCharsets.UTF_8);
            try {
                send(ex, 500, "application/json; charset=utf-8", msg, false);
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, boolean cacheable) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (cacheable) {
            ex.getResponseHeaders().set("Cache-Control", "max-age=3600");
        } else {
            // answers come from changing state: "Vary: *" keeps the app's OkHttp cache from storing them
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.getResponseHeaders().set("Vary", "*");
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), false);
    }

    private static long number(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        try {
            return Long.parseLong(dot < 0 ? name : name.substring(0, dot));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A solid-colour PNG: "<rrggbb>" (160x100) or "<rrggbb>_<w>x<h>". */
    private byte[] picture(String spec) throws IOException {
        synchronized (pictures) {
            byte[] cached = pictures.get(spec);
            if (cached != null) {
                return cached;
            }
            Matcher m = Pattern.compile("([0-9a-fA-F]{6})(?:_(\\d{1,4})x(\\d{1,4}))?").matcher(spec);
            if (!m.matches()) {
                return null;
            }
            int w = m.group(2) == null ? 160 : Math.max(1, Math.min(1280, Integer.parseInt(m.group(2))));
            int h = m.group(3) == null ? 100 : Math.max(1, Math.min(1280, Integer.parseInt(m.group(3))));
            int rgb = Integer.parseInt(m.group(1), 16);
            byte[] row = new byte[1 + 3 * w];                  // filter byte 0, then RGB pixels
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(pixels);
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            pictures.put(spec, out.toByteArray());
            return out.toByteArray();
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A tiny file standing in for the videos (an MP4 header box and an empty box). */
    private static byte[] videoFile() {
        return new byte[] {
                0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                0, 0, 0, 8, 'f', 'r', 'e', 'e'};
    }

    /** A small zip standing in for the app package of the announced version (a few KB). */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("assets/version.txt"));
        zip.write(("placeholder package " + name + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("assets/padding.bin"));
        byte[] padding = new byte[4096];
        new Random(name.hashCode()).nextBytes(padding);
        zip.write(padding);
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTML pages

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body style=\"font-family:sans-serif;padding:12px\"><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    private String page(String path, Req r) {
        if (path.startsWith("/page/news/") || path.startsWith("/share/news/")) {
            NewsState.Item it = state.itemByNewsId(number(path));
            if (it == null) {
                return null;
            }
            if (path.startsWith("/share/")) {
                endpoints.sharedPageVisited(it.id, r.l("u"));
            }
            return html(it.title, article(it));
        }
        if (path.startsWith("/page/video/")) {
            NewsState.Item it = state.itemByNewsId(number(path));
            return it == null ? null : html(it.title, "<video controls width=\"100%\" poster=\"" + state.firstImage(it)
                    + "\" src=\"" + url + "video/" + it.id + ".mp4\"></video><p>" + esc(state.source(it.source).name) + "</p>");
        }
        if (path.startsWith("/page/revelation/")) {
            for (NewsState.Revelation rv : state.revelations) {
                if (rv.id == number(path)) {
                    return html("爆料", "<p>" + esc(rv.text) + "</p><p>" + NewsState.date(rv.time) + "</p>");
                }
            }
            return null;
        }
        if (path.startsWith("/page/star/")) {
            NewsState.Star s = state.seed.star;
            String which = path.substring("/page/star/".length()).replace(".html", "");
            String text = "baike".equals(which) ? s.baike : "xingcheng".equals(which) ? s.xingcheng : "weibo".equals(which) ? s.weibo : null;
            return text == null ? null : html(s.name, "<img src=\"" + state.img(s.header) + "\" width=\"100%\"><p>" + esc(text) + "</p>");
        }
        if (path.equals("/page/ad.html")) {
            NewsState.DetailAd ad = state.seed.detailAd;
            return html(ad.title, "<img src=\"" + state.img(ad.image) + "\" width=\"100%\"><p>" + esc(ad.desc) + "</p>");
        }
        if (path.startsWith("/page/")) {
            NewsState.Page p = state.seed.pages.get(path.substring("/page/".length()).replace(".html", ""));
            return p == null ? null : html(p.title, "<p>" + esc(p.text) + "</p>");
        }
        if (path.startsWith("/invite/")) {
            String code = path.substring("/invite/".length()).replace(".html", "");
            return html(state.seed.invite.title, "<p>" + esc(state.seed.invite.summary) + "</p><p>邀请码：<b>" + esc(code)
                    + "</b></p><p><a href=\"" + url + "download/app-" + state.latestVersion + ".apk\">下载本站</a></p>");
        }
        return null;
    }

    private String article(NewsState.Item it) {
        StringBuilder sb = new StringBuilder();
        sb.append("<p style=\"color:#888\">").append(esc(state.source(it.source).name)).append(" ")
                .append(NewsState.date(it.time)).append("</p>");
        if (it.content != null) {
            for (NewsState.Block b : it.content) {
                sb.append(b.image != null ? "<img width=\"100%\" src=\"" + state.img(b.image) + "\">" : "<p>" + esc(b.text) + "</p>");
            }
        } else {
            if (it.images != null && !it.images.isEmpty()) {
                sb.append("<img width=\"100%\" src=\"").append(state.img(it.images.get(0))).append("\">");
            }
            for (String p : state.seed.templates.paragraphs) {
                sb.append("<p>").append(esc(p)).append("</p>");
            }
        }
        return sb.toString();
    }
}
