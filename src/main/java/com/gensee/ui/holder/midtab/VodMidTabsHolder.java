/*
 * Adds a fourth tab to the strip, looked up by generated R ids and styled together with the other
 * three on every activation. After the base layout restores or picks the active tab, that choice
 * is replayed to the listener as a click on the matching layout, so the listener receives the same
 * view it would from a user tap.
 */
package com.gensee.ui.holder.midtab;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gensee.eschool.R;

/**
 * @describe tabs处理界面点播版
 */
public class VodMidTabsHolder extends MidTabsHolder {

    private RelativeLayout lyTab4;
    protected Button tab4;

    public VodMidTabsHolder(View view, Object o) {
        super(view, o);
    }

    @Override
    protected void initComp(Object o) {
        super.initComp(o);

        tab4 = (Button) findViewById(R.id.btnTab4);

        lyTab4 = (RelativeLayout) findViewById(R.id.lyTab4);
        lyTab4.setOnClickListener(this);
    }

    @Override
    public void layout(Bundle savedInstanceState) {
        super.layout(savedInstanceState);

        if (savedInstanceState != null) {
            // The base layout has no branch for lyTab4, so a restored lyTab4 id is activated here.
            if (activeTabId == R.id.lyTab4) {
                activeTab(ACTIVE_TAB4, null);
            }
        }

        // Notifies the listener without changing activeTabId; if no tab was chosen (id 0) or no
        // listener is set, nothing is sent.
        if (activeTabId == R.id.lyTab1) {
            if (mListener != null) {
                mListener.onClick(lyTab1);
            }
        } else if (activeTabId == R.id.lyTab2) {
            if (mListener != null) {
                mListener.onClick(lyTab2);
            }
        } else if (activeTabId == R.id.lyTab3) {
            if (mListener != null) {
                mListener.onClick(lyTab3);
            }
        } else if (activeTabId == R.id.lyTab4) {
            if (mListener != null) {
                mListener.onClick(lyTab4);
            }
        }
    }


    @Override
    protected void activeTab(View activeView) {
        // The base call restyles tabs 1 to 3, then lyTab4 gets the same active or normal styling.
        super.activeTab(activeView);

        activeTab(activeView, lyTab4);
    }
}
