/*
 * Binds chat messages into rows of a pad chat list, showing one of four sections per row: red
 * packet, tip/medal/praise, system message or a normal chat line. createView inflates the row
 * layout and createViewHolder wraps it in PublicChatViewHolder, whose initView looks up the child
 * views once and whose initValue fills them for a list position. initValue hides every section
 * first and then shows only the one that matches the message's runtime type, so sections shown by
 * an earlier bind of the same holder are cleared. For public and private chat it also checks the
 * sender id against PlayerLive's current user and the sender's host role to pick the host-style or
 * self-style title row.
 */
package com.gensee.ui.holder.chat.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.common.RoleType;
import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.entity.chat.MedalMessage;
import com.gensee.entity.chat.PraiseMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.eschool.R;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.MyTextViewEx;

/**
 * Adapter whose rows all come from one layout; the message type decides which parts of that layout
 * are visible.
 */
public class PadPublicChatAdapter extends AbstractAdapter {
    @Override
    protected View createView(Context context) {
        // Inflating with a null root means the row root's own layout_ attributes get no parent to
        // apply to.
        return LayoutInflater.from(context).inflate(R.layout.gs_pad_public_chat_item, null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View view) {
        // Each inflated row gets its own holder, so the view lookups in initView run once per row
        // view.
        return new PublicChatViewHolder(view);
    }

    /**
     * Holds the child views of one row and rebinds them whenever initValue is called for a
     * position.
     */
    protected class PublicChatViewHolder extends AbstractViewHolder {

        protected TextView tvTitle;
        protected TextView tvTime;
        protected MyTextViewEx tvContent;
        /**
         * Content view used for the user's own messages; tvContent is used for everyone else's,
         * and each bind shows exactly one of the two in the public and private chat branches.
         */
        protected MyTextViewEx my_content_tv;
        /**
         * Divider under a red packet row, hidden when the row is the last item.
         */
        protected ImageView viewHBLine;

        protected View normalItemLy;

        protected View hongbaoItemLy;
        protected TextView tvHbMsg;

        private View gs_pad_chat_sysmessage;//sysmessage布局

        private View tipItemLy;
        private View tipsly;//tip布局
        private TextView tvTipNameMsg;
        private TextView tvTipTipsMsg;
        private ImageView viewTIPLine;
        private ImageView ivTipBg;
        private TextView teacher_title_tv;//主持人回答时候专用
        private TextView teacher_time_tv;//主持人回答的时间专用
        private View rl_chate_host_title;//管理员回答时候布局
        private View rl_nomal_chat_title;//自己聊天的时候布局
        /**
         * Content view filled only for SysMessage rows.
         */
        protected MyTextViewEx content_sysmessage_tv;
        public PublicChatViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            // All lookups use ids from the gs_pad_public_chat_item layout inflated in createView.
            tvTitle = (TextView) view.findViewById(R.id.title_tv);
            tvTime = (TextView) view.findViewById(R.id.time_tv);
            tvContent = (MyTextViewEx) view.findViewById(R.id.content_tv);
            my_content_tv = (MyTextViewEx) view.findViewById(R.id.my_content_tv);
            viewHBLine = (ImageView) view.findViewById(R.id.item_hb_line);

            normalItemLy = view.findViewById(R.id.public_chat_item_normal);

            hongbaoItemLy = view.findViewById(R.id.public_chat_item_hongbao);
            tvHbMsg = (TextView) view.findViewById(R.id.hb_msg_tv);

            tipItemLy = view.findViewById(R.id.public_chat_item_tip);
            tipsly=view.findViewById(R.id.hb_msg_ly_tip);
            tvTipNameMsg = (TextView) view.findViewById(R.id.hb_msg_name_tv_tip);
            tvTipTipsMsg = (TextView) view.findViewById(R.id.hb_msg_tips_tv_tip);
            viewTIPLine = (ImageView) view.findViewById(R.id.item_hb_line_tip);
            ivTipBg = (ImageView) view.findViewById(R.id.item_tip_hb_iv_tip);

            teacher_title_tv = (TextView) view.findViewById(R.id.teacher_title_tv);
            teacher_time_tv = (TextView) view.findViewById(R.id.teacher_time_tv);
            rl_chate_host_title = view.findViewById(R.id.rl_chate_host_title);
            rl_nomal_chat_title = view.findViewById(R.id.rl_nomal_chat_title);
            gs_pad_chat_sysmessage = view.findViewById(R.id.gs_pad_chat_sysmessage);//sysmessage
            content_sysmessage_tv = (MyTextViewEx) view.findViewById(R.id.content_sysmessage_tv);
        }

        @Override
        public void initValue(int position) {
            // The context is resolved from the title view and is used only for resource lookups
            // below.
            Context context = GenseeUtils.getActivityFromView(tvTitle);
            AbsChatMessage chatMsg = (AbsChatMessage) getItem(position);
            tvTime.setTextColor(context.getResources().getColor(ResManager.getColorId("gs_padqa_item_time")));

            // Title and both content views get default values before the type branches run;
            // several branches overwrite the title afterwards.
            tvTitle.setText(chatMsg.getSendUserName());
            tvContent.setChatContent(chatMsg.getText(), chatMsg.getRich());
            my_content_tv.setChatContent(chatMsg.getText(), chatMsg.getRich());
            tvTime.setTextColor(context.getResources().getColor(ResManager.getColorId("gs_padqa_item_time")));
            // getTime is taken as milliseconds since the epoch, reduced to whole seconds and then
            // to hour, minute and second within the UTC day.
            long times = chatMsg.getTime() / 1000;
            long hour = (times / 3600) % 24;
            long minuts = times % 3600 / 60;
            long second = times % 3600 % 60;//GMT08
            // Adds 8 hours and wraps at 24. For example, 59400 seconds past UTC midnight gives
            // hour 16, minute 30 and second 0, and it is shown as "00:30:00".
            tvTime.setText(String.format("%02d", ((hour + 8) % 24))
                    + ":" + String.format("%02d", minuts) + ":" + String.format("%02d", second));
            // The host title row gets the same time text, so whichever title row is visible shows
            // the time.
            teacher_time_tv.setText(String.format("%02d", ((hour + 8) % 24))
                    + ":" + String.format("%02d", minuts) + ":" + String.format("%02d", second));
            // Resetting all four sections here lets each branch below turn on only its own
            // section.
            normalItemLy.setVisibility(View.GONE);
            hongbaoItemLy.setVisibility(View.GONE);
            tipItemLy.setVisibility(View.GONE);
            gs_pad_chat_sysmessage.setVisibility(View.GONE);
            if (chatMsg instanceof HongbaoMessage) {
                hongbaoItemLy.setVisibility(View.VISIBLE);
                HongbaoMessage msgHb = (HongbaoMessage) chatMsg;
                String msgName = msgHb.getRich();
                // The text after the last space is coloured red. For "ab cd" that is indices 3 to
                // 5, which is "cd"; with no space, lastIndexOf returns -1, so the span starts at 0
                // and covers the whole string.
                SpannableStringBuilder ssb = new SpannableStringBuilder(msgName);
                //前景色
                ssb.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#f05252")),
                        msgName.lastIndexOf(" ") + 1,
                        msgName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvHbMsg.setText(ssb);
                // The last row in the list gets no divider below it.
                viewHBLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            } else if (chatMsg instanceof TipMessage || chatMsg instanceof MedalMessage
                    || chatMsg instanceof PraiseMessage) {//tip
                // Tip, medal and praise messages share one section. Tip defaults are set first,
                // and the medal and praise cases below override the text.
                tipItemLy.setVisibility(View.VISIBLE);
                tvTipTipsMsg.setText(R.string.gs_tip_tiped);
                ivTipBg.setBackgroundResource(R.drawable.ic_chat_tip_msg);
                long sendId = chatMsg.getSendUserId();
                UserInfo userinfo = PlayerLive.getIns().getSelf();
                String msgTip = chatMsg.getRich();
                // The name becomes the "me" string only when the sender id is non-zero and matches
                // the current user; a missing self or an id of 0 keeps the message's rich text.
                if (0 != sendId) {
                    if (userinfo != null && userinfo.getId() == sendId) {
                        msgTip = context.getResources().getString(R.string.chat_me) + " ";
                    }
                }
                tvTipNameMsg.setText(GenseeUtils.filterNickName(msgTip));
                // For medals the name is filtered with the medal/praise filter instead of
                // filterNickName, and the tip text is replaced.
                if (chatMsg instanceof MedalMessage) {
                    tvTipTipsMsg.setText(R.string.medal_receiver_msg);
                    tvTipNameMsg.setText(GenseeUtils.filterMedalPraiseNickName(msgTip));
                } else if (chatMsg instanceof PraiseMessage) {//praise
                    tvTipNameMsg.setText(chatMsg.getRich());
                    tvTipTipsMsg.setText("");
                }

                // The top and bottom lines of the tip section are both drawn from the same line
                // colour resource.
                tipItemLy.findViewById(R.id.top_iv_ref_tip).setBackgroundDrawable(
                        context.getResources().getDrawable(ResManager.getColorId("gs_padpublic_chat_item_line")));
                tipItemLy.findViewById(R.id.item_hb_line_tip).setBackgroundDrawable(
                        context.getResources().getDrawable(ResManager.getColorId("gs_padpublic_chat_item_line")));
                tvTipNameMsg.setTextColor(
                        context.getResources().getColor(ResManager.getColorId("gs_padpublic_chat_tip_text")));
                tvTipTipsMsg.setTextColor(
                        context.getResources().getColor(ResManager.getColorId("gs_padpublic_chat_tip_text")));
                tipsly.setBackgroundDrawable(context.getResources().getDrawable(ResManager.getDrawableId("shape_tip_msg_bg")));

                // As with red packets, the tip divider is hidden on the last row.
                viewTIPLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            } else {
                // System messages hide both title rows and the time, and render into their own
                // content view inside the sysmessage section.
                if (chatMsg instanceof SysMessage) {//sysmessage:
                    rl_chate_host_title.setVisibility(View.GONE);
                    rl_nomal_chat_title.setVisibility(View.GONE);
                    tvTime.setVisibility(View.GONE);
                    normalItemLy.setVisibility(View.GONE);
                    gs_pad_chat_sysmessage.setVisibility(View.VISIBLE);
                    my_content_tv.setVisibility(View.GONE);
                    tvContent.setVisibility(View.VISIBLE);
                    content_sysmessage_tv.setChatContent(chatMsg.getText(), chatMsg.getRich());
                } else if (chatMsg instanceof PublicMessage) {//pubmsg
                    tvTime.setVisibility(View.VISIBLE);
                    normalItemLy.setVisibility(View.VISIBLE);
                    // Both title views get the sender name passed through formatText with 8,
                    // because either title row may end up visible.
                    tvTitle.setText(GenseeUtils.formatText(chatMsg.getSendUserName(), 8));
                    teacher_title_tv.setText(GenseeUtils.formatText(chatMsg.getSendUserName(), 8));
                    tvContent.setTextColor(context.getResources().getColor(
                            ResManager.getColorId("gs_padpublic_chat_item_default_content")));
                    long sendId = chatMsg.getSendUserId();
                    UserInfo userinfo = PlayerLive.getIns().getSelf();
                    int senderRole = chatMsg.getSenderRole();
                    // A sender id of 0 skips the self and host checks and uses the plain host-style row.
                    boolean isTeacher = false;
                    boolean isMy = false;
                    if (0 != sendId) {
                        // The host check depends only on the sender role, but it is reached only
                        // when the sender id is non-zero.
                        isTeacher = RoleType.isHost(senderRole);
                        if (userinfo != null) {
                            if (userinfo.getId() == sendId) {
                                isMy = true;
                            }
                        }
                    }
                    // A host writing their own message keeps the host-style row and the tvContent
                    // view, but tvTitle shows the "me" string.
                    if (isTeacher && isMy) {
                        rl_chate_host_title.setVisibility(View.VISIBLE);
                        rl_nomal_chat_title.setVisibility(View.GONE);
                        my_content_tv.setVisibility(View.GONE);
                        tvContent.setVisibility(View.VISIBLE);
                        tvTitle.setText(context.getResources().getString(R.string.chat_me));
                        tvTitle.setTextColor(context.getResources().getColor(
                                R.color.gs_padpublic_chat_item_default_tip));
                        teacher_title_tv.setTextColor(context.getResources().getColor(
                                R.color.gs_pad_tab_back));
                    } else if (isTeacher) {//主持人回答
                        teacher_title_tv.setTextColor(context.getResources().getColor(
                                R.color.gs_pad_tab_back));
                        rl_chate_host_title.setVisibility(View.VISIBLE);
                        rl_nomal_chat_title.setVisibility(View.GONE);
                        my_content_tv.setVisibility(View.GONE);
                        tvContent.setVisibility(View.VISIBLE);
                    } else if (isMy) {//myself
                        rl_chate_host_title.setVisibility(View.GONE);
                        rl_nomal_chat_title.setVisibility(View.VISIBLE);
                        my_content_tv.setVisibility(View.VISIBLE);
                        tvContent.setVisibility(View.GONE);
                        tvTitle.setText(context.getResources().getString(R.string.chat_me));
                    } else {
                        teacher_title_tv.setTextColor(context.getResources().getColor(
                                R.color.gs_pad_tab_nomal_back));
                        rl_chate_host_title.setVisibility(View.VISIBLE);
                        rl_nomal_chat_title.setVisibility(View.GONE);
                        my_content_tv.setVisibility(View.GONE);
                        tvContent.setVisibility(View.VISIBLE);
                    }
                } else if (chatMsg instanceof PrivateMessage) {//pvt
                    tvTime.setVisibility(View.VISIBLE);
                    normalItemLy.setVisibility(View.VISIBLE);
                    long sendId = chatMsg.getSendUserId();
                    UserInfo userinfo = PlayerLive.getIns().getSelf();
                    String sendName = "";
                    // If the current user is unknown, only a log line is written; the title keeps
                    // the name set at the start, and no title row or content view visibility is
                    // set in this branch.
                    if (userinfo != null) {
                        // For an outgoing message the title reads "me to <receiver> say", and the
                        // self-style row and content view are used.
                        if (0 != sendId && sendId == userinfo.getId()) {
                            sendName = context.getResources().getString(R.string.chat_me) + " ";
                            sendName += context.getResources().getString(R.string.chat_to) + " ";
                            sendName += GenseeUtils.formatText(((PrivateMessage) chatMsg).getReceiveName(), 8) + " ";
                            sendName += context.getResources().getString(R.string.chat_say) + " ";
                            rl_chate_host_title.setVisibility(View.GONE);
                            rl_nomal_chat_title.setVisibility(View.VISIBLE);
                            my_content_tv.setVisibility(View.VISIBLE);
                            tvContent.setVisibility(View.GONE);
                        } else {
                            // For an incoming message the title reads "<sender> to me say", and
                            // the host-style row is always used; only its colour depends on the
                            // sender's host role.
                            sendName = GenseeUtils.formatText(chatMsg.getSendUserName(), 8) + " ";
                            sendName += context.getResources().getString(R.string.chat_to) + " ";
                            sendName += context.getResources().getString(R.string.chat_me) + " ";
                            sendName += context.getResources().getString(R.string.chat_say) + " ";
                            boolean isTeacher = RoleType.isHost(chatMsg.getSenderRole());
                            my_content_tv.setVisibility(View.GONE);
                            tvContent.setVisibility(View.VISIBLE);
                            rl_chate_host_title.setVisibility(View.VISIBLE);
                            rl_nomal_chat_title.setVisibility(View.GONE);
                            if (isTeacher) {
                                teacher_title_tv.setTextColor(context.getResources().getColor(
                                        R.color.gs_pad_tab_back));
                            } else {
                                teacher_title_tv.setTextColor(context.getResources().getColor(
                                        R.color.gs_pad_tab_nomal_back));
                            }
                        }
                        // Html.fromHtml with a u tag underlines the composed title, and the same
                        // text goes to both title views.
                        tvTitle.setText(Html.fromHtml("<u>" + sendName + "</u>"));
                        teacher_title_tv.setText(Html.fromHtml("<u>" + sendName + "</u>"));
                    } else {
                        GenseeLog.d("PadPublicChatAdapter","privatemsg error = " + chatMsg);
                    }
                }
            }
        }

    }
}
