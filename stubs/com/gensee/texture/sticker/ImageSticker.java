// Stand-in for the capture engine's image sticker (com.gensee.texture.sticker.ImageSticker): a
// logo bitmap drawn over the local video at given margins. Nothing is drawn; it keeps the param.
package com.gensee.texture.sticker;

import android.graphics.Bitmap;

public class ImageSticker {

    public static class ImageStickerParam {
        final Bitmap bitmap;
        final int localMarginTop;
        final int localMarginRight;
        final int desMarginTop;
        final int desMarginRight;

        public ImageStickerParam(Bitmap bitmap, int localMarginTop, int localMarginRight,
                                 int desMarginTop, int desMarginRight) {
            this.bitmap = bitmap;
            this.localMarginTop = localMarginTop;
            this.localMarginRight = localMarginRight;
            this.desMarginTop = desMarginTop;
            this.desMarginRight = desMarginRight;
        }
    }

    private ImageStickerParam param;

    public void setParam(ImageStickerParam param) {
        this.param = param;
    }
}
