package com.gensee.extention;

import com.gensee.entity.LoginResEntity;
import com.gensee.service.IBaseExtension;
import com.gensee.utils.GenseeLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key/value data the teacher sets on the room (e.g. "screenlock" = "1"). It takes the extension
 * messages of module "roomData", {"module":"roomData","key":...,"value":...}, and hands each pair
 * to the callback.
 */
public class RoomDataEvent implements IBaseExtension {
    private static final String TAG = "RoomDataEvent";
    public static final String MODULE = "roomData";

    public interface Callback {
        void onRoomData(String key, String value);
    }

    private final Callback callback;

    public RoomDataEvent(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void init(LoginResEntity entity) {
    }

    @Override
    public void notify(String data) {
        if (data == null || callback == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            if (!MODULE.equals(json.optString("module"))) {
                return;
            }
            String key = json.optString("key", null);
            if (key != null) {
                // a missing value is passed as null
                callback.onRoomData(key, json.isNull("value") ? null : json.optString("value"));
            }
        } catch (JSONException e) {
            GenseeLog.d(TAG, "notify not room data: " + data);
        }
    }
}
