/*
 * Drives the pad question-and-answer panel by wiring the message list and its PadQaAdapter, the
 * own-questions panel (QaSelfHolder), the new-message banner and the input bar. QaMsgQueue
 * delivers message lists through callbacks. Lists for the public view are wrapped into Messages
 * tagged with codes 20000, 20001, 20004 or 20005 and passed to sendMessage, while lists for the
 * user's own questions go to QaSelfHolder.refreshMsg with codes 20002, 20006, 20007 or 20008.
 * Requests to the queue (refresh, load more, latest list, read flags) mostly run on ThreadPool, so
 * callers are not blocked. Touch coordinates recorded in onTouch later position the copy popup
 * opened by a long click.
 */
package com.gensee.ui.holder.pad;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.eschool.R;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.chat.NewMsgHolder;
import com.gensee.ui.holder.qa.BaseQaHolder;
import com.gensee.ui.holder.qa.QaSelfHolder;
import com.gensee.ui.holder.qa.impl.BaseQaAdapter;
import com.gensee.ui.holder.qa.impl.QaImpl;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问答holder
 */
public class PadQaHolder extends BaseQaHolder implements QaMsgQueue.OnQaHolderListener,
    InputBottomHolder.OnQaBottomListener, BaseQaAdapter.OnQaAdapterListener, QaSelfHolder.OnQaSelfListener,
    AdapterView.OnItemLongClickListener, View.OnTouchListener, NewMsgHolder.OnNewMsgListener {

  /**
   * Set from the constructor argument; questions typed by the user are sent through it.
   */
  private QaImpl qaImpl;
  private PadQcInputBottomHolder mInputBottomHolder;
  // 问答对应的holder
  private QaSelfHolder mSelfHolder;

  // 消息提示
  private NewMsgHolder mNewMsgHolder;

  /**
   * Expanded state of each answer, keyed by question id; an id that has never been set reads as
   * collapsed.
   */
  private Map<String, Boolean> answerExpandMap;
  /**
   * Screen coordinates of the last touch on the list, recorded in onTouch and used to place the
   * copy popup.
   */
  private int nowRawX;
  private int nowRawY;

  public QaImpl getQaImpl() {
    return qaImpl;
  }

  public PadQaHolder(View view, Object object) {
    super(view, object);
    // The constructor argument must be a QaImpl, or this cast throws.
    qaImpl = (QaImpl) object;
    // Registers this holder with the queue so that message-list callbacks arrive here.
    QaMsgQueue.getIns().setOnQaHolderListener(this);
    answerExpandMap = new HashMap<>();
    qaImpl.setOnQaMsgBottomListener(mInputBottomHolder);
  }

  /**
   * 设置输入组件holder
   */
  public void setQcInputBottomHolder(PadQcInputBottomHolder mInputBottomHolder) {
    this.mInputBottomHolder = mInputBottomHolder;
    // A null holder is accepted and simply gets no listener; otherwise the input bar's callbacks
    // reach this holder.
    if (mInputBottomHolder != null) {
      mInputBottomHolder.setOnQaBottomListener(this);
    }
  }

  @Override
  protected void initComp(Object obj) {
    super.initComp(obj);
    // Shown by the list whenever it has no items.
    final View view = findViewById(R.id.ly_qa_empty);
    view.setBackgroundColor(getContext().getResources().getColor(R.color.gs_pad_chat_bg));
    view.setVisibility(View.VISIBLE);
    findViewById(R.id.qa_view_layout_root).setBackgroundColor(getContext().getResources().getColor(R.color.gs_pad_chat_bg));
    lvChat.setEmptyView(view);

    // Long clicks and touches on the list also come back to this holder, feeding the copy popup.
    adapter = new PadQaAdapter();
    lvChat.setAdapter(adapter);
    adapter.setOnQaAdapterListener(this);
    lvChat.setOnItemLongClickListener(this);
    lvChat.setOnTouchListener(this);
    // Built with a null data object.
    mSelfHolder = new QaSelfHolder(findViewById(R.id.public_qa_my_ly),
        null);
    mSelfHolder.setOnQaSelfListener(this);
    clear();
    mNewMsgHolder = new NewMsgHolder(findViewById(R.id.new_msg_ly), null);
    mNewMsgHolder.setOnNewMsgListener(this);
  }

  @Override
  public void show(boolean show) {
    // Toggles only the root view; the list contents are kept while hidden.
    int visiblity = View.GONE;
    if (show) {
      visiblity = View.VISIBLE;
    }
    rootView.setVisibility(visiblity);
  }

  @Override
  public void clear() {

  }

  @Override
  public boolean isLvBottom() {
    return getLvBottom();
  }

  /**
   * Packs one update into a Message: the list goes in obj, the code in what, and the latest flag
   * under the key QALATEST.
   */
  private void refreshMsg(int flag, List<RtQaMsg> msgList, boolean latest) {
    Message msg = new Message();
    msg.obj = msgList;
    msg.what = flag;
    Bundle bundle = new Bundle();
    bundle.putBoolean("QALATEST", latest);
    msg.setData(bundle);
    sendMessage(msg);
  }

  @Override
  public void refreshMsg(List<RtQaMsg> msgList, boolean latest) {
    // Code 20000 marks a full refresh of the public list.
    refreshMsg(20000, msgList, latest);
  }

  @Override
  public void refresh() {
    // Runs on the pool so the queue's work stays off the calling thread; the result returns
    // through the queue's callbacks.
    ThreadPool.getInstance().execute(new Runnable() {

      @Override
      public void run() {
        QaMsgQueue.getIns().onMessageFresh();
      }
    });
  }

  @Override
  public void loadMore() {
    ThreadPool.getInstance().execute(new Runnable() {

      @Override
      public void run() {
        QaMsgQueue.getIns().onMessageLoadMore();
      }
    });
  }

  @Override
  public void onPullMsg(List<RtQaMsg> msgList, boolean latest) {
    // Code 20004 marks messages pulled from the queue.
    refreshMsg(20004, msgList, latest);
  }

  @Override
  public void onLoadMsg(List<RtQaMsg> msgList, boolean latest) {
    // Code 20005 marks a loaded batch.
    refreshMsg(20005, msgList, latest);
    // When that batch is the latest, messages are marked read up to the current time on a pool
    // thread.
    if (latest) {
      ThreadPool.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          QaMsgQueue.getIns().updateRtQaMsgReadFlag(Calendar.getInstance().getTimeInMillis());
        }
      });
    }
  }

  @Override
  public void sendQaMsg(final String msg) {
    // The question is sent first; the steps after that only decide whether to jump the visible
    // list to the latest messages.
    if (qaImpl != null) {
      qaImpl.sendQaMsg(msg);
    }

    if (mInputBottomHolder == null) {
      return;
    }

    // In own-questions mode the list is pinned to the bottom and reloaded only when it is not
    // already at the bottom or not the latest, and only when there is a current user.
    if (mInputBottomHolder.isSelfSelected()) { // 自己被选中
      if (mSelfHolder == null) {
        return;
      }
      if (!isSelfLvBottom() || !QaMsgQueue.getIns().isSelfQaLatest()) {
        final UserInfo userInfo = PlayerLive.getIns().getSelf();
        if (userInfo != null) {
          ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
              mSelfHolder.resetLvBottom(true);
              QaMsgQueue.getIns().getSelfQaLatestMsg(userInfo.getId());
            }
          });
        }
      }
    } else {
      // Public mode follows the same rule, using the main list's bottom flag and the queue's
      // latest state.
      if (!getLvBottom() || !QaMsgQueue.getIns().isQaLatest()) {
        ThreadPool.getInstance().execute(new Runnable() {
          @Override
          public void run() {
            setLvBottom(true);
            QaMsgQueue.getIns().getLatestQaMsgsList();
          }
        });

      }

    }
  }

  @Override
  public void refreshSelfMsg(final List<RtQaMsg> msgList, boolean latest) {
    // Posted so the hint is set on the view thread; an empty own-questions list shows the
    // qa_only_me text in the input bar.
    post(new Runnable() {
      @Override
      public void run() {
        if (msgList.size() <= 0 && mInputBottomHolder != null) {
          mInputBottomHolder.onlyMeMsg(getString(ResManager.getStringId("qa_only_me")));
        }
      }
    });

    if (mSelfHolder != null) {
      mSelfHolder.refreshMsg(20002, msgList, latest);
    }
  }

  @Override
  public void onPullSelfMsg(List<RtQaMsg> msgList, boolean latest) {
    if (mSelfHolder != null) {
      mSelfHolder.refreshMsg(20006, msgList, latest);
    }
  }

  @Override
  public void onLoadSelfMsg(List<RtQaMsg> msgList, boolean latest) {
    if (mSelfHolder != null) {
      mSelfHolder.refreshMsg(20007, msgList, latest);
    }
  }

  @Override
  public void onCancelMsg(List<RtQaMsg> msgList, boolean latest) {
    // Code 20001 marks a list updated after a cancellation.
    refreshMsg(20001, msgList, latest);

  }

  @Override
  public void querySelfMsg(boolean selfMode) {

    if (mSelfHolder != null) {
      mSelfHolder.show(selfMode);
    }

    // Entering own-questions mode hides the banner and fetches this user's latest questions.
    // Leaving it shows the banner with the queue's pending count, reloads the public list and
    // resets the own-questions list.
    if (selfMode) {
      showQaNewMsgs(false, 0);
      final UserInfo userInfo = PlayerLive.getIns().getSelf();
      if (userInfo != null) {
        ThreadPool.getInstance().execute(new Runnable() {

          @Override
          public void run() {
            QaMsgQueue.getIns().getSelfQaLatestMsg(userInfo.getId());
          }
        });
      }
    } else {
      showQaNewMsgs(true, QaMsgQueue.getIns().getMsgCount());
      QaMsgQueue.getIns().getMsgList();
      QaMsgQueue.getIns().resetSelfList();
    }
  }

  @Override
  public void onCancelSelfMsg(List<RtQaMsg> msgList, boolean latest) {
    if (mSelfHolder != null) {
      mSelfHolder.refreshMsg(20008, msgList, latest);
    }
  }

  @Override
  protected void initData(Object obj) {

  }

  @Override
  public int getLvWidth() {
    return lvChat.getWidth();
  }

  @Override
  public boolean isAnswerExpand(String id) {
    // Returns false when the id has no entry, so null is never unboxed.
    return answerExpandMap.get(id) == null ? false : answerExpandMap.get(id);
  }

  @Override
  public void setAnswerExpand(String id, boolean expand) {
    answerExpandMap.put(id, expand);
  }

  @Override
  public void notifyView(int reason, int value) {

  }

  @Override
  public boolean isSelfLvBottom() {
    // False when there is no own-questions panel.
    return ((mSelfHolder != null) && mSelfHolder.getLvBottom());
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, final View view, int pos, long id) {
    // Looks up the adapter item at the clicked position minus one; a null item is logged and the
    // long click is not handled.
    final RtQaMsg rtQaMsg = (RtQaMsg) adapter.getItem(pos - 1);

    if (rtQaMsg == null) {
      GenseeLog.e(TAG, "onItemLongClick rtQaMsg == null ");
      return false;
    }

    // Prefers the answer and its text view as the anchor, and falls back to the question and the
    // question-only view when the answer is empty.
    String msg = rtQaMsg.getAnswer();
    View anchor = view.findViewById(ResManager.getId("tvAnsweredContent"));
    if (TextUtils.isEmpty(msg)) {
      msg = rtQaMsg.getQuestion();
      anchor = view.findViewById(ResManager.getId("qa_only_question_content_tv"));
    }

    // Html.fromHtml turns any markup into plain text before it is offered for copying.
    msg = Html.fromHtml(msg).toString();
    showCopyPopupWindow(anchor, false, nowRawX, nowRawY, msg);

    // Returns false, so the long click is reported as not consumed.
    return false;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    nowRawY = (int) event.getRawY();
    nowRawX = (int) event.getRawX();
    // Returns false so the list still handles the touch for scrolling and clicks.
    return false;
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  protected void onScrollToBottom(boolean bottom) {
    super.onScrollToBottom(bottom);
    // Only when the list reaches the bottom, the queue holds the latest messages and the unread
    // count is non-zero are the count reset, the banner hidden and messages marked read at the
    // current time.
    if (bottom && QaMsgQueue.getIns().isQaLatest() && QaMsgQueue.getIns().getMsgCount() != 0) {
      QaMsgQueue.getIns().setMsgCount(0);
      showQaNewMsgs(false, 0);
      ThreadPool.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          QaMsgQueue.getIns().updateRtQaMsgReadFlag(Calendar.getInstance().getTimeInMillis());
        }
      });
    }
  }

  public void showQaNewMsgs(boolean show, int count) {
    mNewMsgHolder.setNewMsg(show, count);
  }

  @Override
  public void onNewMsgCount(int count) {
    showQaNewMsgs(true, count);
  }

  @Override
  public long getSelfUserId() {
    UserInfo userInfo = PlayerLive.getIns().getSelf();
    // Returns 0 when there is no current user.
    return userInfo == null ? 0L : userInfo.getId();
  }

  @Override
  public void onNewMsgClick() {
    // Unlike sendQaMsg, this asks the queue for the latest list on the calling thread.
    setLvBottom(true);
    QaMsgQueue.getIns().getLatestQaMsgsList();
  }


}
