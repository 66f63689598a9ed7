/*
 * Binds pad-layout rows for live question-and-answer messages. Each row shows either a question
 * alone, with a "same question" button and count, or the question together with its answer. Rows
 * are built by createView and filled by PadQaViewHolder.initValue, which reads the RtQaMsg at the
 * position and picks one of the two layouts by whether its answer is empty. The set qSet holds
 * keys of questions this user has already seconded. A background thread started in createView and
 * each successful click both reload it from local storage under the adapter's lock, and binding
 * reads it to set the button state and the count.
 */
package com.gensee.ui.holder.pad;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.eschool.R;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.ui.holder.qa.impl.BaseQaAdapter;
import com.gensee.utils.DateUtil;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.utils.StringUtil;

import java.util.concurrent.ConcurrentSkipListSet;

/**
 * qa item adapter
 */
public class PadQaAdapter extends BaseQaAdapter {
  /**
   * Context from the most recent createView call; initValue reads colors from it, and the click
   * handler passes it to the server request and to local storage.
   */
  private Context context;
  // Saved keys of questions already marked as "same question"
  private volatile ConcurrentSkipListSet<String> qSet = new ConcurrentSkipListSet<>();

  @Override
  protected View createView(final Context context) {
    this.context = context;

    // Deletes outdated local files and reloads the saved keys off the UI thread, so inflation does
    // not wait on storage; locking on the adapter keeps this reload from interleaving with the
    // save-and-reload done in the click callback.
    new Thread(new Runnable() {

      @Override
      public void run() {
        GenseeUtils.deleteOutDateFile(context);
        synchronized (PadQaAdapter.this) {
          qSet = GenseeUtils.getSavedQuestionList(context,qSet);
        }
      }
    }).start();

    // Inflated with no parent, so no parent layout params are applied at this point.
    return LayoutInflater.from(context).inflate(R.layout.gs_pad_qa_item_layout, null);
  }

  @Override
  protected AbstractViewHolder createViewHolder(View view) {
    return new PadQaViewHolder(view);
  }

  /**
   * Scans every item and returns true when any item with this question id has a non-empty answer;
   * a null list or an empty id gives false. For example, if an unanswered q1 is followed by an
   * answered entry with id q1, the result is true.
   */
  public boolean isQuestionAnswered(String questId) {
    boolean b = false;
    if (objectList == null || TextUtils.isEmpty(questId)) {
      return false;
    }
    for (int i = 0; i < objectList.size(); i++) {
      RtQaMsg rtQaMsg = (RtQaMsg) getItem(i);
      if (rtQaMsg != null && questId.equals( rtQaMsg.getQuestId()) && !TextUtils.isEmpty(rtQaMsg.getAnswer())) {
        b = true;
      }
    }
    return b;
  }

  // Whether the "same question" button was already clicked for this question
  private boolean isClickedSameQuestion(String questId){
    // The key combines the live id or number, the local user's id and the question id, so a saved
    // click is tied to this session and this user.
    String questKey = PlayerLive.getIns().getLiveIdOrNumber() + PlayerLive.getIns().getSelf().getId()+questId;
    // Only keys that have been loaded into qSet match, so until the background load finishes this
    // returns false.
    return qSet.contains(questKey);
  }


  /**
   * Holds the views of one row; initView looks them up once and initValue fills them for each
   * bound position.
   */
  private class PadQaViewHolder extends AbstractViewHolder {
    // Only questions
    private LinearLayout lyOnlyQuestion;
    private TextView tvOnlyQuestionTip;
    private TextView tvOnlyQuestionTime;
    private TextView tvOnlyQuestionContent;
    private TextView qa_same_count_tv;

    // with answer
    private LinearLayout lyAnswer;
    private TextView tvQuestionTip;
    private TextView tvQuestionTime;
    private TextView tvQuestionContent;
    private TextView btnSameQuestion;
    private TextView tvAnswerName;
    private TextView tvAnsweredTime;
    private TextView tvAnsweredContent;
    private ImageView ivAnswerQuestionExpandIv;

