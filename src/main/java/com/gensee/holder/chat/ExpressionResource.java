package com.gensee.holder.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.gensee.utils.ResManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat emoticons. Each has a text code (what plain chat text carries, e.g. "[微笑]"), a file
 * name (what rich text carries: {@code <IMG src="emotion.weixiao.gif" custom="false">}) and a
 * drawable gs_emotion_&lt;name&gt;.
 */
public class ExpressionResource {

    private static final String[][] EXPRESSIONS = {
            {"[微笑]", "weixiao"}, {"[大笑]", "daxiao"}, {"[鼓掌]", "guzhang"},
            {"[点赞]", "dianzan"}, {"[鲜花]", "xianhua"}, {"[爱心]", "aixin"},
            {"[疑问]", "yiwen"}, {"[惊讶]", "jingya"}, {"[流泪]", "liulei"},
            {"[生气]", "shengqi"}, {"[再见]", "zaijian"}, {"[握手]", "woshou"}};

    private static List<String> codes;
    private static List<String> files;
    private static List<Integer> drawableIds;

    /**
     * Builds the tables once; later calls keep them.
     */
    public static synchronized void initExpressionResource(Context context) {
        if (codes != null) {
            return;
        }
        List<String> c = new ArrayList<String>();
        List<String> f = new ArrayList<String>();
        List<Integer> d = new ArrayList<Integer>();
        for (String[] expression : EXPRESSIONS) {
            c.add(expression[0]);
            f.add("emotion." + expression[1] + ".gif");
            d.add(ResManager.getDrawableId("gs_emotion_" + expression[1]));
        }
        codes = Collections.unmodifiableList(c);
        files = Collections.unmodifiableList(f);
        drawableIds = Collections.unmodifiableList(d);
    }

    public static List<String> getCodes(Context context) {
        initExpressionResource(context);
        return codes;
    }

    /**
     * The file name for a code, or null.
     */
    public static String getFileByCode(Context context, String code) {
        initExpressionResource(context);
        int i = codes.indexOf(code);
        return i < 0 ? null : files.get(i);
    }

    /**
     * The code for a file name, or null.
     */
    public static String getCodeByFile(Context context, String file) {
        initExpressionResource(context);
        int i = files.indexOf(file);
        return i < 0 ? null : codes.get(i);
    }

    /**
     * A new drawable for a code, sized sizePx square; null for an unknown code.
     */
    public static Drawable getDrawable(Context context, String code, int sizePx) {
        initExpressionResource(context);
        int i = codes.indexOf(code);
        if (i < 0) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(drawableIds.get(i)).mutate();
        drawable.setBounds(0, 0, sizePx, sizePx);
        return drawable;
    }
}
