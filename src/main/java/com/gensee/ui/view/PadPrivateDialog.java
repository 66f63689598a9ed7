/*
 * Builds the pad private-chat dialog. create() inflates the private chat layout into a
 * Dialog_normal-styled dialog anchored at the bottom, then binds a PadPrivateInputHolder that
 * receives the target UserInfo, the dialog and the canSend flag.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.eschool.R;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.pad.PadPrivateInputHolder;

public class PadPrivateDialog extends Dialog{
    public PadPrivateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private View layout;
        protected Context context;
        /**
         * Null until create() runs, and replaced on each call along with the new dialog.
         */
        public PadPrivateInputHolder padPrivateInputHolder;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * userInfo and canSend are only passed through to the holder, which gets them at
         * construction.
         */
        public PadPrivateDialog create(UserInfo userInfo, boolean canSend) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(
                    R.layout.gs_pad_private_chat_dialog_layout, null);

            PadPrivateDialog dialog = new PadPrivateDialog(context, R.style.Dialog_normal);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            padPrivateInputHolder = new PadPrivateInputHolder(layout, userInfo, dialog, canSend);

            return dialog;
        }
    }
}
