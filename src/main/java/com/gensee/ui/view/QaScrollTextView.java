package com.gensee.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text line of the Q&A tip in the top message bar.
 */
public class QaScrollTextView extends TextView {

    public QaScrollTextView(Context context) {
        super(context);
    }

    public QaScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QaScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
