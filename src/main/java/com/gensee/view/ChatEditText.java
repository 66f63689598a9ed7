package com.gensee.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gensee.holder.chat.ExpressionResource;

import java.util.List;

/**
 * Chat input. Emoticons are kept in the text as their codes under an image span; getChatText gives
 * the plain text, getRichText the HTML sent as rich text.
 */
public class ChatEditText extends EditText {

    public ChatEditText(Context context) {
        super(context);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inserts an emoticon code at the cursor. type 0 is a built-in emoticon, the only kind.
     */
    public void insertAvatar(String code, int type) {
        Drawable drawable = ExpressionResource.getDrawable(getContext(), code,
                (int) (getTextSize() * 1.2f));
        Editable editable = getText();
        int start = Math.max(getSelectionStart(), 0);
        editable.insert(start, code);
        if (drawable != null) {
            editable.setSpan(new ImageSpan(drawable), start, start + code.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setSelection(start + code.length());
    }

    /**
     * The plain text, emoticons as their codes.
     */
    public CharSequence getChatText() {
        return getText().toString();
    }

    /**
     * The text as HTML with the emoticons as IMG tags; "" when there is nothing but blanks.
     */
    public String getRichText() {
        String text = getText().toString();
        if (text.trim().length() == 0) {
            return "";
        }
        List<String> codes = ExpressionResource.getCodes(getContext());
        StringBuilder rich = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String found = null;
            for (String code : codes) {
                if (text.startsWith(code, i)) {
                    found = code;
                    break;
                }
            }
            if (found != null) {
                rich.append("<IMG src=\"")
                        .append(ExpressionResource.getFileByCode(getContext(), found))
                        .append("\" custom=\"false\">");
                i += found.length();
            } else {
                int next = i + 1;
                rich.append(TextUtils.htmlEncode(text.substring(i, next)));
                i = next;
            }
        }
        return rich.toString();
    }
}
