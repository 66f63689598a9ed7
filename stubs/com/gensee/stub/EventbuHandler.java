// Stand-in for the room's event service (server side of the event extension EventbuSDK): the teacher
// publishes subjective (photo) votes and "understand?" prompts, which reach the students as
// extension messages through the engine; the students' answers come back over HTTP to
// <behaviour upload address>/vote/answer and /understand/answer. Registered in LocalServer under
// "/api/v1/"; the votes, prompts and answers are kept in memory.
package com.gensee.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventbuHandler implements HttpHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String VOTE_ANSWER = "/vote/answer";
    private static final String UNDERSTAND_ANSWER = "/understand/answer";

    /** vote id -> time (ms) after which answers are refused */
    private static final Map<String, Long> votes = new HashMap<String, Long>();
    /** prompt id -> time (ms) after which answers are refused */
    private static final Map<String, Long> prompts = new HashMap<String, Long>();
    private static final Map<String, List<JsonObject>> answers = new HashMap<String, List<JsonObject>>();

    // ------------------------------------------------------------------ the teacher

    /**
     * Opens a subjective vote for the given seconds; returns the extension message that announces
     * it (a run hands it to NativePlayer.commonBroadMessage).
     */
    public static synchronized String publishVote(String voteId, String subject, int seconds) {
        votes.put(voteId, System.currentTimeMillis() + seconds * 1000L);
        return voteMessage("votePublish", voteId, subject, seconds);
    }

    /**
     * Closes the vote; returns the message that tells the students.
     */
    public static synchronized String voteDeadline(String voteId) {
        votes.put(voteId, 0L);
        return voteMessage("voteDeadline", voteId, null, 0);
    }

    /**
     * Asks "understood?" for the given seconds; returns the message that announces it.
     */
    public static synchronized String askUnderstand(String understandId, int seconds) {
        prompts.put(understandId, System.currentTimeMillis() + seconds * 1000L);
        JsonObject understand = new JsonObject();
        understand.addProperty("understandId", understandId);
        understand.addProperty("confirm", seconds);
        JsonObject msg = message("understand");
        msg.add("understand", understand);
        return msg.toString();
    }

    /**
     * The answers received for a vote or prompt id, oldest first.
     */
    public static synchronized List<JsonObject> getAnswers(String id) {
        List<JsonObject> list = answers.get(id);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
    }

    private static String voteMessage(String cmd, String voteId, String subject, int seconds) {
        JsonObject vote = new JsonObject();
        vote.addProperty("id", voteId);
        if (subject != null) {
            vote.addProperty("subject", subject);
        }
        vote.addProperty("timelimit", seconds);
        JsonObject msg = message(cmd);
        msg.add("vote", vote);
        return msg.toString();
    }

    private static JsonObject message(String cmd) {
        JsonObject msg = new JsonObject();
        msg.addProperty("module", "eventbu");
        msg.addProperty("cmd", cmd);
        return msg;
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = null;
        try {
            JsonElement json = new JsonParser().parse(new String(readAll(exchange.getRequestBody()), UTF8));
            if (json != null && json.isJsonObject()) {
                body = json.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            body = null;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || body == null) {
            send(exchange, 400, result(400, "bad request"));
        } else if (path.endsWith(VOTE_ANSWER)) {
            send(exchange, 200, answer(votes, string(body, "voteId"), body));
        } else if (path.endsWith(UNDERSTAND_ANSWER)) {
            int confirm = body.has("confirm") ? body.get("confirm").getAsInt() : -1;
            send(exchange, 200, confirm == 0 || confirm == 1
                    ? answer(prompts, string(body, "understandId"), body)
                    : result(400, "confirm must be 0 or 1"));
        } else {
            send(exchange, 404, result(404, "not found"));
        }
    }

    /** 404 for an unknown id, 410 once its time is over, else the answer is kept: 200. */
    private static synchronized JsonObject answer(Map<String, Long> open, String id, JsonObject body) {
        Long until = id == null ? null : open.get(id);
        if (until == null) {
            return result(404, "unknown id " + id);
        }
        if (System.currentTimeMillis() > until) {
            return result(410, "closed " + id);
        }
        List<JsonObject> list = answers.get(id);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            answers.put(id, list);
        }
        list.add(body);
        return result(200, "success");
    }

    private static String string(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : null;
    }

    private static JsonObject result(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
