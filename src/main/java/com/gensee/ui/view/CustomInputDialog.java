/*
 * Builds a dialog pinned to the bottom of the window, with a ResizeLayout as its content and a
 * private input holder wired to it. create() is the only place that makes the holder, so a
 * CustomInputDialog built with its constructor alone has neither content nor input handling. The
 * holder reads the chat mode and the enable flag from a hosting BaseLiveActivity when there is
 * one. It switches between the soft keyboard and an emotion panel, and on send it hands the text
 * on. It keeps the dialog so it can dismiss it after an outside tap or a send.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gensee.adapter.GridViewAvatarAdapter;
import com.gensee.ui.BaseLiveActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.EmotionHolder;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.utils.ResManager;

/**
 * Public chat input over the full-screen video (gs_custom_input_dialog). A message goes to
 * LiveActivity.sendPublicMsg, which updates both chat lists; elsewhere to the chat impl.
 */
public class CustomInputDialog extends Dialog {

    public CustomInputDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomInputDialog create() {
            // Inflated with a null parent, so the root gets its size only from the MATCH_PARENT
            // params that addContentView applies below.
            ResizeLayout layout = (ResizeLayout) LayoutInflater.from(context)
                    .inflate(ResManager.getLayoutId("gs_custom_input_dialog"), null);
            CustomInputDialog dialog = new CustomInputDialog(context,
                    ResManager.getStyleId("gs_chat_input_dialog"));
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Bottom gravity together with ADJUST_RESIZE lets the window shrink above the
            // keyboard, and STATE_VISIBLE asks for the keyboard as soon as the dialog shows.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The holder is not kept in a field; the view listeners it registers, such as the
            // touch listener in initComp, refer back to it.
            new DialogInputHolder(layout, dialog);
            return dialog;
        }
    }

    private static class DialogInputHolder extends InputBottomHolder implements
            GridViewAvatarAdapter.SelectAvatarInterface {

        private EmotionHolder emotionHolder;
        private Dialog dialog;

        DialogInputHolder(View rootView, Dialog dialog) {
            super(rootView, dialog);
        }

        @Override
        protected void initData(Object data) {
            // The data object is cast, so whatever the base holder passes here must be a Dialog;
            // the constructor hands it the dialog.
            dialog = (Dialog) data;
        }

        @Override
        protected void initComp(Object data) {
            super.initComp(data);
            nCurSelectIndex = 0;
            // A finger lifted on lyBottomTop closes both the keyboard and the dialog; returning
            // false leaves the event to any other handling of that view.
            lyBottomTop.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hideKeyBoard();
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            AbsChatImpl chatImpl = chatImpl();
            // With no BaseLiveActivity host, the input starts as if every chat were allowed.
            onChatMode(chatImpl == null ? AbsChatImpl.CHAT_MODE_ALLOW_ALL : chatImpl.getChatMode());
        }

        private AbsChatImpl chatImpl() {
            // Returns null when the context is not a BaseLiveActivity, so every caller checks for
            // null.
            return getContext() instanceof BaseLiveActivity
                    ? ((BaseLiveActivity) getContext()).getChatImpl() : null;
        }

        @Override
        protected void initAvatar(View root) {
            // Built only once; later calls reuse the same panel, which starts hidden.
            if (emotionHolder == null) {
                emotionHolder = new EmotionHolder(root.findViewById(
                        ResManager.getId("gs_viewpageexpressionlinear")), this);
                emotionHolder.show(false);
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The avatar icon works as a toggle. When it is selected the emotion panel shows and
            // the keyboard hides; when it is unselected the keyboard comes back. A tap on the text
            // field always closes the panel.
            if (v.getId() == ResManager.getId("gs_chat_avatar_iv")) {
                ivAvatar.setSelected(!ivAvatar.isSelected());
                emotionPanel(ivAvatar.isSelected());
                if (ivAvatar.isSelected()) {
                    hideKeyBoard();
                } else {
                    showKeyBoard();
                }
            } else if (v.getId() == ResManager.getId("chat_content_edt")) {
                emotionPanel(false);
            }
        }

        @Override
        protected void emotionPanel(boolean isShow) {
            // Relies on initAvatar having created emotionHolder. Closing the panel also clears the
            // icon's selected state, so the icon and the panel stay in step.
            emotionHolder.show(isShow);
            if (!isShow) {
                ivAvatar.setSelected(false);
            }
        }

        @Override
        public void selectAvatar(String value, Drawable avatar) {
            // Only the emotion's text value goes into the input; the drawable is ignored.
            insertValue(value);
        }

        @Override
        protected boolean processPublicChatDisable() {
            AbsChatImpl chatImpl = chatImpl();
            // Refuses when the mode is deny or chat is switched off, shows a notice and returns
            // true. With no chat impl, sending is allowed.
            if (chatImpl != null && (chatImpl.getChatMode() == AbsChatImpl.CHAT_MODE_DENY
                    || !chatImpl.getChatEnable())) {
                showMsgBottom(getString(ResManager.getStringId("chat_public_disable")));
                return true;
            }
            return false;
        }

        @Override
        protected void send(String content, String richText) {
            // A LiveActivity host takes the message itself, and any other BaseLiveActivity host
            // gets it through its chat impl. With neither, the text is dropped, yet the keyboard
            // and the dialog still close.
            if (getContext() instanceof LiveActivity) {
                ((LiveActivity) getContext()).sendPublicMsg(content, richText);
            } else if (chatImpl() != null) {
                chatImpl().sendPublicMsg(content, richText);
            }
            hideKeyBoard();
            dialog.dismiss();
        }
    }
}
