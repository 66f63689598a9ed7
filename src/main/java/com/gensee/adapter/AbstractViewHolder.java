package com.gensee.adapter;

import android.view.View;

/**
 * Row holder: initView finds the row's views once, initValue binds a position.
 */
public abstract class AbstractViewHolder {

    public AbstractViewHolder(View view) {
        initView(view);
    }

    public abstract void initView(View view);

    public abstract void initValue(int position);
}
