// Stand-in for the danmaku (scrolling comment) library, which is outside code not served here.
// Only the members the app calls; a plain working replacement written from the callers.
package com.gensee.master.flame.danmaku.danmaku.parser.android;

import com.gensee.master.flame.danmaku.danmaku.model.BaseDanmaku;
import com.gensee.master.flame.danmaku.danmaku.model.android.Danmakus;
import com.gensee.master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads {@code <d p="seconds,type,size,color,...">text</d>} elements.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        if (mDataSource == null || !(mDataSource.data() instanceof Document)) {
            return danmakus;
        }
        NodeList nodes = ((Document) mDataSource.data()).getElementsByTagName("d");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            String[] p = element.getAttribute("p").split(",");
            try {
                int type = p.length > 1 ? Integer.parseInt(p[1]) : BaseDanmaku.TYPE_SCROLL_RL;
                BaseDanmaku item = new BaseDanmaku(type == BaseDanmaku.TYPE_FIX_TOP
                        ? BaseDanmaku.TYPE_FIX_TOP : BaseDanmaku.TYPE_SCROLL_RL);
                item.time = (long) (Float.parseFloat(p[0]) * 1000);
                item.textSize = p.length > 2 ? Float.parseFloat(p[2]) : 25f;
                item.textColor = p.length > 3 ? (int) (Long.parseLong(p[3]) | 0xFF000000L) : 0xFFFFFFFF;
                item.text = element.getTextContent();
                danmakus.addItem(item);
            } catch (NumberFormatException e) {
                // skips an item with a broken attribute
            }
        }
        return danmakus;
    }
}
