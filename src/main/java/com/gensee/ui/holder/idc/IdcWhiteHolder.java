package com.gensee.ui.holder.idc;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * The line list of the portrait screen: the landscape list on a light background, so the rows
 * that are not the current line are drawn dark.
 */
public class IdcWhiteHolder extends IdcBlackHolder {

    /**
     * One line of the room: its name and id; isSelect marks the current one in lists that show it.
     */
    public static class FastIdc {
        public String name;
        public String id;
        public boolean isSelect;
    }

    public IdcWhiteHolder(View rootView, Object param) {
        super(rootView, param);
    }

    @Override
    public void selectIdc() {
        super.selectIdc();
        for (int i = 0; i < lyIdcContent.getChildCount(); i++) {
            View child = lyIdcContent.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getCurrentTextColor() == Color.WHITE) {
                ((TextView) child).setTextColor(Color.DKGRAY);
            }
        }
    }
}
