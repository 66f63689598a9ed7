/*
 * Decodes a whole GIF stream up front. read wraps the stream, and readContents parses the header
 * and global color table, then dispatches on each block introducer. readGraphicControl stores
 * per-frame settings that the next readFrame uses. readFrame decodes one image with decodePixels,
 * composes it onto the shared full-canvas array image according to the previous frame's disposal,
 * and snapshots the canvas into a Bitmap. Frames and their delays build up in two parallel lists
 * that getImage and nextBitmap walk through the shared cursor current; each read discards earlier
 * frames.
 */
package com.gensee.chat.gif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF (87a/89a) decoder: read() decodes every frame of the stream into a full-size bitmap;
 * getImage() gives the first frame, nextBitmap() the following ones in turn.
 */
public class GifHelper {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;

    private static final int MAX_STACK = 4096;

    private InputStream in;
    private int width;
    private int height;
    private int[] globalTable;
    private int bgIndex;
    /**
     * image is the composed canvas of width*height ARGB values and carries over from one frame to
     * the next. previous holds a copy taken before a frame with disposal 3 draws.
     */
    private int[] image;
    private int[] previous;

    /**
     * delay, dispose, transparency and transIndex come from the last graphic control extension and
     * apply to the next frame only. readFrame resets delay, dispose and transparency after using
     * them.
     */
    private int delay;
    private int dispose;
    private int lastDispose;
    private boolean transparency;
    private int transIndex;
    /**
     * Area and background color of the frame drawn last, used to apply its disposal when the next
     * frame is drawn.
     */
    private int lastX, lastY, lastW, lastH;
    private int lastBg;

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();
    /**
     * Index of the frame handed out last.
     */
    private int current;

    public int read(InputStream is) {
        frames.clear();
        delays.clear();
        current = 0;
        if (is == null) {
            return STATUS_FORMAT_ERROR;
        }
        in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
        try {
            // Truncation detected by readByte, any other IOException, or a RuntimeException such
            // as an index out of range on malformed data all end decoding with
            // STATUS_FORMAT_ERROR. Frames decoded before the failure stay in the list.
            readContents();
        } catch (IOException e) {
            return STATUS_FORMAT_ERROR;
        } catch (RuntimeException e) {
            return STATUS_FORMAT_ERROR;
        } finally {
            try {
                // The caller's stream is closed whatever the outcome.
                is.close();
            } catch (IOException ignored) {
            }
        }
        // A stream that parses but holds no image block is also reported as an error.
        return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Display time of frame n in milliseconds.
     */
    public int getDelay(int n) {
        // Returns -1 for an index outside the decoded frames.
        return n >= 0 && n < delays.size() ? delays.get(n) : -1;
    }

    /**
     * The first frame.
     */
    public Bitmap getImage() {
        current = 0;
        return frames.isEmpty() ? null : frames.get(0);
    }

    /**
     * The frame after the last one handed out, starting again after the last.
     */
    public Bitmap nextBitmap() {
        if (frames.isEmpty()) {
            return null;
        }
        // With 3 frames and current at 0, successive calls return frames 1, 2, 0, 1 and so on;
        // getImage resets current to 0.
        current = (current + 1) % frames.size();
        return frames.get(current);
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("gif truncated");
        }
        return b;
    }

    private int readShort() throws IOException {
        // Little-endian: the bytes 0x40 0x01 give 0x0140, which is 320.
        return readByte() | (readByte() << 8);
    }

    /**
     * A data sub-block is one length byte (0 to 255) followed by that many bytes, and length 0 is
     * the terminator. The loop repeats because read may return fewer bytes than asked for.
     */
    private byte[] readBlock() throws IOException {
        int size = readByte();
        byte[] block = new byte[size];
        int n = 0;
        while (n < size) {
            int count = in.read(block, n, size - n);
            if (count < 0) {
                throw new IOException("gif truncated");
            }
            n += count;
        }
        return block;
    }

    private void skipBlocks() throws IOException {
        while (readBlock().length > 0) {
            // data sub-blocks up to the terminator
        }
    }

