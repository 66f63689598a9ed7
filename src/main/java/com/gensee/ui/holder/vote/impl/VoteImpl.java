/*
 * Receives vote and card events as an OnVoteListener and routes them. Card-type groups go straight
 * to the card listener. Ordinary vote groups and vote results are queued and handed to the
 * receiver-holder listener one at a time. One lock object guards the queue and the bNeedPop flag,
 * so after a group is shown no other group is shown until popNextVoteGroup sets the flag again.
 * Groups the user already submitted are dropped using an in-memory id list and, inside
 * PadReceiverActivity, a saved set loaded on a background thread. Ids of published results are
 * recorded so callers can ask whether a vote has finished.
 */
package com.gensee.ui.holder.vote.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gensee.core.PlayerLive;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

public class VoteImpl implements OnVoteListener {
	private final static String TAG = "VoteImpl";
	private final Context context;

	private List<VotePlayerGroup> voteGroupList;
	/**
	 * Ids of groups whose result has been published; filled in onVotePublishResult without
	 * duplicates and read by isVoteFinish.
	 */
	private List<String> haveFinishList;

	/**
	 * Ids submitted in this session; onVotePublish checks it to drop a repeated publish of a group
	 * already answered.
	 */
	private List<String> haveCommitList;

	/**
	 * Lock for voteGroupList and bNeedPop; every method that touches the queue holds it.
	 */
	private Object object;

	private OnVoteReceiverHolderListener onVoteReceiverHolderListener;

	private OnVotImplResultListener onVotImplResultListener;

	private OnCardImplListener onCardImplListener;

	/**
	 * Saved commit keys, each made of the live id, the user id and the group id (see
	 * isVoteCommit); the constructor's loader thread replaces this reference with what it reads.
	 */
	private ConcurrentSkipListSet<String> voteCommitSet = new ConcurrentSkipListSet<String>();
	/**
	 * True while no queued group is on screen; cleared on each pop and set again only by
	 * popNextVoteGroup.
	 */
	private boolean bNeedPop = true;

