/*
 * Binds each RtQaMsg row of the phone Q&A list to one item layout that holds two alternative
 * blocks: a question-only block and a question-with-answer block. The view holder looks up every
 * view once. Each bind then shows one block, hides the other, fills in the owner, time and text,
 * and caps the answer at a few lines. The expand state lives in the listener set through
 * BaseQaAdapter and is keyed by the answer text. Tapping the arrow flips that state there and
 * refreshes the list, so the row is bound again with the new line limit.
 */
package com.gensee.ui.holder.qa.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Phone Q&A rows: a question alone, or a question with its answer. A long answer is cut to a few
 * lines until its expand arrow is tapped.
 */
public class QaAdapter extends BaseQaAdapter {
    /**
     * The number of lines an answer shows while collapsed. An expanded answer gets
     * Integer.MAX_VALUE instead, which removes the cap.
     */
    private static final int ANSWER_COLLAPSED_LINES = 3;

    @Override
    protected View createView(Context context) {
        // The layout is inflated with a null parent, so its root gets no layout params from a
        // parent at this point.
        return LayoutInflater.from(context).inflate(ResManager.getLayoutId("gs_qa_item_layout"), null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View view) {
        return new QaViewHolder(view);
    }

    /**
     * Formats milliseconds as HH:mm:ss in the default locale. Zero or a negative value gives an
     * empty string, so a row with no timestamp shows a blank time. A new formatter is built on
     * each call.
     */
    private static String formatTime(long ms) {
        return ms > 0 ? new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(ms)) : "";
    }

    private class QaViewHolder extends AbstractViewHolder {
        /**
         * Views of the block shown while the question has no answer.
         */
        private LinearLayout lyOnlyQuestion;
        private TextView tvOnlyQuestionTip;
        private TextView tvOnlyQuestionTime;
        private TextView tvOnlyQuestionContent;

        /**
         * Views of the block shown once an answer exists, including the arrow that expands a long
         * answer.
         */
        private LinearLayout lyAnswer;
        private TextView tvQuestionTip;
        private TextView tvQuestionTime;
        private TextView tvQuestionContent;
        private TextView tvAnswerName;
        private TextView tvAnsweredTime;
        private TextView tvAnsweredContent;
        private ImageView ivAnswerExpand;

        public QaViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            lyOnlyQuestion = (LinearLayout) view.findViewById(ResManager.getId("qa_only_question_ly"));
            tvOnlyQuestionTip = (TextView) view.findViewById(ResManager.getId("qa_only_question_tip_tv"));
            tvOnlyQuestionTime = (TextView) view.findViewById(ResManager.getId("qa_only_question_time_tv"));
            tvOnlyQuestionContent = (TextView) view.findViewById(ResManager.getId("qa_only_question_content_tv"));

            lyAnswer = (LinearLayout) view.findViewById(ResManager.getId("qa_answer_ly"));
            tvQuestionTip = (TextView) view.findViewById(ResManager.getId("qa_question_tip_tv"));
            tvQuestionTime = (TextView) view.findViewById(ResManager.getId("qa_question_time_tv"));
            tvQuestionContent = (TextView) view.findViewById(ResManager.getId("qa_question_content_tv"));
            tvAnswerName = (TextView) view.findViewById(ResManager.getId("tvAnswerName"));
            tvAnsweredTime = (TextView) view.findViewById(ResManager.getId("tvAnsweredTime"));
            tvAnsweredContent = (TextView) view.findViewById(ResManager.getId("tvAnsweredContent"));
            ivAnswerExpand = (ImageView) view.findViewById(ResManager.getId("qa_answer_question_expand_iv"));
        }

        @Override
        public void initValue(int position) {
            final RtQaMsg msg = (RtQaMsg) getItem(position);
            UserInfo self = PlayerLive.getIns().getSelf();
            // The row counts as the user's own when the question owner id equals the current
            // user's id. If there is no current user, every row shows the owner's filtered
            // nickname.
            boolean isMine = self != null && msg.getQuestOwnerId() == self.getId();
            String owner = isMine ? lyAnswer.getContext().getString(ResManager.getStringId("gs_chat_me"))
                    : GenseeUtils.filterNickName(msg.getQuestOwnerName());
            // The question timestamp is stored in seconds (QaImpl sets it from now / 1000), so it
            // is scaled to milliseconds here. The answer timestamp is already in milliseconds and
            // is formatted as is.
            String questTime = formatTime(msg.getQuestTimgstamp() * 1000);
            final String answer = msg.getAnswer();
            // An empty answer selects the question-only block. Each branch sets the visibility of
            // both blocks because a reused row view may still be showing the other one.
            if (StringUtil.isEmpty(answer)) {
                lyOnlyQuestion.setVisibility(View.VISIBLE);
                lyAnswer.setVisibility(View.GONE);
                tvOnlyQuestionTip.setText(owner);
                tvOnlyQuestionTime.setText(questTime);
                tvOnlyQuestionContent.setText(msg.getQuestion());
            } else {
                lyOnlyQuestion.setVisibility(View.GONE);
                lyAnswer.setVisibility(View.VISIBLE);
                tvQuestionTip.setText(owner);
                tvQuestionTime.setText(questTime);
                tvQuestionContent.setText(msg.getQuestion());
                tvAnswerName.setText(GenseeUtils.filterNickName(msg.getAnswerOwner()));
                tvAnsweredTime.setText(formatTime(msg.getAnswerTimestamp()));
                tvAnsweredContent.setText(answer);
                // Without a listener the answer always stays collapsed.
                final boolean expand = onQaAdapterListener != null && onQaAdapterListener.isAnswerExpand(answer);
                tvAnsweredContent.setMaxLines(expand ? Integer.MAX_VALUE : ANSWER_COLLAPSED_LINES);
                ivAnswerExpand.setSelected(expand);
                // The click keeps the expand value from this bind. That works because
                // notifyDataSetChanged binds the row again, which reads the new state and sets a
                // new listener. Rows whose answer text is identical share one expand state.
                ivAnswerExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onQaAdapterListener != null) {
                            onQaAdapterListener.setAnswerExpand(answer, !expand);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
