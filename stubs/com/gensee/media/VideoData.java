// Stand-in for the live SDK's decoded video frame holder.
package com.gensee.media;

/**
 * One decoded I420 frame: coded size plus the size it should be shown at.
 */
public class VideoData {
    private final byte[] data;
    private final long timestamp;
    private final int width;
    private final int height;
    private final int displayW;
    private final int displayH;

    public VideoData(byte[] data, long timestamp, int width, int height, int displayW, int displayH) {
        this.data = data;
        this.timestamp = timestamp;
        this.width = width;
        this.height = height;
        this.displayW = displayW;
        this.displayH = displayH;
    }

    public byte[] getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDisplayW() {
        return displayW;
    }

    public int getDisplayH() {
        return displayH;
    }
}