    public PadQaViewHolder(View view) {
      super(view);
    }

    @Override
    public void initView(View view) {
      // Only questions
      lyOnlyQuestion = (LinearLayout) view.findViewById(ResManager.getId("qa_only_question_ly"));
      // Ids in this group are resolved by name through ResManager, while the later lookups use
      // generated R ids.
      tvOnlyQuestionTip = (TextView) view.findViewById(ResManager.getId("qa_only_question_tip_tv"));
      tvOnlyQuestionTime = (TextView) view.findViewById(ResManager.getId("qa_only_question_time_tv"));
      tvOnlyQuestionContent = (TextView) view.findViewById(ResManager.getId("qa_only_question_content_tv"));

      // with answer
      lyAnswer = (LinearLayout) view.findViewById(ResManager.getId("qa_answer_ly"));
      tvQuestionTip = (TextView) view.findViewById(ResManager.getId("qa_question_tip_tv"));
      tvQuestionTime = (TextView) view.findViewById(ResManager.getId("qa_question_time_tv"));
      tvQuestionContent = (TextView) view.findViewById(ResManager.getId("qa_question_content_tv"));
      ivAnswerQuestionExpandIv = (ImageView) view.findViewById(ResManager.getId("qa_answer_question_expand_iv"));

      btnSameQuestion = (TextView) view.findViewById(R.id.btnSameQuestion);
      tvAnswerName = (TextView) view.findViewById(R.id.tvAnswerName);
      tvAnsweredTime = (TextView) view.findViewById(R.id.tvAnsweredTime);
      tvAnsweredContent = (TextView) view.findViewById(R.id.tvAnsweredContent);
      qa_same_count_tv = (TextView)view.findViewById(R.id.qa_same_count_tv);
    }

    /**
     * Resolves string resources through the row's own context.
     */
    private String getString(int id) {
      return lyOnlyQuestion.getContext().getResources().getString(id);
    }

    @Override
    public void initValue(int position) {
      // Final because the click listener and its callback capture it; the listener is registered
      // again on every bind, so a recycled row acts on its current message.
      final RtQaMsg rtQaMsg = (RtQaMsg) getItem(position);
      String answer = rtQaMsg.getAnswer();

      // Text colors are set again on every bind rather than only once.
      tvOnlyQuestionContent.setTextColor(PadQaAdapter.this.context.getResources().getColor(R.color.gs_white));
      tvQuestionContent.setTextColor(PadQaAdapter.this.context.getResources().getColor(R.color.gs_white));

      UserInfo userInfo = PlayerLive.getIns().getSelf();
      // When there is no self user, every row is treated as someone else's question.
      boolean isMine = userInfo != null && rtQaMsg.getQuestOwnerId() == userInfo.getId();
      long questTimgstamp = rtQaMsg.getQuestTimgstamp();

      GenseeUtils.getActivityFromView(tvQuestionContent);
      // An empty answer selects the question-only layout; any answer text selects the combined
      // question-and-answer layout.
      if (StringUtil.isEmpty(answer)) //Question only
      {
        lyOnlyQuestion.setVisibility(View.VISIBLE);
        lyAnswer.setVisibility(View.GONE);
        tvOnlyQuestionTip.setText(isMine ? getString(ResManager.getStringId("gs_chat_me")) :
                GenseeUtils.filterNickName(rtQaMsg.getQuestOwnerName()));

        // Sends the "same question" request; the result comes back through OnTaskRet and is posted
        // to the button's thread before any view is touched.
        btnSameQuestion.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            PlayerLive.getIns().sameQuestion(context, rtQaMsg.getQuestId(), new OnTaskRet() {
              @Override
              public void onTaskRet(final boolean suc, final int i, final String s) {
                // Save the question id locally, then reload the saved list
                btnSameQuestion.post(new Runnable() {
                  @Override
                  public void run() {
                    // On failure the button is enabled again so the user can retry. On success the
                    // id is saved, the set is reloaded, and the count then reads 1.
                    if (!suc) {
                      btnSameQuestion.setEnabled(true);
                      return;
                    }
                    synchronized (PadQaAdapter.this) {
                      GenseeUtils.saveQuestionId(context,rtQaMsg.getQuestId());
                      qSet = GenseeUtils.getSavedQuestionList(context,qSet);
                    }
                    String content = String.format(getString(R.string.gs_same_question_count),
                            isClickedSameQuestion(rtQaMsg.getQuestId()) ? "1" : "0");
                    qa_same_count_tv.setText(content);
                  }
                });
              }
            });
            // Disabled right after sending, so further clicks cannot send a second request while
            // this one is pending.
            btnSameQuestion.setEnabled(false);

          }
        });
        // Enabled only for an unanswered question that this user has not seconded and did not ask;
        // for the user's own question it is both disabled and hidden by the next line.
        btnSameQuestion.setEnabled(!isQuestionAnswered(rtQaMsg.getQuestId()) && !(isClickedSameQuestion(rtQaMsg.getQuestId())) && !isMine);
        btnSameQuestion.setVisibility(isMine ? View.GONE : View.VISIBLE);

