// Stand-in for the danmaku (scrolling comment) library, which is outside code not served here.
// Only the members the app calls; a plain working replacement written from the callers.
package com.gensee.master.flame.danmaku.danmaku.loader.android;

import com.gensee.master.flame.danmaku.danmaku.loader.ILoader;
import com.gensee.master.flame.danmaku.danmaku.loader.IllegalDataException;
import com.gensee.master.flame.danmaku.danmaku.parser.IDataSource;

import org.w3c.dom.Document;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loaders by data format; "bili" is an XML document of d elements.
 */
public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    public static ILoader create(String tag) {
        if (!TAG_BILI.equalsIgnoreCase(tag)) {
            return null;
        }
        return new ILoader() {
            private Document document;

            @Override
            public void load(InputStream stream) throws IllegalDataException {
                try {
                    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
                } catch (Exception e) {
                    throw new IllegalDataException(e);
                }
            }

            @Override
            public IDataSource<?> getDataSource() {
                return new IDataSource<Document>() {
                    @Override
                    public Document data() {
                        return document;
                    }
                };
            }
        };
    }
}
