// Stand-in for the live SDK's video sink interface (the native engine pushes decoded frames into it).
package com.gensee.media;

/**
 * A view that receives decoded video frames from the player engine.
 */
public interface IVideoIndication {

    /**
     * How a frame is placed in the view.
     */
    enum RenderMode {
        /** fit the whole frame inside the view */
        RM_ADPT_XY,
        /** native size, centred, when it fits */
        RM_CENTER,
        /** stretch to the view */
        RM_FILL_XY,
        /** fill the view and crop the overflow */
        RM_FILL_CENTER_CROP
    }

    void onReceiveFrame(byte[] i420Buffer, int width, int height);

    void onReceiveFrame(VideoData videoData);

    void renderDefault();
}
