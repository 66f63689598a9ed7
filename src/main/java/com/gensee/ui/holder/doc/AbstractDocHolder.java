/*
 * Base for a page that shows a GSDocViewGx document, handling the view setup and how taps on the
 * document are interpreted. initComp saves the root view's starting layout params in its tag, so
 * getLayoutParam can return them later while layout applies new ones. Double-clicks are debounced
 * and then either reset the zoom or go to full screen. Single clicks hide the video floating
 * buttons. Subclasses supply the screen-mode switches and button handling through the abstract
 * methods.
 */
package com.gensee.ui.holder.doc;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.pdu.AnnoFreepenEx;
import com.gensee.pdu.AnnoPointerEx;
import com.gensee.pdu.IGSDocView;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.utils.ResManager;
import com.gensee.view.GSDocViewGx;

public abstract class AbstractDocHolder extends BaseHolder implements OnDocViewEventListener {
    /** 文档相关视图 **/
    protected GSDocViewGx docViewGx;//文档view

    protected IVDClickListener listener;//界面事件监听

    private RelativeLayout.LayoutParams bottomParam;

    public AbstractDocHolder(View view, Object param) {
        super(view, param);
    }


    /**
     * 子类进行适配，最好调用super方法
     *
     * @param layoutParams
     */
    public void layout(RelativeLayout.LayoutParams layoutParams) {
        rootView.setLayoutParams(layoutParams);
    }

    /**
     * 当前布局参数，子类进行相应更改
     *
     * @return
     */
    public RelativeLayout.LayoutParams getLayoutParam() {
        // Reads the params saved in the root view's tag by initComp, or returns null if initComp
        // has not stored them yet.
        if (bottomParam == null) {
            bottomParam = (RelativeLayout.LayoutParams) rootView.getTag();
        }
        return bottomParam;
    }

    public GSDocViewGx getDocView() {
        return docViewGx;
    }

    public void setVDLisener(IVDClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void show(boolean isShow) {
        super.show(isShow);
    }

    @Override
    protected void initComp(Object param) {
        // Keeps the root view's original layout params in its tag, so later layout calls cannot
        // lose the starting layout.
        bottomParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        rootView.setTag(bottomParam);

        docViewGx = (GSDocViewGx) findViewById(ResManager.getId("docView"));
        docViewGx.showAdaptViewWidthAlignTop();
        docViewGx.setOnDocViewClickedListener(this);
        // On the tablet activity the document uses the pad chat background and has its
        // end-of-playback animation turned off; every other host gets the default document
        // background.
        if (getContext() instanceof PadReceiverActivity) {
            docViewGx.setBackgroundColor(getContext().getResources().getColor(ResManager.getColorId("gs_pad_chat_bg")));
            // 关闭平板端结束播放动画
            docViewGx.setEndAnimation(false);
        } else {
            docViewGx.setBackgroundColor(getContext().getResources().getColor(ResManager.getColorId("doc_default_bg")));
        }
        // 修改图标
        AnnoPointerEx.setPointerCircleDrawable((BitmapDrawable) getContext()
                .getResources().getDrawable(ResManager.getDrawableId("anno_pointer")));
        AnnoPointerEx.setPointerCrossDrawable((BitmapDrawable) getContext()
                .getResources().getDrawable(ResManager.getDrawableId("anno_pointer_cross")));
        AnnoFreepenEx.setFreepenExDrawable((BitmapDrawable) getContext()
                .getResources().getDrawable(ResManager.getDrawableId("freepen_ex")));
    }

    @Override
    public boolean onEndHDirection(IGSDocView curView, int y, int start) {
        return false;
    }

    @Override
    public boolean onDoubleClicked(IGSDocView curView) {
        // Always reports the double-click as handled, even when the debounce below ignores it.
        processDocDoubleClicked(curView);
        return true;
    }

    /**
     * Holds the time of the last accepted double-click. It starts at construction time, so a
     * double-click within 500 ms of creation is ignored.
     */
    public long nLastTime = java.util.Calendar.getInstance().getTimeInMillis();
    public final int DOUBLE_CLICK_TIME_INTERVAL = 500;//毫秒

    private void processDocDoubleClicked(IGSDocView curView) {
        long nCurTime = java.util.Calendar.getInstance()
                .getTimeInMillis();
        // Accepts a double-click only if at least 500 ms have passed since the last accepted one;
        // for example, calls at 1000 ms and 1300 ms accept only the first. A zoomed or dragged
        // document is fitted back to its width in portrait or its height in landscape; otherwise
        // the page switches to full screen.
        if (nCurTime - nLastTime >= DOUBLE_CLICK_TIME_INTERVAL) {
            if (curView.isDragScale()) {
                if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    curView.showAdaptViewWidthAlignTop();
                } else {
                    curView.showAdaptViewHeightAlignLeft();
                }
            } else {
                onSwitchToFullScreen();
            }
            nLastTime = nCurTime;
        }
    }

    @Override
    public boolean onSingleClicked(IGSDocView curView) {
        dismissVideoFloatButtons();
        return true;
    }

    public void release() {
        // Destroys the document view, so this holder's document view should not be used after this
        // call.
        docViewGx.destroy();
    }


    @Override
    public void onClick(View v) {
    }

    public abstract void continueShowBtn();

    public abstract void delayDismissFloatBtns();

    public abstract void dismisssFloatBtns();

    public abstract void dismissVideoFloatButtons();

    public void showDocFloatBtn(int state) {
    }

    public abstract void showNormalScreen();

    public abstract void showPortraitDocFullScreen();

    public abstract void showPortraitDocNorScreen();

    public abstract void showLandScapeDocFullScreen();

    public abstract void showFullScreen();

    public abstract void onSwitchToFullScreen();

    public abstract void dismissOwnBtn();

    public boolean onBackPressed() {
        return true;
    }
}
