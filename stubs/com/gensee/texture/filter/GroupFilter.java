// Stand-in for the capture engine's filter chain with stickers (com.gensee.texture.filter.GroupFilter):
// one filter followed by image stickers drawn over its output. Nothing is drawn; it keeps the
// chain and the sizes.
package com.gensee.texture.filter;

import com.gensee.texture.sticker.ImageSticker;

import java.util.ArrayList;
import java.util.List;

public class GroupFilter extends BaseFilter {
    private final BaseFilter first;
    private final List<ImageSticker> stickers = new ArrayList<ImageSticker>();
    private int viewWidth;
    private int viewHeight;

    private GroupFilter(BaseFilter first) {
        this.first = first;
    }

    public static GroupFilter create(BaseFilter first) {
        return new GroupFilter(first);
    }

    public void addSticker(ImageSticker sticker) {
        stickers.add(sticker);
    }

    public void updateStickerSize(int outputWidth, int outputHeight, int viewWidth, int viewHeight) {
        this.width = outputWidth;
        this.height = outputHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    public void init() {
        first.width = width;
        first.height = height;
        first.textureId = textureId;
        first.init();
    }

    @Override
    public void release() {
        first.release();
        stickers.clear();
    }
}
