/*
 * Extends CustomDialog's builder with a second message, using its own layout and the same dialog
 * style; the base create calls bindExtra to fill that message before it binds the buttons.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gensee.eschool.R;

/**
 * A CustomDialog with two messages (message on top, message2 below) and no title.
 */
public class CustomCloseBtnDialog extends CustomDialog {

    public CustomCloseBtnDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CustomDialog.Builder {
        private String message2;

        public Builder(Context context) {
            super(context);
        }

        public Builder setMessage2(String message2) {
            this.message2 = message2;
            return this;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.gs_custom_close_btn_dialog_layout;
        }

        @Override
        protected CustomDialog newDialog() {
            return new CustomCloseBtnDialog(context, R.style.gs_custom_dialog);
        }

        @Override
        protected void bindExtra(View layout) {
            TextView tvMessage2 = (TextView) layout.findViewById(R.id.gs_dialog_message2);
            // Hidden when null or empty, as the base message is.
            if (TextUtils.isEmpty(message2)) {
                tvMessage2.setVisibility(View.GONE);
            } else {
                tvMessage2.setText(message2);
            }
        }

        @Override
        public CustomCloseBtnDialog create() {
            // The cast holds because newDialog here creates a CustomCloseBtnDialog.
            return (CustomCloseBtnDialog) super.create();
        }
    }
}