        // The count is "1" when this user has seconded the question and "0" otherwise, so it does
        // not include other users.
        String content = String.format(getString(R.string.gs_same_question_count),
                isClickedSameQuestion(rtQaMsg.getQuestId()) ? "1" : "0");
        qa_same_count_tv.setText(content);
        // Keeps only the characters from index 11 onward of the formatted date, and a missing
        // timestamp (zero or less) gives an empty label.
        if (questTimgstamp > 0)
          tvOnlyQuestionTime.setText(DateUtil.getStringDateShort(questTimgstamp).substring(11));
        else
          tvOnlyQuestionTime.setText("");
        tvOnlyQuestionContent.setText(rtQaMsg.getQuestion());
      } else //Q&A
      {
        lyOnlyQuestion.setVisibility(View.GONE);
        lyAnswer.setVisibility(View.VISIBLE);

        tvQuestionTip.setText(isMine ? getString(ResManager.getStringId("gs_chat_me")) :
                GenseeUtils.filterNickName(rtQaMsg.getQuestOwnerName()));

        if (questTimgstamp > 0)
          tvQuestionTime.setText(DateUtil.getStringDateShort(questTimgstamp).substring(11));
        else
          tvQuestionTime.setText("");
        tvQuestionContent.setText(rtQaMsg.getQuestion());

        tvAnswerName.setText(GenseeUtils.filterNickName(rtQaMsg.getAnswerOwner()));
        long aTime = rtQaMsg.getAnswerTimestamp();
        if (aTime > 0)
          tvAnsweredTime.setText(DateUtil.getStringDateShort(aTime).substring(11));
        else
          tvAnsweredTime.setText("");
        answer = rtQaMsg.getAnswer();

        tvAnsweredContent.setText(answer);
      }
    }
  }

  /**
   * Sets the right margin of the answer text to the qa_item_hor dimension when expanded, and to
   * qa_answer_content_margin otherwise. The view's layout params must be ConstraintLayout params,
   * or the cast throws.
   */
  private void changeAnswerContentMargin(Activity activity, boolean expand, TextView ansewerContent) {
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ansewerContent.getLayoutParams();
    int rightPaddingPx = activity.getResources().getDimensionPixelSize(R.dimen.qa_answer_content_margin);
    int rightPaddingExpandPx = activity.getResources().getDimensionPixelSize(R.dimen.qa_item_hor);
    if (expand) {
      layoutParams.rightMargin = rightPaddingExpandPx;
    } else {
      layoutParams.rightMargin = rightPaddingPx;
    }
    ansewerContent.setLayoutParams(layoutParams);
  }


}
