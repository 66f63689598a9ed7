// Stand-in for the native video engine's YUV (I420) GL shader program (com.gensee.texture.GSGLProgram).
// No shader is compiled and nothing is drawn: it records that the program was built and the
// size of the last frame handed to it.
package com.gensee.texture;

import java.nio.ByteBuffer;

public class GSGLProgram {
    private final int position;
    private boolean built;
    private int frameWidth;
    private int frameHeight;

    public GSGLProgram(int position) {
        this.position = position;
    }

    public boolean isProgramBuilt() {
        return built;
    }

    public void buildProgram() {
        built = true;
    }

    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
    }
}
