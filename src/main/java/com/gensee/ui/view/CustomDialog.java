/*
 * Builds the app's message dialogs from a Builder that collects texts, listeners and colours and
 * applies them in create. create inflates the layout named by getLayoutId into a dialog from
 * newDialog, fills title, message and close button, calls bindExtra, and then binds both buttons
 * and the divider between them. Subclasses swap the layout and dialog class and add their own
 * fields through these three hooks.
 */
package com.gensee.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.gensee.eschool.R;

/**
 * The app's message dialog: optional title, message, optional close button and up to two
 * buttons (positive on the left, negative on the right). A button whose text is null or empty is
 * hidden; a button without listener just dismisses the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Keeps the dialog as wide as the screen after a rotation.
     */
    public void onConfigChanged(Activity activity) {
        if (null == getWindow() || null == activity) {
            return;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width in pixels of the current display, read after the rotation.
        lp.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        getWindow().setAttributes(lp);
    }

    public static class Builder {
        protected Context context;
        protected String title;
        protected String message;
        protected String positiveButtonText;
        protected String negativeButtonText;
        /**
         * Close button is hidden unless this is set.
         */
        protected boolean isShowCloseBtn = false;
        protected DialogInterface.OnClickListener positiveButtonClickListener;
        protected DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * 0 means no colour is set, and the layout's own colour stays.
         */
        protected int positiveTextColor = 0;
        protected int negativeTextColor = 0;
        /**
         * Set during create and kept, so the colour setters can still change a dialog already
         * built.
         */
        protected TextView positiveButton;
        protected TextView negativeButton;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIsShowCloseBtn(boolean isShowCloseBtn) {
            this.isShowCloseBtn = isShowCloseBtn;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveButtonText = text;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * A colour value; also applies to a dialog already created.
         */
        public Builder setPositiveButtonTextColor(int color) {
            this.positiveTextColor = color;
            if (null != positiveButton && color != 0) {
                positiveButton.setTextColor(color);
            }
            return this;
        }

        public Builder setNegativeButtonTextColor(int color) {
            this.negativeTextColor = color;
            if (null != negativeButton && color != 0) {
                negativeButton.setTextColor(color);
            }
            return this;
        }

        protected int getLayoutId() {
            return R.layout.gs_custom_dialog_layout;
        }

        protected CustomDialog newDialog() {
            return new CustomDialog(context, R.style.gs_custom_dialog);
        }

        /**
         * Fills the parts the subclass layout adds.
         */
        protected void bindExtra(View layout) {
        }

        public CustomDialog create() {
            final CustomDialog dialog = newDialog();
            View layout = LayoutInflater.from(context).inflate(getLayoutId(), null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvTitle = (TextView) layout.findViewById(R.id.gs_dialog_title);
            // Checked for null since a subclass layout may have no title view; message, close,
            // buttons and divider are read without such a check.
            if (null != tvTitle) {
                if (TextUtils.isEmpty(title)) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setText(title);
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }
            TextView tvMessage = (TextView) layout.findViewById(R.id.gs_dialog_message);
            if (TextUtils.isEmpty(message)) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setText(message);
            }
            View close = layout.findViewById(R.id.gs_dialog_close);
            close.setVisibility(isShowCloseBtn ? View.VISIBLE : View.GONE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel, unlike the buttons' dismiss, also fires any cancel listener the
                    // dialog has.
                    dialog.cancel();
                }
            });
            // Runs after the base fields and before the buttons are bound.
            bindExtra(layout);

            positiveButton = (TextView) layout.findViewById(R.id.gs_dialog_positive);
            negativeButton = (TextView) layout.findViewById(R.id.gs_dialog_negative);
            bindButton(dialog, positiveButton, positiveButtonText, positiveButtonClickListener,
                    DialogInterface.BUTTON_POSITIVE, positiveTextColor);
            bindButton(dialog, negativeButton, negativeButtonText, negativeButtonClickListener,
                    DialogInterface.BUTTON_NEGATIVE, negativeTextColor);
            boolean both = positiveButton.getVisibility() == View.VISIBLE
                    && negativeButton.getVisibility() == View.VISIBLE;
            View divider = layout.findViewById(R.id.gs_dialog_btn_divider);
            // Divider shows only between two visible buttons.
            divider.setVisibility(both ? View.VISIBLE : View.GONE);
            return dialog;
        }

        private void bindButton(final Dialog dialog, TextView button, String text,
                                final DialogInterface.OnClickListener listener, final int which, int color) {
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            if (color != 0) {
                button.setTextColor(color);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // A set listener replaces the dismiss, so it must close the dialog itself
                        // if it should close.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
