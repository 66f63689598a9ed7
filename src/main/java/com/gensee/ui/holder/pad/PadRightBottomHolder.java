/*
 * Builds the lower-right panel of the pad layout, with chat, Q&A and medal-ranking tabs, and wires
 * its child holders together. initComp creates every child holder from the root view. One
 * PadQcInputBottomHolder instance is handed to the chat, full-screen chat and Q&A holders and to
 * the Q&A listener, so all of them drive a single input row. onClick switches tabs by showing one
 * content holder and hiding the others, and changeTabSelect restyles the tabs and the input row.
 * Chat-mode and self-enable callbacks are posted to the UI thread, where they push an enabled or
 * disabled state with a tip to the input bar, the full-screen chat and the private input. A chat
 * message that arrives while another tab is selected lights a red dot on the chat tab.
 */
package com.gensee.ui.holder.pad;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.ui.BaseLiveActivity;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.TopMsgTipHolder;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.holder.chat.ChatHolder;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.chat.impl.RTChatImpl;
import com.gensee.ui.holder.medalpraise.MedalEffectHolder;
import com.gensee.ui.holder.medalpraise.PraiseSendHolder;
import com.gensee.ui.holder.medalpraise.UserListHolder;
import com.gensee.ui.holder.medalpraise.impl.MedalPraiseImpl;
import com.gensee.ui.holder.qa.impl.QaImpl;
import com.gensee.utils.ResManager;

public class PadRightBottomHolder extends BaseHolder implements RTChatImpl.OnChatModeChangeListener ,ChatHolder.OnNewChatMsgListener {
	private String TAG = "PadRightBottomHolder";
	private PadFullScreenChatHolder padFullScreenChatHolder;
	private TopMsgTipHolder mTopMsgTipHolder;
	private PlayerChatImpl chatImpl;

	private PadChatHolder mChatHolder;
	private PadPrivateInputHolder padPrivateInputHolder;
	private PadQaHolder mPadQaHolder;
	private PadQcInputBottomHolder mPadQcInputBottomHolder;
	private QaImpl qaImpl;

	private UserListHolder userListHolder;
	private PadMedalPraiseCountHolder medalPraiseHolder;
	private MedalPraiseImpl medalPraiseImpl;
	private MedalEffectHolder medalEffectHolder;
	private TextView tv_tab_chat;
	private TextView tv_tab_qa;
	private TextView tv_tab_medal_sort;
	private ImageView gs_iv_tab_chat;
	private ImageView  gs_iv_tab_qa;
	private ImageView gs_iv_tab_medal_sort;
	private LinearLayout ly_chat_input;
	private View gs_pad_ll_chat;
	private View gs_pad_ll_qa;
	private View gs_pad_ll_medal_sort;
	private View iv_tab_chat_red;

	/**
	 * Taken from the hosting activity, not from the constructor argument; it is used only to
	 * register this holder for chat-mode changes.
	 */
	private AbsChatImpl playerChatImpl;
    /**
     * Tab indices passed to changeTabSelect; selectTab keeps the last one, and onNewChatMsg
     * compares it with CHAT_TAB.
     */
    private final int CHAT_TAB=0 ;
    private final int QA_TAB=1;
    private final int MEDAL_SORT_TAB=2;
    private int selectTab;

	public PadRightBottomHolder(View itemView, Object imple, Object... args) {
		super(itemView, imple, args);
		// Throws ClassCastException if imple is not a PlayerChatImpl; initComp performs the same
		// cast and assignment.
		chatImpl = (PlayerChatImpl)imple;
	}

	/**
	 * Only forwards to mChatHolder and does nothing while it is null; the field of the same name
	 * is set by initComp, not here.
	 */
	public void setPadFullScreenChatHolder(
			PadFullScreenChatHolder padFullScreenChatHolder) {
		if(this.mChatHolder != null) {
			this.mChatHolder.setPadFullScreenChatHolder(padFullScreenChatHolder);
		}
	}

