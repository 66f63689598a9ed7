// Stand-in for the live site's login API (webcast/training "site/accessInfo" and "site/loginInfo",
// reached at the domain the user gives) and its sensitive-word list ("site/sensitiveWords"). The
// answers are built from the request and the rooms of stubs/data/rooms.json (see Rooms), with the
// JSON fields AbsRoomSite's parsers read. LocalServer registers it under "/webcast/site/" and
// "/training/site/".
package com.gensee.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class SiteHandler implements HttpHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** result codes of the site API */
    static final int OK = 1;
    static final int NUMBER_UNKNOWN = 0;
    static final int ROLE_NOT_ALLOWED = 2;
    static final int ROOM_UNKNOWN = 3;
    static final int WRONG_PASSWORD = 4;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // the path is /<serviceType>/site/<action>
            String[] parts = exchange.getRequestURI().getPath().split("/");
            String serviceType = parts.length > 1 ? parts[1] : "";
            String action = parts.length > 0 ? parts[parts.length - 1] : "";
            Map<String, String> params = params(exchange);
            JsonObject reply;
            if ("accessInfo".equals(action)) {
                reply = accessInfo(serviceType, params);
            } else if ("loginInfo".equals(action) || "loginInfoEnhanced".equals(action)) {
                reply = loginInfo(serviceType, params, exchange.getRequestHeaders().getFirst("Host"));
            } else if ("sensitiveWords".equals(action)) {
                // the site's sensitive-word list: one word a line
                Rooms.Room room = Rooms.byWebcastId(params.get("webcastId"));
                StringBuilder words = new StringBuilder();
                for (String word : room == null ? new java.util.ArrayList<String>() : room.sensitiveWords) {
                    words.append(word).append('\n');
                }
                byte[] body = words.toString().getBytes(UTF8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(room == null ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
                return;
            } else {
                send(exchange, 404, new JsonObject());
                return;
            }
            send(exchange, 200, reply);
        } finally {
            exchange.close();
        }
    }

    private JsonObject accessInfo(String serviceType, Map<String, String> params) {
        Rooms.Room room = Rooms.byNumber(serviceType, params.get("number"));
        if (room == null) {
            return result(NUMBER_UNKNOWN);
        }
        JsonObject reply = result(OK);
        reply.addProperty("webcastId", room.webcastId);
        reply.addProperty("subject", room.subject);
        reply.addProperty("login", "");
        reply.addProperty("loginType", 0);
        reply.addProperty("watchword", isEmpty(room.attendeePwd) ? "false" : "true");
        reply.addProperty("confType", 0);
        reply.addProperty("startTime", room.startTime);
        reply.addProperty("webonly", room.webOnly ? "1" : "0");
        reply.addProperty("ipad", room.mobileDisabled ? "false" : "true");
        reply.addProperty("liveEnable", "true");
        return reply;
    }

    private JsonObject loginInfo(String serviceType, Map<String, String> params, String host) {
        // the one-step login names the room by its number (entryByCode=true)
        Rooms.Room room = "true".equals(params.get("entryByCode"))
                ? Rooms.byNumber(serviceType, params.get("webcastId"))
                : Rooms.byWebcastId(params.get("webcastId"));
        if (room == null || !room.serviceType.equals(serviceType)) {
            return result(ROOM_UNKNOWN);
        }
        int role = toInt(params.get("role"), 8);
        String pwd;
        if (role == 3) {
            pwd = room.hostPwd;
        } else if (role == 4) {
            pwd = room.panelistPwd;
        } else {
            pwd = room.attendeePwd;
        }
        if (pwd == null) {
            return result(ROLE_NOT_ALLOWED);
        }
        String watchword = params.get("watchword");
        if (!pwd.equals(watchword == null ? "" : watchword)) {
            return result(WRONG_PASSWORD);
        }
        String nickName = params.get("nickName");
        long userId = toLong(params.get("uid"), 0);
        if (userId <= 0) {
            userId = 1000000L + ((nickName + room.webcastId).hashCode() & 0xfffffL);
        }

        JsonObject reply = result(OK);
        reply.addProperty("siteId", room.siteId);
        reply.addProperty("userId", userId);
        reply.addProperty("webcastId", room.webcastId);
        reply.addProperty("webcastSubject", room.subject);
        reply.addProperty("servicetype", "training".equals(room.serviceType) ? "1" : "0");
        reply.addProperty("nickName", nickName);
        reply.addProperty("role", role);
        // the live room is served from this same host
        reply.addProperty("ablServer", host == null ? "" : host);
        reply.addProperty("bhvUploadUrl", host == null ? "" : "http://" + host + "/api/v1");
        reply.addProperty("httpMode", false);
        reply.addProperty("audioCoding", "aac");
        reply.addProperty("runStatus", 0);
        reply.addProperty("webPriChat", room.privateChat);
        reply.addProperty("payNotifyUrl", "");
        reply.addProperty("redPacketApi", "");
        reply.addProperty("sensitiveWordUrl", room.sensitiveWords.isEmpty() || host == null ? ""
                : "http://" + host + "/" + serviceType + "/site/sensitiveWords?webcastId=" + room.webcastId);
        JsonArray idcs = new JsonArray();
        for (Rooms.Idc idc : room.idcs) {
            JsonObject item = new JsonObject();
            item.addProperty("idcId", idc.idcId);
            item.addProperty("description", idc.description);
            idcs.add(item);
        }
        reply.add("array", idcs);
        return reply;
    }

    private static JsonObject result(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", code);
        return reply;
    }

    /** form fields of the body and the query string */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        parse(new String(body.toByteArray(), UTF8), params);
        return params;
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] body = reply.toString().getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static long toLong(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return def;
        }
    }
}
