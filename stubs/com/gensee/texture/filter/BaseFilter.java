// Stand-in for the capture engine's base GL filter (com.gensee.texture.filter.BaseFilter).
// No shader or frame buffer is made: the ids stay 0, sizes are only kept.
package com.gensee.texture.filter;

public class BaseFilter {
    public int width;
    public int height;
    public int[] textureId;
    public int[] frameBuffer = new int[1];
    public int[] frameBufferTexture = new int[1];

    public void init() {
    }

    public void release() {
    }

    public void draw(float[] transformMatrix) {
    }

    public void updateFrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
