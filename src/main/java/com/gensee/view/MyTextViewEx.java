/*
 * A TextView for chat messages that turns rich text into emoticon images through SpanResource,
 * animates GIF drawables by redrawing on each frame update, and can make URLs in the text
 * clickable in a given colour. setChatContent chooses between plain text and rich rendering. Both
 * rich paths fill the drawables vector and start reading GIF frames, and onWindowVisibilityChanged
 * unregisters those listeners and drops the vector when the window becomes GONE. onTouchEvent
 * times touches to report a tap or long press to the view's own listener. ClickableMovementMethod
 * handles taps on link spans separately.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gensee.chat.gif.GifDrawalbe;
import com.gensee.chat.gif.SpanResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTextViewEx extends TextView implements GifDrawalbe.UpdateUIListen {

    /**
     * setChatText strips these wrapper tags. Every start tag is 6 characters and every end tag is
     * 7, which matches the substring bounds.
     */
    private static final String SPAN_UPER_START = "<SPAN>";
    private static final String SPAN_UPER_END = "</SPAN>";
    private static final String SPAN_LOWER_START = "<span>";
    private static final String SPAN_LOWER_END = "</span>";
    /**
     * SpanResource fills this with the drawables for the current text. destroy sets it to null,
     * and the next rich-text call creates it again.
     */
    private Vector<Drawable> drawables = new Vector<Drawable>();

    public void setMyClickListener(MyTextViewExClickListener listener) {
        this.onMyTextViewExClickListener = listener;
    }

    private MyTextViewExClickListener onMyTextViewExClickListener;

    public MyTextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyTextViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTextViewEx(Context context) {
        this(context, null);
    }

    private List<LinkBean> getLinkFromText(Spanned txt) {
        String regex = "((http[s]{0,1})://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
        Pattern p = Pattern.compile(regex);
        List<LinkBean> links = new ArrayList<LinkBean>();
        Matcher matcher = p.matcher(txt);
        while (matcher.find()) {
            String temp = matcher.group();
            LinkBean linkBean = new LinkBean(temp, matcher.start(), matcher.end());
            links.add(linkBean);
        }
        return links;
    }

    public void setRichText(String content) {
        insertGif(content);
    }

    public void setRichTextEnableLink(String content,final int color, final SpanClickCallback clickCallback) {
        // With null content the method logs and returns, and the text already shown stays as it
        // is.
        if (null == content) {
            Log.w("Gensee", "MyTextViewEx insertGif chat message is null");
            return;
        }

        if (null == drawables)
            drawables = new Vector<Drawable>();
        // Emoticons are converted first and links are then found in the converted text, so the
        // match offsets point into the same text the builder wraps.
        final Spanned spanned = SpanResource.convetRichToExpression(getContext(), content, drawables);

        // Installs the link-aware movement method, then resets the focusable, clickable and
        // long-clickable flags that TextView.setMovementMethod turns on.
        setClickableMovementMethod();

        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        List<LinkBean> listLinks = getLinkFromText(spanned);
        for (int i=0; i<listLinks.size(); i++) {
            final LinkBean lb = listLinks.get(i);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    clickCallback.onSpanClick(lb.textUrl);
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link and its
            // colour.
            builder.setSpan(clickableSpan, lb.startIndex, lb.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(color), lb.startIndex, lb.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.setText(builder, BufferType.SPANNABLE);

        // Only the leading run of GIF drawables is registered and started, because the loop stops
        // at the first entry that is not a GIF.
        for (Drawable drawalble : drawables) {
            if (drawalble instanceof GifDrawalbe) {
                GifDrawalbe gifDrawalbe = (GifDrawalbe) drawalble;
                gifDrawalbe.addListen(this);
                gifDrawalbe.readFrames(true);
            } else {
                break;
            }
        }
    }

    private void setClickableMovementMethod() {
        this.setMovementMethod(ClickableMovementMethod.getInstance());
        this.setFocusable(false);
        this.setClickable(false);
        this.setLongClickable(false);
    }

    /**
     * 根据类型识别设置不同的显示文本
     * @param text
     * @param richText
     */
    public void setChatContent(String text,String richText) {
        // When both are null the current text is left unchanged.
        if (null == text && null == richText)
            return;

        // Plain text is used when there is no rich text or the rich text equals the plain text.
        // Anything else is rendered as rich text, without link detection.
        if (null == richText) {
            setChatText(text);
        } else if (richText.equals(text)){
            setChatText(text);
        } else {
            setRichText(richText);
        }
    }

    /**
     * 设置不带表情的普通文本
     * @param str
     */
    private void setChatText(String str) {
        if (null == str)
            str = "";
        // For "<span>hi</span>", which is 15 characters long, substring(6, 8) gives "hi". The tags
        // must be all lower case or all upper case, and must both start and end the text.
        if ((str.startsWith(SPAN_LOWER_START) && str.endsWith(SPAN_LOWER_END))
                || (str.startsWith(SPAN_UPER_START) && str.endsWith(SPAN_UPER_END))){
            str = str.substring(6, str.length() - 7);
        }

        setText(str);
    }

    private void insertGif(String content) {
        if (null == content) {
            Log.w("Gensee", "MyTextViewEx insertGif chat message is null");
            return;
        }

        if (null == drawables)
            drawables = new Vector<Drawable>();
        // This is the same conversion as the link path, with no link spans added.
        Spanned spanned = SpanResource.convetRichToExpression(getContext(), content, drawables);

        setText(spanned);

        for (Drawable drawalble : drawables) {
            if (drawalble instanceof GifDrawalbe) {
                GifDrawalbe gifDrawalbe = (GifDrawalbe) drawalble;
                gifDrawalbe.addListen(this);
                gifDrawalbe.readFrames(true);
            } else {
                break;
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE causes cleanup, so INVISIBLE keeps the GIFs running. The null check stops a
        // second GONE from touching the vector that was already dropped.
        if (visibility == View.GONE && null != drawables) {
            for (Drawable drawalble : drawables) {
                if (drawalble instanceof GifDrawalbe) {
                    GifDrawalbe gifDrawalbe = (GifDrawalbe) drawalble;
                    gifDrawalbe.removeListen(this);
                } else {
                    break;
                }
            }
            destroy();
        }
    }

    private void destroy() {
        drawables.clear();
        drawables = null;
    }

    @Override
    public void updateUI() {
        // postInvalidate can be called from any thread, so a GIF frame update can ask for a redraw
        // from any thread.
        this.postInvalidate();
    }

    public interface MyTextViewExClickListener {

        void onClick(String pID);

        void onLongClick();
    }

    private boolean canLongClick;
    private long downTime, upTime, moveTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On DOWN a long press becomes possible again, and the gesture's start time is recorded.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            canLongClick = true;
            downTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveTime = System.currentTimeMillis();
            // The first MOVE more than 500 ms after DOWN fires onLongClick once, and that event is
            // not passed to super. A long press is noticed only when a MOVE event arrives.
            if (moveTime - downTime > 500 && canLongClick) {
                canLongClick = false;
                if (onMyTextViewExClickListener != null)
                    onMyTextViewExClickListener.onLongClick();
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upTime = System.currentTimeMillis();
            // An UP less than 250 ms after DOWN counts as a tap. For example, a DOWN at 0 ms and
            // an UP at 200 ms gives onClick("empty url"). The UP is still passed on to super.
            if (upTime - downTime < 250) {
                if (onMyTextViewExClickListener != null)
                    onMyTextViewExClickListener.onClick("empty url");
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The start and end come from Matcher, so the end is exclusive.
     */
    public static class LinkBean {
        public String textUrl;
        public int startIndex;
        public int endIndex;

        public LinkBean(String textUrl, int startIndex, int endIndex) {
            this.textUrl = textUrl;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

    }

    public interface SpanClickCallback {
        void onSpanClick(String url);
    }

    /**
     * There is one shared instance, so the actionDown and actionUp times are shared by every view
     * that uses this method.
     */
    public static class ClickableMovementMethod extends BaseMovementMethod {

        private static ClickableMovementMethod sInstance;

        public static ClickableMovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new ClickableMovementMethod();

            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_DOWN) {
                    actionDown = System.currentTimeMillis();
                }
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Turns the touch point into content coordinates by removing the padding and
                // adding the scroll, then finds the line and the character offset at that point.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // When several spans cover the offset, only the first one is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length > 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        actionUp = System.currentTimeMillis();
                        // A press longer than 500 ms on a link is not a click. For example, a DOWN
                        // at 0 ms and an UP at 700 ms returns false without calling onClick.
                        if(actionUp - actionDown > 500){
                            return false;
                        }
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else {
                    // A touch outside any link clears the highlight that an earlier DOWN on a link
                    // selected.
                    Selection.removeSelection(buffer);
                }
            }
            return false;
        }
        long actionDown, actionUp;

        @Override
        public void initialize(TextView widget, Spannable text) {
            // Clears any selection when this method is attached to the text.
            Selection.removeSelection(text);
        }
    }
}
