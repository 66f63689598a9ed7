// Stand-in for the danmaku (scrolling comment) library, which is outside code not served here.
// Only the members the app calls; a plain working replacement written from the callers.
package com.gensee.master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.master.flame.danmaku.controller.DrawHandler;
import com.gensee.master.flame.danmaku.controller.IDanmakuView;
import com.gensee.master.flame.danmaku.danmaku.model.BaseDanmaku;
import com.gensee.master.flame.danmaku.danmaku.model.DanmakuTimer;
import com.gensee.master.flame.danmaku.danmaku.model.IDanmakus;
import com.gensee.master.flame.danmaku.danmaku.model.android.DanmakuContext;
import com.gensee.master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps a list of items and draws them by play time: a scrolling item crosses the view from the
 * right edge to the left in DURATION ms on its own row, a top item stays centred at the top.
 */
public class DanmakuView extends View implements IDanmakuView {

    private static final long DURATION = 4000;
    private static final int FRAME_MS = 16;

    private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();
    private final Map<BaseDanmaku, Integer> shown = new HashMap<BaseDanmaku, Integer>();
    private int nextScrollRow;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener onDanmakuClickListener;
    private DanmakuContext config = DanmakuContext.create();
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long startUptime;
    private long pausedAt;
    private long pausedTotal;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (started && !paused && !items.isEmpty()) {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        onDanmakuClickListener = listener;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        if (context != null) {
            config = context;
        }
        if (parser != null) {
            IDanmakus danmakus = parser.getDanmakus();
            if (danmakus != null) {
                items.addAll(danmakus.items());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /**
     * The flag is ignored here, so no frame-rate counter is ever drawn, unlike the danmaku
     * library, which draws one on the view when the flag is true.
     */
    @Override
    public void showFPS(boolean show) {
    }

    /**
     * The flag is ignored here and every item is drawn straight to the canvas on each frame,
     * unlike the danmaku library, which can cache each item's drawing as a bitmap when this is
     * enabled.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        started = true;
        paused = false;
        startUptime = SystemClock.uptimeMillis();
        pausedTotal = 0;
        kick();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void pause() {
        if (!paused) {
            paused = true;
            pausedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(frame);
        }
    }

    @Override
    public void resume() {
        if (paused) {
            paused = false;
            pausedTotal += SystemClock.uptimeMillis() - pausedAt;
            kick();
        }
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void clearDanmakusOnScreen() {
        long now = getCurrentTime();
        Iterator<BaseDanmaku> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().time <= now) {
                it.remove();
            }
        }
        invalidate();
    }

    @Override
    public void release() {
        started = false;
        prepared = false;
        handler.removeCallbacks(frame);
        for (BaseDanmaku item : items) {
            config.cacheStuffer.release(item);
        }
        items.clear();
        shown.clear();
        callback = null;
    }

    @Override
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        long now = paused ? pausedAt : SystemClock.uptimeMillis();
        return now - startUptime - pausedTotal;
    }

    @Override
    public void addDanmaku(final BaseDanmaku item) {
        if (item == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addDanmaku(item);
                }
            });
            return;
        }
        items.add(item);
        kick();
    }

    /**
     * Both arguments are ignored here: the whole view is simply redrawn, and the item's size is
     * never measured again, unlike the danmaku library, which can re-measure just that item when
     * remeasure is true.
     */
    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        invalidate();
    }

    private void kick() {
        handler.removeCallbacks(frame);
        if (started && !paused) {
            handler.post(frame);
        }
    }

    private long duration() {
        return (long) (DURATION / (config.scrollSpeedFactor <= 0 ? 1f : config.scrollSpeedFactor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        Integer maxLines = config.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        int rows = maxLines == null || maxLines <= 0 ? Integer.MAX_VALUE : maxLines;
        int topRow = 0;
        Iterator<BaseDanmaku> it = items.iterator();
        while (it.hasNext()) {
            BaseDanmaku item = it.next();
            long age = now - item.time;
            if (age < 0) {
                continue;
            }
            if (age > duration() || item.text == null) {
                config.cacheStuffer.release(item);
                shown.remove(item);
                it.remove();
                continue;
            }
            if (!shown.containsKey(item)) {
                int row = 0;
                if (item.getType() == BaseDanmaku.TYPE_SCROLL_RL) {
                    row = rows == Integer.MAX_VALUE ? nextScrollRow++ : nextScrollRow++ % rows;
                }
                shown.put(item, row);
                config.cacheStuffer.prepare(item, false);
                if (callback != null) {
                    callback.danmakuShown(item);
                }
            }
            String text = item.text.toString();
            paint.setTextSize((item.textSize <= 0 ? 25f : item.textSize) * config.scaleTextSize);
            paint.setColor(item.textColor);
            paint.setAlpha(item.alpha);
            paint.setShadowLayer(config.styleValue > 0 ? config.styleValue : 1f, 0, 0, item.textShadowColor);
            float lineHeight = paint.getFontSpacing() + 2 * item.padding;
            float textWidth = paint.measureText(text) + 2 * item.padding;
            float x;
            float y;
            if (item.getType() == BaseDanmaku.TYPE_FIX_TOP) {
                x = (getWidth() - textWidth) / 2;
                y = topRow++ * lineHeight;
            } else {
                x = getWidth() - (getWidth() + textWidth) * age / duration();
                y = shown.get(item) * lineHeight;
            }
            canvas.drawText(text, x + item.padding, y + item.padding - paint.ascent(), paint);
        }
        if (items.isEmpty() && callback != null) {
            callback.drawingFinished();
        }
    }
}
