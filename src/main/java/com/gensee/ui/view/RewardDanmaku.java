/*
 * Builds a danmaku context that allows at most three lines of right-to-left items. It prepares the
 * view with a parser that yields no items and starts the view once preparation is done. Each
 * addRewardDanmaku call then adds one item, whose size and colour come from the level that
 * getLevelByTotalReword works out. With a null view the context is still built, but every add does
 * nothing.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.gensee.master.flame.danmaku.controller.DrawHandler;
import com.gensee.master.flame.danmaku.controller.IDanmakuView;
import com.gensee.master.flame.danmaku.danmaku.model.BaseDanmaku;
import com.gensee.master.flame.danmaku.danmaku.model.DanmakuTimer;
import com.gensee.master.flame.danmaku.danmaku.model.android.DanmakuContext;
import com.gensee.master.flame.danmaku.danmaku.model.android.Danmakus;
import com.gensee.master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer;
import com.gensee.master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import com.gensee.utils.GenseeUtils;

import java.util.HashMap;

/**
 * Reward notices ("X tipped") on their own danmaku view, larger and warmer the bigger the
 * total: level 1 below 10 yuan, level 2 below 100 yuan, level 3 from 100 yuan (totals in fen).
 */
public class RewardDanmaku {

    /**
     * Index i serves level i+1, and one index reads both this array and LEVEL_TEXT_DP, so the two
     * must stay the same length.
     */
    private static final int[] LEVEL_COLORS = {Color.parseColor("#ffd200"),
            Color.parseColor("#ff9c00"), Color.parseColor("#ff4e4e")};
    private static final int[] LEVEL_TEXT_DP = {14, 16, 18};

    private final Context context;
    private final IDanmakuView mDanmakuView;
    private DanmakuContext mContext;

    public RewardDanmaku(Context context, IDanmakuView danmakuView) {
        this.context = context;
        this.mDanmakuView = danmakuView;
        initDanmaku();
    }

    private void initDanmaku() {
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // The three-line limit is set only for TYPE_SCROLL_RL, which is the one type this class
        // creates.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3);
        mContext = DanmakuContext.create();
        mContext.setDanmakuStyle(2, 2.0f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.0f)
                .setCacheStuffer(new SimpleTextCacheStuffer(), null)
                .setMaximumLines(maxLinesPair);
        // mContext is created before this check, so it is never null, even when there is no view.
        if (mDanmakuView == null) {
            return;
        }
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // Playback starts from the prepared callback rather than right after prepare(), so
                // it begins only once the view is ready.
                mDanmakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void drawingFinished() {
            }
        });
        mDanmakuView.prepare(new BaseDanmakuParser() {
            @Override
            protected Danmakus parse() {
                // Empty result: the view starts with no items, and every item comes from
                // addRewardDanmaku.
                return new Danmakus();
            }
        }, mContext);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(true);
    }

    /**
     * total is in fen.
     */
    public static int getLevelByTotalReword(long total) {
        // Worked example: 999 gives 1, 1000 and 9999 give 2, 10000 gives 3. Zero and negative
        // totals give 1.
        if (total < 1000) {
            return 1;
        } else if (total < 10000) {
            return 2;
        }
        return 3;
    }

    public void addRewardDanmaku(int level, String text) {
        // Items that arrive while the view is paused are dropped, not queued.
        if (mDanmakuView == null || TextUtils.isEmpty(text) || mDanmakuView.isPaused()) {
            return;
        }
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        // Clamps the level into the array range. Level 0 or below gives index 0 and level 5 gives
        // index 2; level 2 gives index 1, which means 16dp and the second colour.
        int index = Math.max(1, Math.min(level, LEVEL_COLORS.length)) - 1;
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = false;
        // Timed half a second after the current play time, so the item enters just after it is
        // added.
        danmaku.time = mDanmakuView.getCurrentTime() + 500;
        danmaku.textSize = GenseeUtils.dp2px(context, LEVEL_TEXT_DP[index]);
        danmaku.textColor = LEVEL_COLORS[index];
        danmaku.textShadowColor = Color.BLACK;
        mDanmakuView.addDanmaku(danmaku);
    }
}
