/*
 * Builds emoticon spans for chat text. getBrowMap makes the code-to-drawable map in
 * ExpressionResource.getCodes order, with each picture scaled to 20 dp. convetRichToExpression
 * parses HTML with an image getter that resolves IMG sources to emoticon drawables, then scans the
 * resulting plain text for emoticon codes and lays ImageSpans over them. Every drawable placed is
 * also appended to the caller's Vector when one is given.
 */
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.gensee.holder.chat.ExpressionResource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Turns chat text into spans: emoticon IMG tags of rich text and emoticon codes of plain text
 * become their pictures.
 */
public class SpanResource {

    private static final int EMOTION_SIZE_DP = 20;

    /**
     * Emoticon code to picture, in panel order.
     */
    public static Map<String, Drawable> getBrowMap(Context context) {
        // LinkedHashMap keeps insertion order, which the emoticon pages rely on to slice by index.
        // A repeated code keeps its first position but ends up with the later drawable.
        Map<String, Drawable> map = new LinkedHashMap<String, Drawable>();
        int size = emotionSize(context);
        for (String code : ExpressionResource.getCodes(context)) {
            map.put(code, ExpressionResource.getDrawable(context, code, size));
        }
        return map;
    }

    static int emotionSize(Context context) {
        // 20 dp at density 3.0 gives 60 px.
        return (int) (EMOTION_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Rich (HTML) chat text to a Spanned; every picture used is added to drawables.
     */
    public static Spanned convetRichToExpression(final Context context, String content,
                                                 final Vector<Drawable> drawables) {
        final int size = emotionSize(context);
        Spanned html = Html.fromHtml(content, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                String code = ExpressionResource.getCodeByFile(context, source);
                Drawable drawable = code == null ? null : ExpressionResource.getDrawable(context, code, size);
                // An unknown source becomes an empty, zero-sized drawable, so the IMG tag takes no
                // room; it is not added to drawables.
                if (drawable == null) {
                    drawable = new ColorDrawable(0);
                    drawable.setBounds(0, 0, 0, 0);
                } else if (drawables != null) {
                    drawables.add(drawable);
                }
                return drawable;
            }
        }, null);
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        // text is taken once, so the indexes found in it stay valid for builder, whose characters
        // setSpan does not change.
        String text = builder.toString();
        List<String> codes = ExpressionResource.getCodes(context);
        // Searching resumes after the end of each match, so a code that occurs twice gets two
        // spans. Matches of different codes over the same characters each get their own span.
        for (String code : codes) {
            int index = text.indexOf(code);
            while (index >= 0) {
                Drawable drawable = ExpressionResource.getDrawable(context, code, size);
                if (drawables != null) {
                    drawables.add(drawable);
                }
                builder.setSpan(new ImageSpan(drawable), index, index + code.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = text.indexOf(code, index + code.length());
            }
        }
        return builder;
    }
}
