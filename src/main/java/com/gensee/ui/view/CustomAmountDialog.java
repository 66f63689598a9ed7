/*
 * Builds a bottom-anchored dialog from the gs_custom_amount_dialog layout and hands the inflated
 * layout and the dialog to AmountInputHolder, which runs the input.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gensee.ui.holder.AmountInputHolder;
import com.gensee.utils.ResManager;

/**
 * Bottom dialog to type a reward amount (gs_custom_amount_dialog), run by AmountInputHolder.
 */
public class CustomAmountDialog extends Dialog {

    public CustomAmountDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomAmountDialog create() {
            // The layout root must be a ResizeLayout, or the cast throws ClassCastException.
            ResizeLayout layout = (ResizeLayout) LayoutInflater.from(context)
                    .inflate(ResManager.getLayoutId("gs_custom_amount_dialog"), null);
            CustomAmountDialog dialog = new CustomAmountDialog(context,
                    ResManager.getStyleId("gs_chat_input_dialog"));
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Keyboard opens with the dialog and the window resizes so the input stays above it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            new AmountInputHolder(layout, dialog);
            return dialog;
        }
    }
}
