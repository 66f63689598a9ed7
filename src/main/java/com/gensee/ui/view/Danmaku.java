/*
 * Shows short scrolling text items over an IDanmakuView and lets callers switch that layer on and
 * off. The constructor builds one DanmakuContext: stroke style, a five-line cap for right-to-left
 * scrolling items, overlap prevention, and a text cache stuffer. It then prepares the view with an
 * empty parser, and the prepared callback starts playback. addDanmaku passes text to
 * configAndAddDanmaku, which strips an outer span tag, reduces HTML to plain text and schedules
 * the item 500 ms past the view's clock. showDanmaku stores the chosen visibility under
 * KEY_DANMAKU_IS_SHOW and notifies registered listeners, and changeDanmakuState reads that stored
 * value back.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.gensee.chat.gif.GifDrawalbe;
import com.gensee.master.flame.danmaku.controller.DrawHandler;
import com.gensee.master.flame.danmaku.controller.IDanmakuView;
import com.gensee.master.flame.danmaku.danmaku.loader.ILoader;
import com.gensee.master.flame.danmaku.danmaku.loader.IllegalDataException;
import com.gensee.master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import com.gensee.master.flame.danmaku.danmaku.model.BaseDanmaku;
import com.gensee.master.flame.danmaku.danmaku.model.DanmakuTimer;
import com.gensee.master.flame.danmaku.danmaku.model.IDanmakus;
import com.gensee.master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import com.gensee.master.flame.danmaku.danmaku.model.android.DanmakuContext;
import com.gensee.master.flame.danmaku.danmaku.model.android.Danmakus;
import com.gensee.master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer;
import com.gensee.master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import com.gensee.master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class Danmaku {

    //当前弹幕的大小，通过setDanmakuTextSize配置
    private int configTextSize;

    /**
     * May be null, in which case initDamaku skips all view setup and showDanmaku returns early.
     */
    private IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
    private DanmakuContext mContext;
    private ExecutorService threadPool;
    private DanmakuRunnable danmakuRunnable;
    private Context context;
    private OnShowDanmakuListener onShowDanmakuListener;
    /**
     * Pixel sizes for 16dp and 14dp, converted once in initDamaku with the constructor's context
     * and then reused for every item.
     */
    private float pixelSizeFromDp16 = 0;
    private float pixelSizeFromDp14 = 0;

    /**
     * Listeners are appended without a duplicate check, so registering one twice makes showDanmaku
     * call it twice.
     */
    public void addOnShowDanmakuListener(OnShowDanmakuListener onShowDanmakuListener) {
        onShowDanmakuListenerList.add(onShowDanmakuListener);
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when
     * initDamaku runs.
     */
    private List<OnShowDanmakuListener> onShowDanmakuListenerList = new ArrayList<OnShowDanmakuListener>();

    public Danmaku(Context context, IDanmakuView danmakuView) {
        mDanmakuView = danmakuView;
        this.context = context;
        initDamaku();
    }

    /**
     * The value is used directly as the item's textSize, so it is in pixels. It only affects items
     * created afterwards, and zero restores the 14dp default.
     */
    public void setDanmakuTextSize(int textSize) {
        configTextSize = textSize;
    }

    /**
     * Field initializers run first, so mCacheStufferAdapter is already non-null when it is passed
     * to setCacheStuffer below.
     */
    private void initDamaku() {
        pixelSizeFromDp16 = GenseeUtils.dp2px(context, 16);
        pixelSizeFromDp14 = GenseeUtils.dp2px(context, 14);

// 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Only the right-to-left scroll type gets a line cap. Items beyond five concurrent rows
        // are limited by the library.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
// 设置是否禁止重叠
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        // Both the scroll and fixed-top types are passed to preventOverlapping with true.
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

// 设置描边样式
        mContext = DanmakuContext.create();
        mContext.setDanmakuStyle(2, 2.0f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.0f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new SimpleTextCacheStuffer(), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        if (mDanmakuView != null) {
            // With no stream this returns a parser that yields an empty Danmakus, so nothing is
            // preloaded and every item arrives through addDanmaku.
            mParser = createParser(null);
            // The callback is registered before prepare at the end of this block, so the prepared
            // event cannot fire before a listener exists.
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    // Playback starts only after preparation completes. Until then, addDanmaku's
                    // items are added to a view that has not started.
                    mDanmakuView.start();
                }
            });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {

                @Override
                public void onDanmakuClick(IDanmakus danmakus) {
                }

                @Override
                public void onDanmakuClick(BaseDanmaku latest) {
                }

            });
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Items arriving while the view is paused or not shown are dropped, not queued, so they never
     * appear later.
     */
    public void addDanmaku(String string, boolean isSelf, byte loop) {
        if (mDanmakuView.isPaused() || !mDanmakuView.isShown()) {
            return;
        }

        configAndAddDanmaku(string, isSelf, loop);

    }

    /**
     * The item is created from the context's factory before the guards run. Null text, empty text
     * or a missing view therefore discard it silently.
     */
    private void configAndAddDanmaku(String string, boolean isSelf, byte loop) {
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if ((danmaku == null) || (mDanmakuView == null) || TextUtils.isEmpty(string)) {
            return;
        }
        // "<span>" is 6 characters and "</span>" is 7. Any string that starts and ends with them
        // is at least 13 long, so the substring is valid. For example, "<span>hi</span>" becomes
        // "hi", and "<span></span>" becomes "".
        if (string.startsWith("<span>") && string.endsWith("</span>")) {
            String temp = string.substring(6, string.length() - 7);
            string = temp;
        }
        // Remaining tags are removed and entities are decoded, so "a&lt;b" is shown as "a<b".
        danmaku.text = Html.fromHtml(string).toString();
        danmaku.padding = 5;
        // The caller's loop byte is stored as the item's priority.
        danmaku.priority = loop;
        danmaku.isLive = false;
        // Scheduling 500 ms ahead of the view's current time places the item just after the
        // present position on the timeline.
        danmaku.time = mDanmakuView.getCurrentTime() + 500;
        danmaku.textSize = (configTextSize == 0 ? pixelSizeFromDp14 : configTextSize);
        // 204 out of 255, roughly 80% opaque.
        danmaku.alpha = 204;
        // The caller's own messages get a distinct reddish color, and everyone else's are white.
        if (isSelf)
            danmaku.textColor = Color.parseColor("#ff665d");
        else
            danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.BLACK;
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * 获取当前横竖屏的文本大小
     */
    private float getNowOrientationTextSize() {
        // Returns the 16dp pixel size in landscape and the 14dp size otherwise, both precomputed
        // in initDamaku.
        if (GenseeUtils.isLandscape(context))
            return pixelSizeFromDp16;
        else
            return pixelSizeFromDp14;
    }

    /**
     * Builds a six-character placeholder "bitmap" that the drawable is drawn over, followed by
     * appended text, all on one background color.
     */
    private SpannableStringBuilder createSpannable(Drawable drawable) {
        final String text = "bitmap";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(drawable);
        // The image span covers exactly the six placeholder characters, so they render as the
        // drawable instead of letters.
        spannableStringBuilder.setSpan(span, 0, text.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("图文混排");
        // This runs after the append, so the background spans the placeholder and the appended
        // text together.
        spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannableStringBuilder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Used by the cache stuffer set in initDamaku.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // When an item's resources are released, spanned text and the spans it carries are
            // dropped by replacing it with an empty string. Plain string text is left as is.
            if (danmaku.text instanceof Spanned) {
                danmaku.text = "";
            }
        }
    };

    /**
     * A null stream gives an empty parser. Otherwise the stream is read by the TAG_BILI loader and
     * fed to a matching parser. On IllegalDataException the trace is printed and the parser still
     * loads the loader's data source.
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        parser.load(loader.getDataSource());
        return parser;
    }

    /**
     * Order of steps: toggle the view, persist the choice, notify each listener, then show or hide
     * the optional toggle view. Returns before persisting when there is no danmaku view.
     */
    public void showDanmaku(boolean isShow, View showDanmakuView) {
        if (mDanmakuView == null)
            return;

        if (isShow) {
            mDanmakuView.show();
        } else {
            mDanmakuView.hide();
        }
        // changeDanmakuState reads this key later, so the user's last choice survives across
        // calls.
        PreferUtil.getIns().putBoolean("KEY_DANMAKU_IS_SHOW", isShow);
        for (OnShowDanmakuListener onShowDanmakuListener1 : onShowDanmakuListenerList) {
            onShowDanmakuListener1.showDanmaku(isShow);
        }

        if (showDanmakuView != null) {
            showDanmakuView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 根据弹幕发送状态切换弹幕开关状态
     *
     * @param canSent 这里根据是否发言来决定是否打开弹幕按钮.
     */
    public void changeDanmakuState(boolean canSent, View showDanmakuView) {
        // The layer is shown only when sending is allowed and the saved preference is on. The
        // preference is not written here, so a period without send rights does not overwrite the
        // user's choice. Unlike showDanmaku, showDanmakuView and mDanmakuView are used without
        // null checks.
        boolean isDanmakuShow = PreferUtil.getIns().getBoolean("KEY_DANMAKU_IS_SHOW");
        if (canSent && isDanmakuShow) {
            mDanmakuView.show();
            showDanmakuView.setVisibility(View.VISIBLE);
        } else {
            mDanmakuView.hide();
            showDanmakuView.setVisibility(View.GONE);
        }
    }


    /**
     * Captures one message's arguments and adds it when run. This calls configAndAddDanmaku
     * directly, so it skips addDanmaku's paused/shown check.
     */
    private class DanmakuRunnable implements Runnable {

        protected String msg;
        protected boolean isSelf;
        protected byte priority;


        public DanmakuRunnable(String msg, boolean isSelf, byte priority) {
            this.msg = msg;
            this.isSelf = isSelf;
            this.priority = priority;
        }

        @Override
        public void run() {
            configAndAddDanmaku(msg, isSelf, priority);
        }
    }

    /**
     * Invalidates the single item passed in whenever the GIF drawable reports a new frame, so the
     * view redraws that item.
     */
    private class MyUIUpdateLis implements GifDrawalbe.UpdateUIListen {

        private BaseDanmaku danmaku;

        public MyUIUpdateLis(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }

        @Override
        public void updateUI() {
            mDanmakuView.invalidateDanmaku(danmaku, false);
        }
    }

    /**
     * Receives the new visibility each time showDanmaku runs.
     */
    public interface OnShowDanmakuListener {
        void showDanmaku(boolean isShow);
    }
}
