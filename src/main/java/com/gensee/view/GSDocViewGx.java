package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gensee.pdu.GSDocView;

/**
 * The live document view: GSDocView plus the calls the live screen makes when it resets or closes.
 */
public class GSDocViewGx extends GSDocView {

    public GSDocViewGx(Context context) {
        super(context);
    }

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSDocViewGx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drops the page shown, e.g. after a reconnect, until the room sends one again.
     */
    public void resetDocPage() {
        docViewImpl.setDocPage(null);
    }

    /**
     * Releases the page and annotations when the screen goes away.
     */
    public void destroy() {
        docViewImpl.clear();
        docViewImpl.setOnDocViewClickedListener(null);
    }
}
