/*
 * Links the player's extension channel to an EventListener. notify parses each message with Gson
 * into the private Msg shape, drops messages from other modules, and forwards the vote or
 * understand payload according to cmd. The answer methods build a JSON body from the login stored
 * by init plus the answer fields. They then send it through the shared EventSubmitter to the
 * address from getServer. If init has not run before an answer, the body lacks the user fields and
 * the task fails with no address.
 */
package com.gensee.eventbu;

import com.gensee.entity.LoginResEntity;
import com.gensee.event.EventSubmitter;
import com.gensee.event.EventTask;
import com.gensee.service.IBaseExtension;
import com.gensee.understands.UnderStandEvent;
import com.gensee.utils.GenseeLog;
import com.gensee.vote.Vote;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Event extension of the player. The teacher's events arrive as JSON messages with
 * "module":"eventbu" through the player's extension channel ({"cmd":"votePublish"|"voteAnswer"|
 * "voteDeadline","vote":{...}} or {"cmd":"understand","understand":{...}}). Answers are posted as
 * JSON to the behaviour upload address of the login (read when the answer is sent).
 */
public class EventbuSDK implements IBaseExtension {
    private static final String TAG = "EventbuSDK";
    private static final String MODULE = "eventbu";
    private static final String VOTE_ANSWER_API = "/vote/answer";
    private static final String UNDERSTAND_ANSWER_API = "/understand/answer";

    private final Gson gson = new Gson();
    private final EventSubmitter submitter = new EventSubmitter();
    /**
     * Read on each notify call; messages that arrive while it is null are dropped, not queued.
     */
    private EventListener listener;
    /**
     * Set by init and read at send time by request and getServer, so a later init changes both
     * where answers go and which user they name.
     */
    private LoginResEntity entity;

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void init(LoginResEntity entity) {
        this.entity = entity;
    }

    @Override
    public void notify(String data) {
        Msg msg;
        try {
            // Malformed JSON or a type mismatch makes Gson throw, and the message is then ignored
            // without logging.
            msg = gson.fromJson(data, Msg.class);
        } catch (Exception e) {
            return;
        }
        if (msg == null || !MODULE.equals(msg.module) || msg.cmd == null) {
            return;
        }
        GenseeLog.d(TAG, "notify " + data);
        if (listener == null) {
            GenseeLog.w(TAG, "notify no listener");
            return;
        }
        // Unknown cmds are ignored, and so is a cmd whose payload field is missing. For example,
        // {"module":"eventbu","cmd":"voteAnswer"} with no "vote" calls nothing.
        switch (msg.cmd) {
            case "votePublish":
                if (msg.vote != null) {
                    listener.onVotePublish(msg.vote);
                }
                break;
            case "voteAnswer":
                if (msg.vote != null) {
                    listener.onVoteAnswer(msg.vote);
                }
                break;
            case "voteDeadline":
                if (msg.vote != null) {
                    listener.onVoteDeadline(msg.vote);
                }
                break;
            case "understand":
                if (msg.understand != null) {
                    listener.onUnderstands(msg.understand);
                }
                break;
            default:
                break;
        }
    }

    public void answerVote(Vote vote, EventSubmitter.OnSubmitListener onSubmitListener) {
        // The body takes the shape {"webcastId","userId","userName","voteId","vote":{...}}, with
        // the whole vote serialized by Gson.
        JsonObject body = request();
        body.addProperty("voteId", vote.getId());
        body.add("vote", gson.toJsonTree(vote));
        submitter.submit(new EventTask(getServer(VOTE_ANSWER_API), body.toString()), onSubmitListener);
    }

    public void answerUnderstand(String understandId, int confirm, EventSubmitter.OnSubmitListener onSubmitListener) {
        JsonObject body = request();
        body.addProperty("understandId", understandId);
        // confirm is sent exactly as given, with no range check.
        body.addProperty("confirm", confirm);
        submitter.submit(new EventTask(getServer(UNDERSTAND_ANSWER_API), body.toString()), onSubmitListener);
    }

    private JsonObject request() {
        // Without a login, the body carries only the answer fields added by the caller.
        JsonObject req = new JsonObject();
        if (entity != null) {
            req.addProperty("webcastId", entity.getWebcastId());
            req.addProperty("userId", entity.getUserId());
            req.addProperty("userName", entity.getNickName());
        }
        return req;
    }

    /**
     * Null (the task then fails at once) when no login or no behaviour upload address is known.
     */
    private String getServer(String api) {
        if (entity == null || entity.getBhvUploadUrl() == null || entity.getBhvUploadUrl().length() == 0) {
            GenseeLog.w(TAG, "no behaviour upload address");
            return null;
        }
        // The api path is appended to the base as is, with no separator added.
        return entity.getBhvUploadUrl() + api;
    }

    /**
     * Gson target for incoming messages. Its field names match the JSON keys, and any absent key
     * stays null.
     */
    private static class Msg {
        String module;
        String cmd;
        Vote vote;
        UnderStandEvent understand;
    }
}
