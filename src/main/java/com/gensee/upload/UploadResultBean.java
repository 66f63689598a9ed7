/*
 * Holds one parsed upload reply: its status code and message, the raw data string and, when data
 * is a JSON array, the thumbnail and original image addresses that ImageUploadHelper.parse fills
 * in.
 */
package com.gensee.upload;

public class UploadResultBean {
    public int code;
    public String message;
    public String data;
    public String thumbUrl;
    public String originalUrl;

    public UploadResultBean(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Uses the same success rule as ImageUploadHelper.isUploadOK: code 0.
     */
    public boolean isOK() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "UploadResultBean{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", originalUrl='" + originalUrl + '\'' +
                '}';
    }
}