	public VoteImpl(final Context context) {
		this.context = context;
		voteGroupList = new ArrayList<VotePlayerGroup>();
		haveFinishList = new ArrayList<String>();
		haveCommitList = new ArrayList<String>();
		object = new Object();
		bNeedPop = true;
		// Only the pad receiver screen keeps commits across runs, so only it cleans and loads the
		// saved set.
		if (context instanceof PadReceiverActivity) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					GenseeUtils.deleteVoteCommitOutDateFile(context);
					// Until this thread finishes, onVotePublish sees the initial empty set, so a
					// publish arriving early is not filtered by saved commits; the null checks
					// elsewhere cover a null return.
					voteCommitSet = GenseeUtils.getSavedVoteCommitList(
							context, voteCommitSet);
					GenseeLog.d(
							TAG,
							"voteCommitSet "
									+ (voteCommitSet == null ? 0
											: voteCommitSet.size()));
				}
			}).start();
		}
	}

	public void setOnVoteReceiverHolderListener(
			OnVoteReceiverHolderListener onVoteReceiverHolderListener) {
		this.onVoteReceiverHolderListener = onVoteReceiverHolderListener;
	}

	/**
	 * Records the id in memory and, on the pad receiver screen, also persists it; nothing stops
	 * the same id being added twice, which contains() tolerates.
	 */
	public void addToHaveCommitList(String voteGroupId) {
		haveCommitList.add(voteGroupId);
		if (context instanceof PadReceiverActivity) {
			GenseeUtils.saveCommitVoteId(context, voteGroupId);
		}
	}

	public boolean isVoteFinish(String groupID) {
		return haveFinishList.contains(groupID);
	}

	private void addVoteGroup(VotePlayerGroup voteGroup) {
		synchronized (object) {
			voteGroupList.add(voteGroup);
			_popVoteGroup();
		}
	}

	/**
	 * Caller must hold the lock. The head group is handed out only when a listener is set and
	 * bNeedPop is true; otherwise it stays queued. Example: publishes A then B arrive; A is shown
	 * and bNeedPop becomes false, B waits until popNextVoteGroup(true) shows it.
	 */
	private void _popVoteGroup() {
		if (voteGroupList.size() > 0 && onVoteReceiverHolderListener != null
				&& bNeedPop) {
			dismissPopMoreWindow();
			VotePlayerGroup voteGroup = voteGroupList.remove(0);
			onVoteReceiverHolderListener.onPopVoteGroup(voteGroup);
			bNeedPop = false;
		}
	}

	/**
	 * The bSuccess argument is not read; any call lets the next queued group be shown.
	 */
	public void popNextVoteGroup(boolean bSuccess) {
		synchronized (object) {
			this.bNeedPop = true;
			_popVoteGroup();
		}
	}

	/**
	 * Removes the first queued group with the same id, but only when the passed group itself has
	 * its publish-result flag set; getResuleVoteGroup checks the flag on the queued entry instead.
	 */
	public void removeResultVoteGroup(VotePlayerGroup votePlayerGroup) {
		synchronized (object) {
			VotePlayerGroup resultVoteGroup = null;
			if (votePlayerGroup != null && voteGroupList.size() > 0) {

				for (int i = 0; i < voteGroupList.size(); i++) {
					VotePlayerGroup playerGroup = voteGroupList.get(i);

					if (votePlayerGroup.isM_bPublishResult()
							&& votePlayerGroup.getM_strId().equals(
									playerGroup.getM_strId())) {
						resultVoteGroup = playerGroup;
						break;
					}
				}

				if (resultVoteGroup != null) {
					voteGroupList.remove(resultVoteGroup);
				}
			}
		}
	}

	/**
	 * Returns, without removing it, the first queued group with the same id whose own
	 * publish-result flag is set; null when the argument is null, the queue is empty or nothing
	 * matches.
	 */
	public VotePlayerGroup getResuleVoteGroup(VotePlayerGroup votePlayerGroup) {
		synchronized (object) {
			VotePlayerGroup resultVoteGroup = null;
			if (votePlayerGroup != null && voteGroupList.size() > 0) {

				for (int i = 0; i < voteGroupList.size(); i++) {
					VotePlayerGroup playerGroup = voteGroupList.get(i);

					if (playerGroup.isM_bPublishResult()
							&& votePlayerGroup.getM_strId().equals(
									playerGroup.getM_strId())) {
						resultVoteGroup = playerGroup;
						break;
					}
				}
			}
			return resultVoteGroup;
		}
	}

	@Override
	public void onVotePublish(VotePlayerGroup voteGroup) {
		GenseeLog.i(TAG, "onVotePublish");
		// isVoteCard returns false for null; card groups bypass both the queue and the commit
		// checks.
		if (isVoteCard(voteGroup)) {
			if (onCardImplListener != null) {
				GenseeLog.i(TAG, "onVotePublish card ");
				onCardImplListener.onCardPublish(voteGroup);
			}
		} else {

			if (voteGroup != null && haveCommitList.contains(voteGroup.getM_strId())) {
				GenseeLog.w(TAG, "onVotePublish voteGroup have commit,so return ! id=" + voteGroup.getM_strId());
				return;
			}

			if (context instanceof PadReceiverActivity) {

				GenseeLog.w(
						TAG,
						"voteCommitSet onVotePublish voteCommitSet.size()=["
								+ ((voteCommitSet == null) ? 0 : voteCommitSet
										.size()) + "]");
				// Short-circuit order means isVoteCommit is consulted only when the saved set has
				// entries.
				if (voteCommitSet != null && voteCommitSet.size() > 0
						&& isVoteCommit(voteGroup.getM_strId())) {
					GenseeLog.w(
							TAG,
							"onVotePublish voteCommitSet voteGroup have commit,so return ! id="
									+ voteGroup.getM_strId());
					return;
				}
			}
			addVoteGroup(voteGroup);
		}
	}

	/**
	 * Key pieces are joined with no separator; e.g. live id "100", user id "7" and group id "3"
	 * give "10073".
	 */
	private boolean isVoteCommit(String id) {
		String key = PlayerLive.getIns().getLiveIdOrNumber()
				+ PlayerLive.getIns().getSelf().getId() + id;
		if (voteCommitSet.contains(key)) {
			return true;
		}
		return false;
	}

	@Override
	public void onVotePublishResult(VotePlayerGroup voteGroup) {
		GenseeLog.i(TAG, "onVotePublishResult");
		if (!haveFinishList.contains(voteGroup.getM_strId())) {
			haveFinishList.add(voteGroup.getM_strId());
		}

		// Card results go only to the card listener; vote results go to the result listener and
		// are also queued, so they are shown through the same one-at-a-time path as a publish.
		if (isVoteCard(voteGroup)) {
			GenseeLog.i(TAG, "onVotePublishResult card result");
			if (onCardImplListener != null) {
				onCardImplListener.onCardResultPublish(voteGroup);
			}
		} else {
			GenseeLog.i(TAG, "onVotePublishResult vote result");
			if (onVotImplResultListener != null) {
				onVotImplResultListener.onVotResultPublish(voteGroup);
			}
			addVoteGroup(voteGroup);
		}
	}

	@Override
	public void onVoteSubmitRet(int ret) {
	}

	/**
	 * True as soon as any answer of a question whose type is not "text" is marked correct; text
	 * questions are skipped, and a group with no questions gives false.
	 */
	private boolean isHaveCorrected(VotePlayerGroup voteGroup) {
		boolean isCorrect = false;
		for (VotePlayerQuestion votePlayerQuestion : voteGroup.getM_questions()) {
			if (!"text".equals(votePlayerQuestion.getM_strType())) {
				for (VotePlayerAnswer votePlayerAnswer : votePlayerQuestion
						.getM_answers()) {
					if (votePlayerAnswer.isM_bCorrect()) {
						isCorrect = true;
						break;
					}
				}// for ans

				if (isCorrect) {
					break;
				}
			}
		}
		return isCorrect;
	}

	@Override
	public void onVotePostUrl(String url, long timeoutMs) {
		try {
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			it.setData(Uri.parse(url));
			// NEW_TASK is set because the stored context need not be an Activity; any exception
			// from starting the view, such as no matching handler, is only logged, and timeoutMs
			// is not used.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception ex) {
			GenseeLog.d(
					TAG,
					"onVotePostUrl ex.getMessage()=[" + ex.getMessage() + "]");
		}
	}

	public void setOnCardImplListener(OnCardImplListener onCardImplListener) {
		this.onCardImplListener = onCardImplListener;
	}

	public void setOnVotImplResultListener(
			OnVotImplResultListener onVotImplResultListener) {
		this.onVotImplResultListener = onVotImplResultListener;
	}

	/**
	 * Notified when a non-card vote result is published, before that result is queued.
	 */
	public interface OnVotImplResultListener {
		void onVotResultPublish(VotePlayerGroup voteGroup);
	}

	/**
	 * Receives each queued group when it is popped for display.
	 */
	public interface OnVoteReceiverHolderListener {
		void onPopVoteGroup(VotePlayerGroup voteGroup);
	}

	private void dismissPopMoreWindow() {
	}

	/**
	 * A group counts as a card when its vote type is exactly "publish_card" or
	 * "publish_cardresult".
	 */
	private static boolean isVoteCard(VotePlayerGroup voteGroup) {
		if (voteGroup == null) {
			return false;
		}
		boolean isVoteCard = false;
		String type = voteGroup.getVoteType();
		if ("publish_card".equals(type)
				|| "publish_cardresult".equals(type)) {
			isVoteCard = true;
		}
		return isVoteCard;
	}

	/**
	 * Receives card events, which skip the vote queue.
	 */
	public interface OnCardImplListener {
		void onCardPublish(VotePlayerGroup votePlayerGroup);

		void onCardResultPublish(VotePlayerGroup votePlayerGroup);

		void onCardSubmit(long voteid, int[] options);

		void onCardEnd();
	}

}
