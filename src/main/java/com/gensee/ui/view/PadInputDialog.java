/*
 * Builds the pad input dialog. create() inflates a ResizeLayout into a full-screen-styled dialog
 * at the bottom and binds a PadInputHolder to it. It then sets the keyboard state, registers the
 * listener, prefills the text, and sets chat mode with its length limit.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gensee.eschool.R;
import com.gensee.ui.holder.pad.PadInputHolder;

public class PadInputDialog extends Dialog {

    public PadInputDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * The inflated root is cast to ResizeLayout, so the layout's root must be that type or
         * create() throws a ClassCastException.
         */
        private ResizeLayout layout;
        protected Context context;
        public PadInputHolder dialogInputHolder;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call builds a new dialog and replaces dialogInputHolder. maxChartLength is passed
         * only with the chat-mode flag.
         */
        public PadInputDialog create(PadInputHolder.InputListener mInputListene, boolean isChatInputMode, boolean showAvatar, CharSequence defalutEditText, int maxChartLength) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (ResizeLayout) inflater.inflate(
                    R.layout.gs_pad_input_dialog, null);

            PadInputDialog dialog = new PadInputDialog(context,
                    R.style.Dialog_Fullscreen);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // The holder is created before the keyboard branch because avatarOnclick in the branch
            // needs it.
            dialogInputHolder = new PadInputHolder(layout, dialog);
            // When the avatar panel is requested, the keyboard starts hidden and the panel is
            // opened at once. Otherwise the keyboard is shown as the dialog opens.
            if (showAvatar) {
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialogInputHolder.avatarOnclick();
            } else {
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            dialogInputHolder.setInputListener(mInputListene);
            dialogInputHolder.setDefaultText(defalutEditText);
            dialogInputHolder.setIsChatInputMode(isChatInputMode, maxChartLength);

            return dialog;
        }
    }
}
