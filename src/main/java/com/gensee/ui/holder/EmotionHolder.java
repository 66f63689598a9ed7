/*
 * Builds an emoji picker: it loads the expression resources, inflates grid pages whose adapters
 * each cover a slice of PER_PAGE_NUM entries, and places them in a ViewPager. The constructor's
 * data is the selection callback given to every adapter, and the first extra argument sets the
 * grid's column count. With mPageExpresion set to 1, a single page covering entries 0 to 18 is
 * built. Page changes rebuild the indicator row from mListImageViewExp.
 */
package com.gensee.ui.holder;

import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gensee.adapter.ChatViewPageAdapterV1;
import com.gensee.adapter.GridViewAvatarAdapter;
import com.gensee.chat.gif.SpanResource;
import com.gensee.holder.chat.ExpressionResource;
import com.gensee.utils.ResManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmotionHolder extends BaseHolder implements ViewPager.OnPageChangeListener {

    /**
     * Number of expressions shown on one grid page.
     */
    public final static int PER_PAGE_NUM = 18;

    private int mPageExpresion;
    private ViewPager mViewPage;
    private List<ImageView> mListImageViewExp;
    private LinearLayout mLinearLayoutCourse;
    private GridView mGridViewlayout;
    private GridViewAvatarAdapter mGridViewAvatarAdapter;
    private ChatViewPageAdapterV1 mChatViewPageAdapter;
    private GridViewAvatarAdapter.SelectAvatarInterface selectAvatarInterface;
    private int numColumns;

    public EmotionHolder(View rootView, Object data) {
        super(rootView, data);
    }

    public EmotionHolder(View rootView, Object data, Object... args) {
        super(rootView, data, args);
    }

    @Override
    protected void initData(Object data) {
        selectAvatarInterface = (GridViewAvatarAdapter.SelectAvatarInterface) data;
    }

    @Override
    protected void initDatas(Object... dataList) {
        // The first extra argument must be an Integer; another type throws ClassCastException and
        // null throws NullPointerException.
        numColumns = (int) dataList[0];
    }

    @Override
    protected void initComp(Object data) {
        mListImageViewExp = new ArrayList<ImageView>();
        List<View> viewList = new ArrayList<View>();
        ExpressionResource.initExpressionResource(getContext());
        // Count of keys in the expression map, used only by the odd-page branch.
        int expressionSize = SpanResource.getBrowMap(getContext()).keySet().toArray().length;
        mPageExpresion = 1;
        mLinearLayoutCourse = (LinearLayout) findViewById(ResManager.getId("gs_chatexpressaddimg"));
        // With mPageExpresion at 1 the loop runs once with i = 0, so the even branch builds an
        // adapter for 0 to 18.
        for (int i = 0; i < mPageExpresion; i++) {
            View mlayoutView = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("gs_chat_gridview_expression_layout"), null);
            if (i % 2 == 0) {
                mGridViewAvatarAdapter = new GridViewAvatarAdapter(getContext(), selectAvatarInterface, i * PER_PAGE_NUM, PER_PAGE_NUM * (i + 1));
            } else {
                // Odd pages would pass PER_PAGE_NUM * 2 minus the expression count, and
                // PER_PAGE_NUM, as the adapter's range.
                mGridViewAvatarAdapter = new GridViewAvatarAdapter(getContext(), selectAvatarInterface, PER_PAGE_NUM * 2 - expressionSize, PER_PAGE_NUM);
            }
            mGridViewlayout = (GridView) mlayoutView.findViewById(ResManager.getId("gs_allexpressionGrid"));
            mGridViewlayout.setAdapter(mGridViewAvatarAdapter);
            viewList.add(mlayoutView);
        }

        // Applies only to the grid created last, which is the only one when there is one page;
        // zero or less keeps the layout's own column count.
        if (numColumns > 0) {
            mGridViewlayout.setNumColumns(numColumns);
        }

        mChatViewPageAdapter = new ChatViewPageAdapterV1(viewList);
        mViewPage = (ViewPager) findViewById(ResManager.getId("gs_viewpager"));
        mViewPage.setVisibility(View.VISIBLE);
        mViewPage.setAdapter(mChatViewPageAdapter);
        mViewPage.setOnPageChangeListener(this);
    }

    private void setImageViewMargin(View view, int position) {
        // A 12 dp gap is split: the first indicator gets 6 dp on its right and the others 6 dp on
        // their left, so two indicators sit 12 dp apart.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (position == 0) {
            params.setMargins(0, 0, margin / 2, 10);
        } else {
            params.setMargins(margin / 2, 0, 0, 10);
        }
        view.setLayoutParams(params);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mLinearLayoutCourse.removeAllViews();
        // Swapping entries 0 and 1 alternates which indicator comes first, so the list must hold
        // at least two views.
        Collections.swap(mListImageViewExp, 0, 1);
        for (int i = 0; i < mListImageViewExp.size(); i++) {
            setImageViewMargin(mListImageViewExp.get(i), i);
            mLinearLayoutCourse.addView(mListImageViewExp.get(i));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

    }
}
