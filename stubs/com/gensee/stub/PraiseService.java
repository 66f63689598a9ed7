// Stand-in for the live room's medal/praise service (server side). It answers the JSON requests of
// the MedalPraise extension and broadcasts medal/praise notices to the room through the engine's
// onMedalPraise channel, keeping the counts in memory.
package com.gensee.stub;

import com.gensee.player.NativePlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PraiseService {
    public static final String FAVOUR = "favour";
    public static final String MEDAL = "medal";
    private static final int DEFAULT_PRAISE_QUOTA = 10;

    private static NativePlayer room;
    private static PraiseService service;

    private final NativePlayer player;
    private final Map<String, Map<Long, Counter>> counters = new HashMap<>();
    private final Map<Long, Integer> remain = new HashMap<>();
    private int quota = DEFAULT_PRAISE_QUOTA;
    private boolean praiseEnable = true;
    private boolean medalEnable = true;

    private static class Counter {
        String name;
        int recv;
    }

    private PraiseService(NativePlayer player) {
        this.player = player;
    }

    /** The service of the given room (one room at a time: a new room starts from empty counts). */
    public static synchronized PraiseService of(NativePlayer player) {
        if (room != player || service == null) {
            room = player;
            service = new PraiseService(player);
        }
        return service;
    }

    /** A request sent by the MedalPraise extension of the joined user. */
    public synchronized void onRequest(String request) {
        JsonObject req = new JsonParser().parse(request).getAsJsonObject();
        String cmd = str(req, "cmd");
        long userId = req.has("userId") ? req.get("userId").getAsLong() : 0;
        String userName = str(req, "userName");
        String type = str(req, "praiseType");
        if ("info".equals(cmd)) {
            int asked = req.has("praiseCount") ? req.get("praiseCount").getAsInt() : 0;
            if (asked > 0) {
                quota = asked;
            }
            JsonObject reply = reply("info", FAVOUR, 0);
            reply.add("sender", user(FAVOUR, userId, userName));
            send(reply);
        } else if ("total".equals(cmd)) {
            JsonObject reply = reply("total", type, 0);
            reply.addProperty("total", total(type));
            send(reply);
        } else if ("recvList".equals(cmd)) {
            int count = req.has("count") ? req.get("count").getAsInt() : 0;
            JsonObject reply = reply("recvList", type, 0);
            reply.add("list", list(type, count));
            send(reply);
        } else if ("send".equals(cmd)) {
            long receiverId = req.get("receiverId").getAsLong();
            String receiverName = str(req, "receiverName");
            int left = remainOf(userId);
            if (!praiseEnable || left <= 0) {
                JsonObject reply = reply("info", type, 1);
                reply.add("sender", user(type, userId, userName));
                send(reply);
                return;
            }
            remain.put(userId, left - 1);
            praise(type, userId, userName, receiverId, receiverName, str(req, "extra"));
        }
    }

    /** Teacher side: gives a medal (or another praise type) from one user to another. */
    public synchronized void praise(String type, long senderId, String senderName, long receiverId,
                                    String receiverName, String extra) {
        Counter c = counter(type, receiverId);
        c.name = receiverName;
        c.recv++;
        counter(type, senderId).name = senderName;
        JsonObject notify = reply("notify", type, 0);
        notify.addProperty("batch", false);
        notify.addProperty("time", (int) (System.currentTimeMillis() / 1000));
        notify.add("sender", user(type, senderId, senderName));
        notify.add("receiver", user(type, receiverId, receiverName));
        notify.addProperty("extra", extra == null ? "" : extra);
        send(notify);
    }

    /** Teacher side: turns praise and medals on or off for the room. */
    public synchronized void setEnable(boolean praise, boolean medal) {
        praiseEnable = praise;
        medalEnable = medal;
    }

    private JsonObject reply(String cmd, String type, int result) {
        JsonObject o = new JsonObject();
        o.addProperty("module", "praise");
        o.addProperty("cmd", cmd);
        o.addProperty("praiseType", type);
        o.addProperty("result", result);
        o.addProperty("praiseEnable", praiseEnable);
        o.addProperty("medalEnable", medalEnable);
        return o;
    }

    private JsonObject user(String type, long id, String name) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", id);
        u.addProperty("userName", name);
        u.addProperty("recv", counter(type, id).recv);
        u.addProperty("remain", FAVOUR.equals(type) ? remainOf(id) : 0);
        return u;
    }

    private JsonArray list(String type, int count) {
        List<Map.Entry<Long, Counter>> all = new ArrayList<>();
        for (Map.Entry<Long, Counter> e : counters(type).entrySet()) {
            if (e.getValue().recv > 0) {
                all.add(e);
            }
        }
        Collections.sort(all, new Comparator<Map.Entry<Long, Counter>>() {
            @Override
            public int compare(Map.Entry<Long, Counter> a, Map.Entry<Long, Counter> b) {
                return b.getValue().recv - a.getValue().recv;
            }
        });
        JsonArray arr = new JsonArray();
        for (int i = 0; i < all.size() && (count <= 0 || i < count); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("userId", all.get(i).getKey());
            p.addProperty("userName", all.get(i).getValue().name);
            p.addProperty("total", all.get(i).getValue().recv);
            arr.add(p);
        }
        return arr;
    }

    private int total(String type) {
        int sum = 0;
        for (Counter c : counters(type).values()) {
            sum += c.recv;
        }
        return sum;
    }

    private int remainOf(long userId) {
        Integer left = remain.get(userId);
        return left == null ? quota : left;
    }

    private Map<Long, Counter> counters(String type) {
        Map<Long, Counter> m = counters.get(type);
        if (m == null) {
            m = new HashMap<>();
            counters.put(type, m);
        }
        return m;
    }

    private Counter counter(String type, long id) {
        Map<Long, Counter> m = counters(type);
        Counter c = m.get(id);
        if (c == null) {
            c = new Counter();
            m.put(id, c);
        }
        return c;
    }

    private void send(JsonObject msg) {
        player.medalPraise(msg.toString());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
