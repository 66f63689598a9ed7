/*
 * Builds JSON requests tagged module "praise" with a cmd, plus the user id and nickname once init
 * has run, and sends them through the current NativePlayer. init stores the login and immediately
 * asks for "info" with the requested quotas. Any send without a stored login or without a current
 * player is only logged. notify parses each extension message, drops those of another module, and
 * dispatches the rest by cmd to the callback. The "info" answer also sets the enable flags that
 * the two getters return.
 */
package com.gensee.service;

import com.gensee.callback.IMedalPraiseCallback;
import com.gensee.entity.LoginResEntity;
import com.gensee.player.NativePlayer;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.utils.GenseeLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Medal and praise extension. Requests are JSON messages with "module":"praise" sent through the
 * live engine's message channel; the answers arrive as medal-praise messages (onMedalPraise) of
 * the same form and are handed to the callback by their "cmd".
 */
public class MedalPraise implements IMedalPraise {
    private static final String TAG = "MedalPraise";
    private static final String MODULE = "praise";

    private final IMedalPraiseCallback callback;
    private final int medalCount;
    private final int praiseCount;
    private final Gson gson = new Gson();
    private LoginResEntity entity;
    /**
     * Written in notify and read by callers of the getters, hence volatile. Both stay false until
     * an "info" answer arrives.
     */
    private volatile boolean praiseEnable;
    private volatile boolean medalEnable;

    public MedalPraise(IMedalPraiseCallback callback) {
        this(callback, 0, 0);
    }

    /**
     * medalCount and praiseCount are the quotas asked for the local user; 0 leaves the service's own.
     */
    public MedalPraise(IMedalPraiseCallback callback, int medalCount, int praiseCount) {
        this.callback = callback;
        this.medalCount = medalCount;
        this.praiseCount = praiseCount;
    }

    @Override
    public void init(LoginResEntity entity) {
        this.entity = entity;
        JsonObject req = request("info");
        req.addProperty("medalCount", medalCount);
        req.addProperty("praiseCount", praiseCount);
        send(req);
    }

    @Override
    public void notify(String data) {
        Msg msg;
        try {
            // Malformed JSON is dropped silently. Missing keys keep Java defaults: a message
            // without result gives 0, and one without list gives null.
            msg = gson.fromJson(data, Msg.class);
        } catch (Exception e) {
            return;
        }
        // A null callback drops every message, including "info", so the enable flags then stay
        // false.
        if (msg == null || !MODULE.equals(msg.module) || msg.cmd == null || callback == null) {
            return;
        }
        GenseeLog.d(TAG, "notify " + data);
        switch (msg.cmd) {
            case "info":
                // The flags are stored before the callback runs, so a callback that reads
                // isPraiseEnable already sees the new value.
                praiseEnable = msg.praiseEnable;
                medalEnable = msg.medalEnable;
                callback.onPraiseInfo(msg.result, msg.praiseType, msg.sender);
                break;
            case "total":
                callback.onPraiseTotal(msg.result, msg.praiseType, msg.total);
                break;
            case "recvList":
                callback.onPraiseRecvList(msg.result, msg.praiseType,
                        msg.list == null ? new PraiseInfo[0] : msg.list);
                break;
            case "notify":
                callback.onPraiseNotify(msg.praiseType, msg.batch, msg.time, msg.sender, msg.receiver, msg.extra);
                break;
            default:
                // Commands other than the four above are ignored.
                break;
        }
    }

    @Override
    public void sendPraise(String praiseType, long receiverId, String receiverName, String comment) {
        JsonObject req = request("send");
        req.addProperty("praiseType", praiseType);
        req.addProperty("receiverId", receiverId);
        req.addProperty("receiverName", receiverName);
        // The comment travels under "extra", the same key notify hands to onPraiseNotify.
        req.addProperty("extra", comment);
        send(req);
    }

    @Override
    public void getPraiseTotal(String praiseType) {
        JsonObject req = request("total");
        req.addProperty("praiseType", praiseType);
        send(req);
    }

    @Override
    public void getPraiseRecvList(String praiseType, int count) {
        JsonObject req = request("recvList");
        req.addProperty("praiseType", praiseType);
        req.addProperty("count", count);
        send(req);
    }

    @Override
    public boolean isPraiseEnable() {
        return praiseEnable;
    }

    @Override
    public boolean isMedalEnable() {
        return medalEnable;
    }

    private JsonObject request(String cmd) {
        JsonObject req = new JsonObject();
        req.addProperty("module", MODULE);
        req.addProperty("cmd", cmd);
        // Before init the request has no user fields; send drops it in that case anyway.
        if (entity != null) {
            req.addProperty("userId", entity.getUserId());
            req.addProperty("userName", entity.getNickName());
        }
        return req;
    }

    private void send(JsonObject req) {
        // The player is looked up on each send rather than kept in a field.
        NativePlayer player = NativePlayer.current();
        if (entity == null || player == null) {
            GenseeLog.w(TAG, "send not in a room: " + req);
            return;
        }
        player.sendMedalPraise(req.toString());
    }

    /**
     * Gson maps JSON keys to these fields by name, so any key not listed here is ignored.
     */
    private static class Msg {
        String module;
        String cmd;
        String praiseType;
        int result;
        int total;
        boolean batch;
        int time;
        boolean praiseEnable;
        boolean medalEnable;
        PraiseUserInfo sender;
        PraiseUserInfo receiver;
        PraiseInfo[] list;
        String extra;
    }
}