    private int[] readColorTable(int count) throws IOException {
        // The table always has 256 entries, so any byte index taken from pixel data is in range.
        // Entries beyond count stay 0, which readFrame treats as not drawn; real entries carry
        // alpha 0xff and are never 0.
        int[] table = new int[256];
        for (int i = 0; i < count; i++) {
            int r = readByte();
            int g = readByte();
            int b = readByte();
            table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private void readContents() throws IOException {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) readByte());
        }
        if (!id.toString().startsWith("GIF")) {
            throw new IOException("not a gif");
        }
        width = readShort();
        height = readShort();
        int packed = readByte();
        bgIndex = readByte();
        readByte(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            // The low three bits give the table size as 2 << n, which is 2 to the power n+1: n = 7
            // gives 256 entries and n = 0 gives 2.
            globalTable = readColorTable(2 << (packed & 7));
        }
        image = new int[width * height];
        boolean done = false;
        while (!done) {
            // Block introducers: 0x2C is an image descriptor, 0x21 an extension (0xF9 marks
            // graphic control, and other extensions are skipped sub-block by sub-block), and 0x3B
            // the trailer.
            int code = readByte();
            switch (code) {
                case 0x2C:
                    readFrame();
                    break;
                case 0x21:
                    if (readByte() == 0xF9) {
                        readGraphicControl();
                    } else {
                        skipBlocks();
                    }
                    break;
                case 0x3B:
                    done = true;
                    break;
                default:
                    // padding bytes between blocks
                    break;
            }
        }
    }

    private void readGraphicControl() throws IOException {
        readByte(); // block size
        int packed = readByte();
        // Bits 2 to 4 of packed hold the disposal method. The delay is stored in hundredths of a
        // second, so a value of 5 becomes 50 ms.
        dispose = (packed & 0x1c) >> 2;
        transparency = (packed & 1) != 0;
        delay = readShort() * 10;
        transIndex = readByte();
        readByte(); // terminator
    }

    private void readFrame() throws IOException {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean interlace = (packed & 0x40) != 0;
        // A local color table, when flagged, replaces the global one for this frame only.
        int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
        if (table == null) {
            throw new IOException("gif without colors");
        }
        int saved = 0;
        // The transparent entry is set to 0 for the duration of this frame so its pixels are
        // skipped when drawing. saved restores it afterwards because the table may be the shared
        // global one.
        if (transparency) {
            saved = table[transIndex];
            table[transIndex] = 0;
        }
        byte[] pixels = decodePixels(iw * ih);

        // what the previous frame asked to be done with its area
        if (lastDispose == 2) {
            // Disposal 2 clears the last frame's area, clipped to the canvas, to 0 if this frame
            // has transparency and to the global background color otherwise. Disposal 3 restores
            // the canvas copied before the last frame drew.
            int fill = transparency ? 0 : lastBg;
            for (int y = lastY; y < Math.min(height, lastY + lastH); y++) {
                for (int x = lastX; x < Math.min(width, lastX + lastW); x++) {
                    image[y * width + x] = fill;
                }
            }
        } else if (lastDispose == 3 && previous != null) {
            System.arraycopy(previous, 0, image, 0, image.length);
        }
        // The copy is taken before this frame draws, so the next frame can restore the canvas as
        // it was.
        if (dispose == 3) {
            previous = image.clone();
        }

        // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, then every 2nd from 1. For ih 10, i runs 0 to 9 and the rows come out as 0, 8,
        // 4, 2, 6, 1, 3, 5, 7, 9.
        int pass = 1;
        int inc = 8;
        int line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlace) {
                if (line >= ih) {
                    pass++;
                    if (pass == 2) {
                        line = 4;
                    } else if (pass == 3) {
                        line = 2;
                        inc = 4;
                    } else if (pass == 4) {
                        line = 1;
                        inc = 2;
                    }
                }
                row = line;
                line += inc;
            }
            // Rows and columns beyond the canvas are clipped, while the pixel index still uses i
            // and x, so the source data stays aligned.
            int y = iy + row;
            if (y >= height) {
                continue;
            }
            for (int x = 0; x < iw; x++) {
                int dx = ix + x;
                if (dx >= width) {
                    break;
                }
                int color = table[pixels[i * iw + x] & 0xff];
                // Color 0 marks transparent or unused entries, and those pixels keep the canvas
                // value underneath.
                if (color != 0) {
                    image[y * width + dx] = color;
                }
            }
        }
        if (transparency) {
            table[transIndex] = saved;
        }
        // Each frame is a full-canvas snapshot at 4 bytes per pixel in ARGB_8888, so memory grows
        // by width*height*4 bytes per frame.
        frames.add(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888));
        delays.add(delay);

        lastDispose = dispose;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        // The background comes from the global table only; it is 0 when there is none.
        lastBg = globalTable == null ? 0 : globalTable[bgIndex];
        transparency = false;
        delay = 0;
        dispose = 0;
    }

    /**
     * LZW decoding of the image data into count color indexes.
     */
    private byte[] decodePixels(int count) throws IOException {
        // prefix and suffix hold the LZW dictionary of up to 4096 codes. stack collects a code's
        // string from last character to first and is emptied one index at a time into pixels.
        byte[] pixels = new byte[count];
        short[] prefix = new short[MAX_STACK];
        byte[] suffix = new byte[MAX_STACK];
        byte[] stack = new byte[MAX_STACK + 1];

        int dataSize = readByte();
        // For dataSize 8: clear is 256, end is 257, the first free code is 258, and codes start 9
        // bits wide.
        int clear = 1 << dataSize;
        int end = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        int datum = 0;
        int bits = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        byte[] block = new byte[0];
        int bi = 0;
        boolean terminated = false;
        // Each pass of the outer loop pops one index from stack into pixels. While stack is empty,
        // bits are added one byte at a time until a whole code is available, and then that code is
        // expanded.
        while (pi < count) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (bi >= block.length) {
                        block = readBlock();
                        bi = 0;
                        if (block.length == 0) {
                            terminated = true;
                            break;
                        }
                    }
                    datum += (block[bi++] & 0xff) << bits;
                    bits += 8;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free one, or the end code, stops decoding; any remaining
                // pixels stay 0, which is index 0.
                if (code > available || code == end) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is emitted as it is and becomes the previous code,
                // without adding a dictionary entry.
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // The code is the one about to be defined, so its string is the previous code's
                // string followed by that string's first character.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                // Once the dictionary is full, decoding stops and the remaining pixels stay 0.
                if (available >= MAX_STACK) {
                    break;
                }
                stack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // The code width grows when available reaches the next power of two. At 512 with
                // 9-bit codes, the mask 511 becomes 511 + 512 = 1023 and codes become 10 bits
                // wide, up to 12 bits.
                if ((available & codeMask) == 0 && available < MAX_STACK) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = stack[top];
        }
        // the rest of the image data
        if (!terminated) {
            skipBlocks();
        }
        return pixels;
    }
}
