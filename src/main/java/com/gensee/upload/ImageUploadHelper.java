/*
 * Uploads an image file asynchronously through FileUploader and turns the server's JSON reply into
 * the result the caller's listener receives. uploadImage chooses between two request shapes: the
 * image-key shape sends a random UUID as imageKey, and the other sends the stored site id plus,
 * when dimensions are known, a thumbnail spec built by getSpecs. The wrapping listener checks each
 * reply with isUploadOK before forwarding it. In image-key mode a successful reply is rewritten
 * into a download address taken from the reply's data field. parse splits a reply into an
 * UploadResultBean.
 */
package com.gensee.upload;

import com.gensee.common.RTSharedPref;
import com.gensee.net.AbsHandler;
import com.gensee.net.ServerAddress;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.upload.FileUploader;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadHelper {

    private static final String UPLOAD_API = "/info/upload/deal";
    private static final String DOWNLOAD_IMAGE_KEY_PREFIX = "/info/download/doc";
    private static final  String UPLOAD_IMAGEKEY_API = "/info/upload/doc";
    private static final String PIC_SVR = "http://192.168.1.30:8090/media-storage-service";

    private static final String UPLOAD_URL = PIC_SVR + UPLOAD_API;
    private static final String UPLOAD_URL_IMAGE_KEY = PIC_SVR + UPLOAD_IMAGEKEY_API;
    private static final String IMAGE_KEY_PREFIX = PIC_SVR + DOWNLOAD_IMAGE_KEY_PREFIX;
    private static final String TAG = "ImageUploadHelper";

    /**
     * Success means the reply parses as JSON and its "code" field is 0; a reply that does not
     * parse counts as failure.
     */
    public static boolean isUploadOK(String result) {
        JSONObject jsonObject = AbsHandler.converToJson(result);
        if (null != jsonObject) {
            int code = AbsHandler.getJsonInt(jsonObject, "code");
            return 0 == code;
        }
        return false;
    }

    /**
     * Returns null when the reply is not JSON; otherwise data keeps the raw "data" string even
     * when it is not an array. With a one-element array only thumbUrl is set, because index 0
     * takes the first branch before the last-index test.
     */
    public static UploadResultBean parse(String result) {
        UploadResultBean uploadResultBean = null;
        JSONObject jsonObject = AbsHandler.converToJson(result);
        if (null != jsonObject) {
            int code = AbsHandler.getJsonInt(jsonObject, "code");
            String message = AbsHandler.getJsonString(jsonObject, "message");
            String data = AbsHandler.getJsonString(jsonObject, "data");
            uploadResultBean = new UploadResultBean(code, message);
            uploadResultBean.data = data;
            JSONArray jsonArray = AbsHandler.getJsonArray(data);
            if (null != jsonArray) {
                // first entry is the thumbnail, last entry the original image
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        String url = jsonArray.getString(i);
                        if (0 == i) {
                            uploadResultBean.thumbUrl = url;
                        } else if (i == jsonArray.length() - 1) {
                            uploadResultBean.originalUrl = url;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return uploadResultBean;
    }

    /**
     * The image-key path ignores dimensions, so zeros are passed and no specs parameter is added.
     */
    public void uploadImageByImageKey(File file, FileUploader.OnUploadListener listener) {
        this.uploadImage(true, file, 0, 0, listener);
    }

    /**
     *
     * @param useImageKey upload with a generated imageKey instead of the site id
     * @param file
     * @param width  original image width, used for the specs parameter
     * @param height  original image height, used for the specs parameter
     * @param listener
     */

    public void uploadImage(boolean useImageKey, File file, int width, int height, final FileUploader.OnUploadListener listener) {

        // A stored site id of 0 means none is known and is sent as an empty siteId. The server
        // base comes from preferences, falling back to ServerAddress.of(PIC_SVR).
        int site_id = RTSharedPref.getIns().getInt("site.id", 0);
        final String pic_svr = RTSharedPref.getIns().getString("pic.server.address", ServerAddress.of(PIC_SVR));
        GenseeLog.i(TAG, "start uploadImage image path=" + file.getAbsolutePath() + ",siteId=" + site_id);

        FileUploader mUploader = new FileUploader().addImageFile("file", file);
        // The UUID is only sent in image-key mode.
        String uuid = UUID.randomUUID().toString();
        if (useImageKey) {
            mUploader.addParam("imageKey", uuid);
        } else {
            mUploader.addParam("siteId", site_id == 0 ? "" : String.valueOf(site_id));
            if (width > 0 && height > 0) {
                mUploader.addParam("specs", getSpecs(width, height));
            }
        }


        final boolean finalUseImageKey = useImageKey;
        mUploader.setUploadListener(new FileUploader.OnUploadListener() {
            @Override
            public void onProgress(long total, long progress) {
                if (null != listener) {
                    listener.onProgress(total, progress);
                }
            }

            @Override
            public void onUpload(String result) {
                GenseeLog.i(TAG, "uploadImage onUpload result=" + result);
                // Each reply ends in exactly one of onUpload or onFail. In image-key mode the
                // caller gets the configured server, the download prefix, "?imageKey=" and the
                // reply's data value, not the JSON. With a null listener the reply is only logged.
                if (isUploadOK(result)) {
                    if (null != listener) {
                        if (finalUseImageKey) {
                            UploadResultBean uploadResultBean = ImageUploadHelper.parse(result);
                            result = pic_svr + DOWNLOAD_IMAGE_KEY_PREFIX + "?imageKey=" + uploadResultBean.data;
                        }
                        listener.onUpload(result);
                    }
                } else {
                    if (null != listener) {
                        listener.onFail();
                    }
                }

            }

            @Override
            public void onFail() {
                GenseeLog.w(TAG, "uploadImage onFail!!");
                if (null != listener) {
                    listener.onFail();
                }
            }
        });

        // The endpoint follows the same flag as the parameters: the image-key API with imageKey,
        // the deal API with siteId and specs. The call returns at once and the listener fires
        // later.
        mUploader.asynUpload(pic_svr + (finalUseImageKey ? UPLOAD_IMAGEKEY_API : UPLOAD_API));

    }

    /**
     * Builds "w,h,100,0" with the longer side capped at 120 and the aspect ratio kept, truncating
     * by int cast. For 480x240 the scale is 4, giving "120,60,100,0"; for 100x50 the scale is
     * below 1, giving "100,50,100,0".
     */
    private String getSpecs(int w, int h) {

        GenseeLog.i(TAG, "getSpecs start, original w =" + w + ",h=" + h);
        float scale = 0;
        scale =  Math.max(w, h) / 120f;

        StringBuilder sb = new StringBuilder();
        // scale down so the longer side is at most 120
        if (scale > 1f) {
            w = (int) (w / scale);
            h = (int) (h / scale);
        }
        sb.append(w).append(",").append(h).append(",").append("100").append(",").append("0");
        String specs = sb.toString();
        GenseeLog.i(TAG, "getSpecs end, specs=" + specs);

        return specs;
    }
}