	@Override
	protected void initComp(Object imple) {
		iv_tab_chat_red = findViewById(R.id.iv_tab_chat_red);

		ly_chat_input = (LinearLayout) findViewById(R.id.ly_chat_input);
		tv_tab_chat = (TextView) findViewById(R.id.tv_tab_chat);
		tv_tab_chat.setOnClickListener(this);
		tv_tab_qa = (TextView) findViewById(R.id.tv_tab_qa);
		tv_tab_qa.setOnClickListener(this);
		tv_tab_medal_sort = (TextView) findViewById(R.id.tv_tab_medal_sort);
		tv_tab_medal_sort.setOnClickListener(this);
		gs_iv_tab_chat = (ImageView) findViewById(R.id.gs_iv_tab_chat);
		gs_iv_tab_qa = (ImageView) findViewById(R.id.gs_iv_tab_qa);
		gs_iv_tab_medal_sort = (ImageView) findViewById(R.id.gs_iv_tab_medal_sort);

		chatImpl = (PlayerChatImpl)imple;
		// This single input-bar instance is shared by the chat, full-screen chat and Q&A holders
		// and by qaImpl's bottom listener.
		mPadQcInputBottomHolder= new PadQcInputBottomHolder(findViewById(R.id.relRightBottom), null);

		mTopMsgTipHolder = new TopMsgTipHolder(findViewById(R.id.msg_top_tip_rel), null);
		chatImpl.setTopMsgTipHolder(mTopMsgTipHolder);
		mChatHolder = new PadChatHolder(findViewById(R.id.relRightBottom), chatImpl);
		mChatHolder.setPadQcInputBottomHolder(mPadQcInputBottomHolder);
        mChatHolder.setOnNewChatMsgListener(this);
		padFullScreenChatHolder= new PadFullScreenChatHolder(findViewById(R.id.full_screen_chat_all), chatImpl);
		padFullScreenChatHolder.setPadQcInputBottomHolder(mPadQcInputBottomHolder);
		// Must run after mChatHolder is created, otherwise the null check silently skips the
		// hand-off.
		setPadFullScreenChatHolder(padFullScreenChatHolder);

		findViewById(R.id.ly_my_qa_empty);
        qaImpl=new QaImpl();
		((BaseWatchActivity)getContext()).getmPlayer().setOnQaListener(qaImpl);
		mPadQaHolder = new PadQaHolder(findViewById(R.id.qa_ly), qaImpl);
		mPadQaHolder.setQcInputBottomHolder(mPadQcInputBottomHolder);
		qaImpl.setOnQaMsgBottomListener(mPadQcInputBottomHolder);
		medalPraiseImpl = new MedalPraiseImpl();
		medalPraiseHolder = new PadMedalPraiseCountHolder(findViewById(R.id.medal_praise_count_rl), medalPraiseImpl);
		medalEffectHolder = new MedalEffectHolder(findViewById(R.id.medal_effect_rl), null);
		// Kept only locally; it reaches the praise effect holder through setPadPraiseEffectHolder
		// further down.
		PraiseSendHolder praiseSendHolder = new PraiseSendHolder(rootView,medalPraiseHolder);
		this.userListHolder = new UserListHolder(findViewById(R.id.medal_list_rl), medalPraiseImpl);
		mChatHolder.setUserListHolder(userListHolder);
		// Selects the chat tab at start-up; the tab views and ly_chat_input it touches must
		// already be looked up above.
		changeTabSelect(0);
		padPrivateInputHolder=new PadPrivateInputHolder(findViewById(R.id.gs_pad_chat_pright), null);
		mChatHolder.setPadPrivateInputHolder(padPrivateInputHolder);
		padFullScreenChatHolder.setPadPrivateInputHolder(padPrivateInputHolder);
		padFullScreenChatHolder.setUserListHolder(userListHolder);
		gs_pad_ll_chat= findViewById(R.id.gs_pad_ll_chat);
		gs_pad_ll_qa= findViewById(R.id.gs_pad_ll_qa);
		gs_pad_ll_medal_sort= findViewById(R.id.gs_pad_ll_medal_sort);
		gs_pad_ll_chat.setOnClickListener(this);
		gs_pad_ll_qa.setOnClickListener(this);
		gs_pad_ll_medal_sort.setOnClickListener(this);
		// Assumes the context is a BaseLiveActivity; its chat impl will report mode changes to
		// onChatModeChage.
		playerChatImpl = ((BaseLiveActivity) getContext()).getChatImpl();
		playerChatImpl.setOnChatModeChangeListener(this);
		PadPraiseEffectHolder padPraiseEffectHolder=new PadPraiseEffectHolder(findViewById(R.id.praise_effect_rl), medalPraiseImpl);
		praiseSendHolder.setPadPraiseEffectHolder(padPraiseEffectHolder);

	}

