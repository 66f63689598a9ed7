/*
 * Manages a row of up to three clickable tab layouts, highlighting one at a time and passing each
 * click on to a listener given at construction. initComp looks up the buttons and layouts by
 * resource name. layout picks the starting tab either from the PlayerLive doc, chat and qa flags
 * or from the id saved by onSaveInstence. Every activation goes through activeTab(View), which
 * restyles each layout as active or normal. activeTabId holds the current tab's view id and is
 * shared with onNewChatMsg, which shows a red dot on the chat tab only while that tab is not
 * active; initComp must run before layout or showTabs, since both use the views it finds.
 */
package com.gensee.ui.holder.midtab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.chat.ChatHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

/**
 * @describe 功能模块tab界面
 */
public class MidTabsHolder extends BaseHolder implements
        ChatHolder.OnNewChatMsgListener {

    /**
     * Bundle key under which onSaveInstence stores activeTabId and layout reads it back.
     */
    private static final String ACTIVE_ID = "activeid_key";

    /**
     * Tab positions accepted by activeTab(int, String), not view ids; ACTIVE_TAB4 has no branch in
     * this class, so passing it here changes nothing.
     */
    public static final byte ACTIVE_TAB1 = 1;
    public static final byte ACTIVE_TAB2 = 2;
    public static final byte ACTIVE_TAB3 = 3;
    public static final byte ACTIVE_TAB4 = 4;
    protected Button tab1;
    protected Button tab2;
    protected Button tab3;
    /**
     * activeTab(View, RelativeLayout) expects child 0 of each layout to be the Button and child 1
     * the bottom line; lyTab3 may be absent from the layout, hence the null checks on it.
     */
    protected RelativeLayout lyTab1;
    protected RelativeLayout lyTab2;
    protected RelativeLayout lyTab3;
    /**
     * Holds a layout view id compared against lyTabN.getId() or ResManager ids, never an
     * ACTIVE_TAB number; it stays 0 until a tab is chosen.
     */
    protected int activeTabId;// 当前被激活的tabId
    /**
     * Set only when the constructor's object is an OnClickListener, otherwise null and clicks are
     * handled here alone.
     */
    protected View.OnClickListener mListener;// tab点击继续分发的
    /**
     * Red dot on the chat tab; it may be missing from the layout, so showChatRedPoint checks for
     * null.
     */
    private ImageView ivTab2Red;

    public MidTabsHolder(View rootView, Object o) {
        super(rootView, o);
    }

    public MidTabsHolder(LayoutInflater inflater, int resource, Object o) {
        super(inflater, resource, o);
    }

    @Override
    protected void initData(Object o) {

    }

    @Override
    public void onClick(View clickView) {// 每个点击要做的继续分发
        // The listener runs before activeTabId changes, so a getAcitiveId call made inside it
        // still returns the previous tab.
        if (mListener != null) {
            mListener.onClick(clickView);
        }

        // Only the lyTab layouts register this holder, so the stored id is always a tab layout's
        // id.
        activeTabId = clickView.getId();
        if (activeTabId == lyTab2.getId()) {
            // Opening the chat tab clears both this dot and the activity's own indicator.
            showChatRedPoint(false);// 点击消除红点提示
            if (getContext() instanceof LiveActivity) {// 关闭也要消除红点提示
                ((LiveActivity) getContext()).hideRedPoint();
            }
        }
        activeTab(clickView);
    }

    @Override
    protected void initComp(Object o) {
        if (o instanceof View.OnClickListener) {
            mListener = (View.OnClickListener) o;
        }

        // Ids are resolved by name at runtime through ResManager, and the results are cast without
        // a type check.
        tab1 = (Button) findViewById(ResManager.getId("btnTab1"));
        tab2 = (Button) findViewById(ResManager.getId("btnTab2"));
        tab3 = (Button) findViewById(ResManager.getId("btnTab3"));

        lyTab1 = (RelativeLayout) findViewById(ResManager.getId("lyTab1"));
        lyTab2 = (RelativeLayout) findViewById(ResManager.getId("lyTab2"));
        lyTab3 = (RelativeLayout) findViewById(ResManager.getId("lyTab3"));

        lyTab1.setOnClickListener(this);// 文档
        lyTab2.setOnClickListener(this);
        if (lyTab3 != null) {
            lyTab3.setOnClickListener(this);
        }
        View view = findViewById(ResManager.getId("midTabs"));
        // Resets the strip background to the normal tab drawable.
        view.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("tab_nor_bg")));
        ivTab2Red = (ImageView) findViewById(ResManager.getId("ivTab2Red"));
    }

    @Override
    public void layout(Bundle savedInstanceState) {
        // On a fresh start the first enabled feature in the order doc, chat, qa is activated; if
        // none is enabled, activeTabId stays 0 and no tab is highlighted.
        if (savedInstanceState == null) {
            if (PlayerLive.getIns().isShowDoc()) {// 初始化激活Tab
                activeTabId = ResManager.getId("lyTab1");
                activeTab(ACTIVE_TAB1, getString(ResManager.getStringId("doc")));// 设置文字
            } else if (PlayerLive.getIns().isShowChat()) {
                activeTabId = ResManager.getId("lyTab2");
                activeTab(ACTIVE_TAB2, getString(ResManager.getStringId("chat")));// 设置文字
            } else if (PlayerLive.getIns().isShowQa()) {
                activeTabId = ResManager.getId("lyTab3");
                activeTab(ACTIVE_TAB3, getString(ResManager.getStringId("qa")));
            }
        } else {
            // A missing key falls back to the first tab. Only the doc tab gets its text set again;
            // chat and qa pass null and keep their current text. An id matching none of the three
            // leaves every tab unchanged.
            activeTabId = savedInstanceState.getInt(ACTIVE_ID,
                    ResManager.getId("lyTab1"));
            if (activeTabId == ResManager.getId("lyTab1")) {
                activeTab(ACTIVE_TAB1, getString(ResManager.getStringId("doc")));
            } else if (activeTabId == ResManager.getId("lyTab2")) {
                activeTab(ACTIVE_TAB2, null);
            } else if (activeTabId == ResManager.getId("lyTab3")) {
                activeTab(ACTIVE_TAB3, null);
            }
        }
    }

    /**
     * Called before every tab change and text update; it does nothing in this class.
     */
    protected void cancelAnimation() {

    }

    @Override
    public void onSaveInstence(Bundle outState) {
        outState.putInt(ACTIVE_ID, activeTabId);
    }

    /**
     * 兼容问答tab(tab的左右是根据设置决定的)
     *
     * @param tab
     * @param str
     */
    public void updateTabText(int tab, String str) {
        // Takes a position from 1 to 3; any other value sets no text but still calls
        // cancelAnimation.
        switch (tab) {
            case 3:
                tab3.setText(str);
                break;
            case 2:
                tab2.setText(str);
                break;
            case 1:
                tab1.setText(str);
                break;
        }

        cancelAnimation();
    }

    /**
     * The parameter shadows the field and this method never writes activeTabId, so callers such as
     * layout set the field themselves first.
     */
    protected void activeTab(int activeTabId, String tabText) {
        if (ACTIVE_TAB1 == activeTabId) {
            activeTab(lyTab1);
            if (tabText != null && !"".equals(tabText)) {
                tab1.setText(tabText);
            }
        } else if (ACTIVE_TAB2 == activeTabId) {
            activeTab(lyTab2);
            if (tabText != null && !"".equals(tabText)) {
                tab2.setText(tabText);
            }
        } else if (ACTIVE_TAB3 == activeTabId) {
            // The text is set before activation here, unlike the other branches; the order has no
            // effect because activation never touches the text.
            if (tabText != null && !"".equals(tabText)) {
                tab3.setText(tabText);
            }
            activeTab(lyTab3);
        }
    }

    /**
     * Each tab gets either the active or the normal style, so the tab that was active before is
     * cleared in the same pass.
     */
    protected void activeTab(View activeView) {// tab理的处理
        cancelAnimation();
        activeTab(activeView, lyTab1);
        activeTab(activeView, lyTab2);
        if (lyTab3 != null) {
            activeTab(activeView, lyTab3);
        }
    }

    /**
     * 激活选中布局
     *
     * @param activeView 激活的view
     * @param lySetting  要设置的
     */
    protected void activeTab(View activeView, RelativeLayout lySetting) {
        // Both colors are looked up again on every call.
        int normalColor = getContext().getResources().getColor(
                ResManager.getColorId("mid_tab_text_nor"));
        int activeColor = getContext().getResources().getColor(
                ResManager.getColorId("mid_tab_bg_active"));

        /*设置底部线段颜色*/
        final View bottomLine = lySetting.getChildAt(1);
        // The line always gets the active color, but it is shown only under the active tab.
        bottomLine.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("mid_tab_bg_active")));
        if (activeView.equals(lySetting)) {
            // Re-activating an already selected tab skips restyling; clearing the flag, as
            // setTabsDefault does, makes the next activation restyle it.
            if (lySetting.isSelected()) { // 已处理
                return;
            }
            lySetting.setSelected(true);// 设置背景色
            ((Button) lySetting.getChildAt(0)).setTextColor(activeColor);// 设置字体色
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            lySetting.setSelected(false);// 恢复背景色
            ((Button) lySetting.getChildAt(0)).setTextColor(normalColor);// 恢复字体色
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * 重置tab默认状态
     */
    public void setTabsDefault() {
        // Clears only the selected flag of the first two tabs, leaving text colors, lines and
        // lyTab3 as they are; the next activeTab then restyles those two because its early return
        // no longer applies.
        lyTab1.setSelected(false);
        lyTab2.setSelected(false);
    }

    @Override
    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns a view id, not an ACTIVE_TAB number.
     */
    public int getAcitiveId() {
        return activeTabId;
    }

    /**
     * 显示tabs
     */
    public void showTabs() {
        boolean isShowDoc = PlayerLive.getIns().isShowDoc();
        boolean isShowChat = PlayerLive.getIns().isShowChat();
        boolean isShowQa = PlayerLive.getIns().isShowQa();
        GenseeLog.i("showTabs bShowDoc = " + isShowDoc + " bShowQa = " + isShowQa
                + " bShowChat = " + isShowChat);
        lyTab1.setVisibility(isShowDoc ? View.VISIBLE : View.GONE);
        lyTab2.setVisibility(isShowChat ? View.VISIBLE : View.GONE);
        if (lyTab3 != null) {
            lyTab3.setVisibility(isShowQa ? View.VISIBLE : View.GONE);
        }
        // When the doc tab is hidden, the first tab still shown gets the first-tab left margin;
        // for example, with doc off and chat on, lyTab2 gets it. This cast requires the tabs'
        // parent to be a LinearLayout.
        if (!isShowDoc) {
            if (isShowChat) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyTab2
                        .getLayoutParams();
                layoutParams.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("midtabs_first_margin_left"));
                lyTab2.setLayoutParams(layoutParams);
            } else if (isShowQa) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyTab3
                        .getLayoutParams();
                layoutParams.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("midtabs_first_margin_left"));
                lyTab3.setLayoutParams(layoutParams);
            }
        }

        // Hides the whole strip when none of the three features is enabled.
        show((PlayerLive.getIns().isShowDoc() || PlayerLive.getIns()
                .isShowChat() || PlayerLive.getIns().isShowQa()));
    }

    public void showChatRedPoint(boolean isShow) {
        if (ivTab2Red == null) {
            return;
        }
        ivTab2Red.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNewChatMsg() {
        // Nothing happens while the chat tab is current; otherwise the check and the dot update
        // are handed to post.
        if (activeTabId != lyTab2.getId()) {
            post(new Runnable() {
                public void run() {
                    if (getContext() instanceof LiveActivity) {// 设置红点提示
                        boolean iFSShowChat = ((LiveActivity) getContext()).getFullScreenChatViewAreaVisible();//是否在全屏聊天情况下
                        // In landscape with full-screen chat visible, new messages are already on
                        // screen, so no dot is shown.
                        if (GenseeUtils.isLandscape(getContext()) && iFSShowChat) {//在全屏聊天中就不显示红点
                            return;
                        }
                        showChatRedPoint(true);
                    }
                }
            });
        }
    }

}
