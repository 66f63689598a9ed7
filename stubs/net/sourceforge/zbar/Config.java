// Stand-in for the ZBar bar code reader's Config (native library can't be had; decoding is handed to
// zxing in ImageScanner).
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
