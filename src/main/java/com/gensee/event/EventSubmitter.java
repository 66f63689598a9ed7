/*
 * Sends one EventTask with an HTTP POST through the inherited doPostRequest, using a JSON content
 * type. The reply callbacks then fill the task's code and result and pass that same task to the
 * listener. A task with no address skips the request and reports -1 at once. The listener may be
 * null.
 */
package com.gensee.event;

import com.gensee.net.AbsHandler;
import com.gensee.net.AbsHttpAction;
import com.gensee.net.StringRes;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts an EventTask's JSON body to its address on a pool thread and reports the task back. A
 * reply carrying a "code" field gives that code, any other 200 reply gives 200.
 */
public class EventSubmitter extends AbsHttpAction {
    private static final String TAG = "EventSubmitter";

    public EventSubmitter() {
        super(null);
    }

    public void submit(final EventTask task, final OnSubmitListener listener) {
        // When StringUtil.isEmpty reports the address empty, the task fails locally with code -1
        // and leaves its result unchanged. The listener is told synchronously on the calling
        // thread.
        if (StringUtil.isEmpty(task.getUrl())) {
            GenseeLog.w(TAG, "submit no address " + task);
            task.setCode(-1);
            if (listener != null) {
                listener.onSubmit(task);
            }
            return;
        }
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        doPostRequest(task.getUrl(), task.getBody(), header, new StringRes() {
            @Override
            public void onRes(String res) {
                // Starts at 200, so a reply that is not JSON or has no "code" still counts as
                // accepted. For example, {"code":500} gives 500.
                int code = 200;
                JSONObject json = AbsHandler.converToJson(res);
                if (json != null && json.has("code")) {
                    code = AbsHandler.getJsonInt(json, "code");
                }
                // The raw reply text is kept as the result whatever the code is.
                task.setResult(res);
                task.setCode(code);
                if (listener != null) {
                    listener.onSubmit(task);
                }
            }

            @Override
            public void onConnectError(int code, String msg) {
                // On a connection error, the reported code and message replace the task's code and
                // result.
                task.setCode(code);
                task.setResult(msg);
                if (listener != null) {
                    listener.onSubmit(task);
                }
            }
        });
    }

    public interface OnSubmitListener {
        void onSubmit(EventTask event);
    }
}
