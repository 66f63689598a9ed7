// Stand-in for the app's HTTP servers, which can't be had: the school service (school info by code),
// the app download server (version file + APK), the picture server (image upload/download), the
// diagnose log upload and, through live's SiteHandler, the room site (webcast/training login).
// One com.sun.net.httpserver server on 127.0.0.1 (a free port); the answers are built from the
// request and the data file stubs/data/localserver.json. Starting it points the app's setting
// (system property eschool.server, see com.gensee.net.ServerAddress) at it.
package com.gensee.stub;

import com.gensee.net.ServerAddress;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LocalServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String DATA_FILE = "stubs/data/localserver.json";
    private static final String SCHOOL_PATH = "/eschool-service/mobile/api/v1/site";
    private static final String PIC_PATH = "/media-storage-service/info/";
    private static final String LOG_PATH = "/log/";

    private static LocalServer running;

    /** The data file's content; a run may change it (e.g. add a school) before the app asks. */
    public static class Data {
        public List<School> schools = new ArrayList<School>();
        public App app = new App();
    }

    public static class School {
        public String code;
        public int id;
        public String name;
        public String link;
        public String login;
        public String center;
    }

    public static class App {
        public String version;
        public String forceUpgrade;
        public String versionFile;
        public String apk;
    }

    /** One upload as the picture or log server received it. */
    public static class Upload {
        public final Map<String, String> params;
        public final String fileName;
        public final byte[] file;

        Upload(Map<String, String> params, String fileName, byte[] file) {
            this.params = params;
            this.fileName = fileName;
            this.file = file;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Data data;
    private final Map<String, byte[]> pictures = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final List<Upload> logs = Collections.synchronizedList(new ArrayList<Upload>());

    /** Starts the server once; later calls return the running one. */
    public static synchronized LocalServer start() {
        if (running == null) {
            try {
                running = new LocalServer();
            } catch (IOException e) {
                throw new IllegalStateException("LocalServer could not start", e);
            }
            System.setProperty(ServerAddress.PROPERTY, running.getBaseUrl());
        }
        return running;
    }

    private LocalServer() throws IOException {
        data = readData();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "LocalServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext(SCHOOL_PATH, new SchoolHandler());
        server.createContext(data.app.versionFile, new VersionHandler());
        server.createContext(data.app.apk, new ApkHandler());
        server.createContext(PIC_PATH, new PictureHandler());
        server.createContext(LOG_PATH, new LogHandler());
        server.createContext("/api/v1/", new EventbuHandler());
        SiteHandler site = new SiteHandler();
        server.createContext("/webcast/site/", site);
        server.createContext("/training/site/", site);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public Data getData() {
        return data;
    }

    /** The diagnose logs uploaded so far, oldest first. */
    public List<Upload> getLogs() {
        synchronized (logs) {
            return new ArrayList<Upload>(logs);
        }
    }

    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (LocalServer.class) {
            if (running == this) {
                running = null;
                if (getBaseUrl().equals(System.getProperty(ServerAddress.PROPERTY))) {
                    System.clearProperty(ServerAddress.PROPERTY);
                }
            }
        }
    }

    // ---------------------------------------------------------------- school service

    /** GET ...site?protocolType=..&sid=<code>: the school as NetManager parses it, or 404. */
    private class SchoolHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String code = query(exchange).get("sid");
            School school = findSchool(code);
            JsonObject reply = new JsonObject();
            if (school == null) {
                reply.addProperty("code", 404);
                reply.addProperty("message", "school not found: " + code);
                send(exchange, 404, reply);
                return;
            }
            String base = baseUrl(exchange);
            JsonObject info = new JsonObject();
            info.addProperty("id", school.id);
            info.addProperty("name", school.name);
            info.addProperty("link", absolute(base, school.link));
            info.addProperty("login", absolute(base, school.login));
            info.addProperty("center", absolute(base, school.center));
            reply.addProperty("code", 0);
            reply.addProperty("message", "success");
            reply.add("data", info);
            send(exchange, 200, reply);
        }
    }

    private School findSchool(String code) {
        if (code == null) {
            return null;
        }
        synchronized (data) {
            for (School school : data.schools) {
                if (code.equals(school.code)) {
                    return school;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- app download

    /** The version file GSAppUpgrade reads: {"android":{"version","forceUpgrade","appUrl"}}. */
    private class VersionHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JsonObject android = new JsonObject();
            android.addProperty("version", data.app.version);
            android.addProperty("forceUpgrade", data.app.forceUpgrade);
            android.addProperty("appUrl", absolute(baseUrl(exchange), data.app.apk));
            JsonObject reply = new JsonObject();
            reply.add("android", android);
            send(exchange, 200, reply);
        }
    }

    /** The APK of the version the version file names: a zip holding that version. */
    private class ApkHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            // The package holds only version.txt, with no AndroidManifest.xml, classes or
            // signature, so unlike a real APK the Android package installer would reject it; a run
            // can only check that it downloads and read the version inside.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(String.valueOf(data.app.version).getBytes(UTF8));
            zip.closeEntry();
            zip.close();
            send(exchange, 200, "application/vnd.android.package-archive", bytes.toByteArray());
        }
    }

    // ---------------------------------------------------------------- picture server

    /**
     * POST info/upload/deal (file, siteId[, specs]): data = JSON array string [thumb url, original url].
     * POST info/upload/doc (file, imageKey): data = the image key.
     * GET info/download/doc?imageKey=..: the stored picture.
     */
    private class PictureHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath().substring(PIC_PATH.length());
            String base = baseUrl(exchange);
            if ("GET".equals(exchange.getRequestMethod()) && "download/doc".equals(path)) {
                byte[] picture = pictures.get(query(exchange).get("imageKey"));
                if (picture == null) {
                    send(exchange, 404, result(404, "no such image", null));
                } else {
                    send(exchange, 200, "image/*", picture);
                }
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())
                    || !("upload/deal".equals(path) || "upload/doc".equals(path))) {
                send(exchange, 404, result(404, "not found", null));
                return;
            }
            Upload upload = readUpload(exchange);
            if (upload.file == null || upload.file.length == 0) {
                send(exchange, 200, result(400, "no file", null));
                return;
            }
            String download = base + PIC_PATH + "download/doc?imageKey=";
            if ("upload/doc".equals(path)) {
                String key = upload.params.get("imageKey");
                if (key == null || key.length() == 0) {
                    send(exchange, 200, result(400, "no imageKey", null));
                    return;
                }
                pictures.put(key, upload.file);
                send(exchange, 200, result(0, "success", key));
            } else {
                String key = UUID.randomUUID().toString();
                pictures.put(key, upload.file);
                pictures.put(key + "_thumb", upload.file);
                JsonArray urls = new JsonArray();
                urls.add(download + key + "_thumb");
                urls.add(download + key);
                send(exchange, 200, result(0, "success", urls.toString()));
            }
        }
    }

    // ---------------------------------------------------------------- diagnose log upload

    /** POST of a diagnose report (form fields and/or a log file); kept in memory. */
    private class LogHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, result(404, "not found", null));
                return;
            }
            Upload upload = readUpload(exchange);
            if (upload.params.isEmpty() && upload.file == null) {
                send(exchange, 200, result(400, "empty report", null));
                return;
            }
            logs.add(upload);
            send(exchange, 200, result(0, "success", null));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject result(int code, String message, String data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (data != null) {
            reply.addProperty("data", data);
        }
        return reply;
    }

    private static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    private static String absolute(String base, String link) {
        return link != null && link.startsWith("/") ? base + link : link;
    }

    /** The query's parameters, URL-decoded (no query: empty). */
    private static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (encoded == null) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                // a pair that isn't URL-encoded is left out
            }
        }
        return params;
    }

    /** A multipart/form-data or url-encoded body: its fields and its (first) file. */
    private static Upload readUpload(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new LinkedHashMap<String, String>();
        String fileName = null;
        byte[] file = null;
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (type != null && type.startsWith("multipart/") && b >= 0) {
            String boundary = type.substring(b + "boundary=".length()).replace("\"", "");
            int semi = boundary.indexOf(';');
            if (semi >= 0) {
                boundary = boundary.substring(0, semi);
            }
            // Latin-1 keeps one char per byte, so positions in the text are positions in the body.
            String text = new String(body, LATIN1);
            String delimiter = "--" + boundary;
            int pos = text.indexOf(delimiter);
            while (pos >= 0) {
                int partStart = pos + delimiter.length();
                if (text.startsWith("--", partStart)) {
                    break;
                }
                int next = text.indexOf("\r\n" + delimiter, partStart);
                if (next < 0) {
                    break;
                }
                int headerEnd = text.indexOf("\r\n\r\n", partStart);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = text.substring(partStart, headerEnd);
                String name = headerParam(headers, "name");
                String partFile = headerParam(headers, "filename");
                byte[] content = new byte[next - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                if (partFile != null) {
                    if (file == null) {
                        fileName = partFile;
                        file = content;
                    }
                } else if (name != null) {
                    params.put(name, new String(content, UTF8));
                }
                pos = next + 2;
            }
        } else {
            params.putAll(form(new String(body, UTF8)));
        }
        return new Upload(params, fileName, file);
    }

    private static String headerParam(String headers, String key) {
        String marker = " " + key + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0) {
            marker = ";" + key + "=\"";
            start = headers.indexOf(marker);
        }
        if (start < 0) {
            return null;
        }
        start += marker.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : new String(headers.substring(start, end).getBytes(LATIN1), UTF8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** stubs/data/localserver.json, looked for from the working directory up. */
    private static Data readData() throws IOException {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null && !new File(dir, DATA_FILE).isFile()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            throw new IOException(DATA_FILE + " not found from " + System.getProperty("user.dir"));
        }
        Reader reader = new InputStreamReader(new java.io.FileInputStream(new File(dir, DATA_FILE)), UTF8);
        try {
            return new Gson().fromJson(reader, Data.class);
        } finally {
            reader.close();
        }
    }
}