	@Override
	protected void initData(Object imple) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tab text and its surrounding layout map to the same branch. Each branch shows
		// exactly one of chat, Q&A or user list.
		if (id == R.id.tv_tab_chat || id == R.id.gs_pad_ll_chat) {
			mChatHolder.show(true);
			changeTabSelect(CHAT_TAB);
			// Index 0 is chat and 2 is Q&A. The refresh posted by getPublicChatEanable checks
			// nCurSelectIndex == 0, so the index is already 0 when it runs.
			mPadQcInputBottomHolder.setCurSelectIndex(0);
			getPublicChatEanable();
			mPadQaHolder.show(false);
			mPadQcInputBottomHolder.onHistoryPrivateMsg();
			userListHolder.show(false);
		} else if (id == R.id.tv_tab_qa || id == R.id.gs_pad_ll_qa) {
			changeTabSelect(QA_TAB);
			mPadQcInputBottomHolder.setCurSelectIndex(2);
			if (qaImpl!=null){
				mPadQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable());
			}
			mPadQaHolder.show(true);
			mPadQcInputBottomHolder.onHistoryQaMsg();
			mChatHolder.show(false);
			userListHolder.show(false);
		} else if (id == R.id.tv_tab_medal_sort || id == R.id.gs_pad_ll_medal_sort) {
			// The input-bar index is left unchanged here; changeTabSelect hides the input row for
			// this tab instead.
			changeTabSelect(MEDAL_SORT_TAB);
			mPadQaHolder.show(false);
			mChatHolder.show(false);
			userListHolder.show(true);
		}
	}

	/**
	 * Input row is visible only for CHAT_TAB and QA_TAB; index 2 or any other value hides it. The
	 * chosen tab gets the highlight colour and its indicator image, and the others get the normal
	 * colour and an invisible indicator, which keeps its space.
	 */
	public void changeTabSelect(int tabIndex){
		selectTab=tabIndex;
		if(tabIndex==CHAT_TAB||tabIndex==QA_TAB){
			ly_chat_input.setVisibility(View.VISIBLE);
		}else{
			ly_chat_input.setVisibility(View.GONE);
		}
		tv_tab_chat.setTextColor(tabIndex==CHAT_TAB?getContext().getResources().getColor(R.color.gs_pad_tab_back):getContext().getResources().getColor(R.color.gs_pad_tab_nomal_back));
		tv_tab_qa.setTextColor(tabIndex==QA_TAB?getContext().getResources().getColor(R.color.gs_pad_tab_back):getContext().getResources().getColor(R.color.gs_pad_tab_nomal_back));
		tv_tab_medal_sort.setTextColor(tabIndex==MEDAL_SORT_TAB?getContext().getResources().getColor(R.color.gs_pad_tab_back):getContext().getResources().getColor(R.color.gs_pad_tab_nomal_back));
		gs_iv_tab_chat.setVisibility(tabIndex==CHAT_TAB?View.VISIBLE:View.INVISIBLE);
		gs_iv_tab_qa.setVisibility(tabIndex==QA_TAB?View.VISIBLE:View.INVISIBLE);
		gs_iv_tab_medal_sort.setVisibility(tabIndex==MEDAL_SORT_TAB?View.VISIBLE:View.INVISIBLE);
		// Picking the chat tab clears the unread dot that onNewChatMsg may have set.
		if(selectTab==CHAT_TAB){
			showChatRedPoint(false);
		}
	}
	@Override
	public void show(boolean bshow) {
		// Toggles the relRightBottom child, not the holder's root view.
		findViewById(R.id.relRightBottom)
				.setVisibility(bshow ? View.VISIBLE : View.GONE);
	}

	public void showFullScreen(boolean bshow) {
		// The full-screen chat and the medal count are shown oppositely, then the dialogs are
		// re-centred for the new layout.
		padFullScreenChatHolder.show(bshow);
		//装逼勋章
		medalPraiseHolder.show(!bshow);
		setDialogCenter();
	}

	public PadChatHolder getmChatHolder() {
		return mChatHolder;
	}

	public UserListHolder getUserListHolder() {
		return userListHolder;
	}

	public PadPrivateInputHolder getPadPrivateInputHolder() {
		return padPrivateInputHolder;
	}

	public PadQaHolder getmPadQaHolder() {
		return mPadQaHolder;
	}

	public PadQcInputBottomHolder getmPadQcInputBottomHolder() {
		return mPadQcInputBottomHolder;
	}

	public PadFullScreenChatHolder getPadFullScreenChatHolder() {
		return padFullScreenChatHolder;
	}

	/**
	 * Only registers praise with the medal count holder; it sets no visibility itself.
	 */
	public void setChatRewardBtnVisibility() {
		medalPraiseHolder.registPraise();
	}

	/**
	 * Each part is guarded, so calling this before initComp has run does not throw.
	 */
	public void release() {
		if (qaImpl!=null){
			qaImpl.release();
		}
		if(userListHolder != null) {
			userListHolder.clearUserList();
		}
	}

	@Override
	public void onChatModeChage(final int nChatMode) {
		post(new Runnable() {

			@Override
			public void run() {
				if(mPadQcInputBottomHolder.nCurSelectIndex==0
						||	padFullScreenChatHolder.isShow()||padPrivateInputHolder.isShow()
						){
					// 0: chat is off for everyone, 1: chat is open
					if (nChatMode == 0) {
						// The input bar takes a string resource id, while the other two take the
						// resolved text.
						inputBottomPublicChatEanable(false,ResManager.getStringId("gs_pad_chat_unenable"));
						publicChatEanable(false, getString(R.string.gs_pad_chat_unenable));
					} else if (nChatMode == 1) {
						if (chatImpl.getChatEnable()) {
							inputBottomPublicChatEanable(true,0);
							publicChatEanable(true, "");
							prightChatEanable(true, "");

						} else {
							inputBottomPublicChatEanable(false,ResManager.getStringId("gs_user_disable_chat"));
							publicChatEanable(false, getString(R.string.gs_user_disable_chat));
							prightChatEanable(false, getString(R.string.gs_user_disable_chat));

						}
					}
				}
			}
		});
	}

	@Override
	public void onSelfChatEnable(final boolean bEnable) {
		post(new Runnable() {

			@Override
			public void run() {
				if(mPadQcInputBottomHolder.nCurSelectIndex==0
						||	padFullScreenChatHolder.isShow()||padPrivateInputHolder.isShow()
						){
					// The mode is read when the posted task runs, not when the callback arrived.
					int nChatMode = chatImpl.getChatMode();
					if (bEnable) {
						if (nChatMode == 0) {
							inputBottomPublicChatEanable(false,ResManager.getStringId("gs_pad_chat_unenable"));
							publicChatEanable(false, getString(R.string.gs_pad_chat_unenable));
						} else {
							inputBottomPublicChatEanable(true,0);
							publicChatEanable(true, "");
							prightChatEanable(true, "");

						}
					} else {
						if (nChatMode == 1) {
							inputBottomPublicChatEanable(false,ResManager.getStringId("gs_user_disable_chat"));
							publicChatEanable(false, getString(R.string.gs_user_disable_chat));
							prightChatEanable(false, getString(R.string.gs_user_disable_chat));

						}
					}


				}
			}
		});
	}
	/**
	 * Callers pass 0 as stringID when enabling, and a tip resource id when disabling.
	 */
	private  void inputBottomPublicChatEanable(boolean bEnable,int stringID){
		if(mPadQcInputBottomHolder!=null){
			mPadQcInputBottomHolder.pubicChatEanable(bEnable,stringID);
		}
	}
	public  void publicChatEanable(boolean bEnable,String tip){
		if(padFullScreenChatHolder!=null){
			padFullScreenChatHolder.publicChatEanable(bEnable,tip);
		}
	}

	/**
	 * Re-applies the current self-enable state through the same gated path as the callback.
	 */
	public void getPrightChatEanable(){
		onSelfChatEnable(chatImpl.getChatEnable());
	}
	public void prightChatEanable(boolean bEnable,String tip){
		if(padPrivateInputHolder!=null){
			padPrivateInputHolder.prightChatEanable(bEnable,tip);
		}
	}

	/**
	 * Re-applies the current chat mode through onChatModeChage, including its visibility gate.
	 */
	public void getPublicChatEanable(){
		onChatModeChage(chatImpl.getChatMode());
	}

	public boolean isSelfChatEanable(){
		return chatImpl.getChatEnable();
	}

	public void onResume(){
		if(mPadQcInputBottomHolder!=null) {
			mPadQcInputBottomHolder.onResume();
		}
	}
	public void onStop(){
		if(mPadQcInputBottomHolder!=null) {
			mPadQcInputBottomHolder.onStop();
		}
	}


	public void setDialogCenter() {
		// Re-centres the private-input and medal-effect dialogs; showFullScreen calls it after
		// each switch.
		padPrivateInputHolder.setCenter();
		medalEffectHolder.setCenter();
	}

	@Override
	public void onNewChatMsg() {
        if(selectTab!=CHAT_TAB){
			post(new Runnable() {
				@Override
				public void run() {
                    if(getContext() instanceof  PadReceiverActivity){
						PadReceiverActivity padReceiverActivity=(PadReceiverActivity) getContext();
						boolean chatViewAreaVisible = padFullScreenChatHolder.isChatViewAreaVisible();
						if (padReceiverActivity.isFullScreen()){
							if(!chatViewAreaVisible){
								showChatRedPoint(true);
							}
						}else{
							showChatRedPoint(true);
						}

					}
				}
			});
		}

	}

	public void showChatRedPoint(boolean bool){
		// Guards against use before initComp has looked up the dot view.
		if(iv_tab_chat_red==null){
			return;
		}
		if(bool){
			iv_tab_chat_red.setVisibility(View.VISIBLE);
		}else{
			iv_tab_chat_red.setVisibility(View.GONE);
		}
	}
}
