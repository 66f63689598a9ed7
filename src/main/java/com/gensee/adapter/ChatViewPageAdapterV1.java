/*
 * Serves a fixed list of page views to a ViewPager and uses each view itself as the page key.
 * Pages are added and removed by index modulo the list size, and because getCount returns that
 * size, the index is left unchanged in normal use.
 */
package com.gensee.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ChatViewPageAdapterV1 extends PagerAdapter {
    
    // 界面列表  
    private List<View> mListViews;  
      
    /**
     *
     * 构造函数
     *
     * @param mListViews list
     */
    public ChatViewPageAdapterV1(List<View> mListViews)  
    {  
        this.mListViews = mListViews;//构造方法，参数是我们的页卡  
    }  
  
    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object)   
    {     
       container.removeView(mListViews.get(position % mListViews.size()));
    }
  
    @Override
    public Object instantiateItem(ViewGroup container, int position)   
    {   
        try
        {
            // The page is inserted at child index 0. Any exception from addView, such as the view
            // already having a parent, is swallowed and the view is still returned as the key.
            container.addView(mListViews.get(position % mListViews.size()),
                    0);
        }
        catch (Exception e)
        {
        }
        return mListViews.get(position % mListViews.size());  
    }  
  
    @Override
    public int getCount()   
    {             
        return mListViews.size();//返回页卡的数量  
    }  
      
    @Override
    public boolean isViewFromObject(View view, Object object)   
    {     
        return view == object;  
    }  
  
   
}
