/*
 * Popup built once around the quality chosen at construction. Both entries share one click handler
 * that reports whether the high entry was hit and then closes the menu. Selection is set only in
 * the constructor, so showing a changed choice takes a new PopQuality.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gensee.eschool.R;

/**
 * Video quality menu: high (HD) or standard definition. The current choice is shown selected; a
 * tap tells the listener and closes the menu.
 */
public class PopQuality extends PopupWindow implements View.OnClickListener {

    public interface OnQualityClick {
        void onQuality(boolean isHD);
    }

    private final OnQualityClick qualityClick;

    public PopQuality(Context context, OnQualityClick qualityClick, boolean isHD) {
        super(context);
        this.qualityClick = qualityClick;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_quality_layout, null);
        View txtHigh = contentView.findViewById(R.id.txtQualityHigh);
        View txtNormal = contentView.findViewById(R.id.txtQualityNormal);
        txtHigh.setSelected(isHD);
        txtNormal.setSelected(!isHD);
        txtHigh.setOnClickListener(this);
        txtNormal.setOnClickListener(this);

        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The background together with outside touch and focus lets a tap outside or the back key
        // close the popup. Being transparent, it keeps the look of the layout itself.
        setBackgroundDrawable(context.getResources().getDrawable(R.color.gs_transparent));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        if (qualityClick != null) {
            // Any click that does not come from txtQualityHigh counts as standard. The listener
            // may be null; the menu closes either way.
            qualityClick.onQuality(v.getId() == R.id.txtQualityHigh);
        }
        dismiss();
    }

    /**
     * Opens the menu below the given view.
     */
    public void showWindow(View anchor) {
        showAsDropDown(anchor);
    }
}
