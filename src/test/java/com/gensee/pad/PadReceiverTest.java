package com.gensee.pad;

import static com.gensee.pad.PadSupport.clickText;
import static com.gensee.pad.PadSupport.close;
import static com.gensee.pad.PadSupport.freshApp;
import static com.gensee.pad.PadSupport.idle;
import static com.gensee.pad.PadSupport.join;
import static com.gensee.pad.PadSupport.latestDialog;
import static com.gensee.pad.PadSupport.network;
import static com.gensee.pad.PadSupport.networkChanged;
import static com.gensee.pad.PadSupport.room;
import static com.gensee.pad.PadSupport.visible;
import static com.gensee.pad.PadSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.gensee.core.PlayerLive;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.eschool.R;
import com.gensee.player.NativePlayer;
import com.gensee.routine.UserInfo;
import com.gensee.stub.LocalServer;
import com.gensee.stub.PraiseService;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.pad.PadRightBottomHolder;
import com.gensee.ui.view.PadCustomByNetDialog;
import com.gensee.ui.view.PadInputDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** A live class on a tablet, one test per job. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PadReceiverTest {
    private LocalServer server;

    @Before
    public void setUp() {
        server = freshApp();
    }

    @After
    public void tearDown() {
        close();
    }

    @Test
    public void joinTitleBarHandUpMoreMenuAndLeave() throws Exception {
        ActivityController<PadReceiverActivity> controller = join(server);
        PadReceiverActivity screen = controller.get();
        NativePlayer room = room();

        // class state in the title bar
        TextView status = (TextView) screen.findViewById(R.id.txtStatus);
        assertEquals("初二数学：一次函数", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(screen.getString(R.string.gs_cast_status_ing), status.getText().toString());
        room.publish(false);
        idle();
        assertEquals(screen.getString(R.string.gs_cast_status_pause), status.getText().toString());
        room.publish(true);
        idle();
        assertEquals(screen.getString(R.string.gs_cast_status_ing), status.getText().toString());

        // hand up: the room is told, a 60 s countdown runs and then lowers the hand
        View title = screen.findViewById(R.id.titleLayout);
        title.findViewById(R.id.linHand).performClick();
        idle();
        assertTrue(room.isHandUp());
        TextView handTime = (TextView) title.findViewById(R.id.txtHandTime);
        assertEquals("60", handTime.getText().toString());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(room.isHandUp());
        assertTrue(Integer.parseInt(handTime.getText().toString()) <= 31);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(room.isHandUp());
        assertFalse(visible(handTime));

        // more menu: line switch and diagnose
        title.findViewById(R.id.imgMore).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.txtNetSwitch).performClick();
        idle();
        assertFalse(menu.isShowing());
        View idc = screen.findViewById(R.id.idc_ly);
        assertTrue(visible(idc));
        RecyclerView lines = (RecyclerView) idc.findViewById(R.id.pad_rlv_idc);
        lines.measure(0, 0);
        lines.layout(0, 0, 600, 600);
        assertEquals(2, lines.getAdapter().getItemCount());
        lines.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("gz01", room.getIdcId());
        assertFalse(visible(idc));

        title.findViewById(R.id.imgMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txtDiagnose).performClick();
        idle();
        View diagnose = screen.findViewById(R.id.pad_diagonse);
        assertTrue(visible(diagnose));
        View commit = diagnose.findViewById(R.id.gs_btn_diagnose_commit);
        assertFalse(commit.isEnabled());
        diagnose.findViewById(R.id.iv_diagnose_black_screen).performClick();
        assertTrue(commit.isEnabled());
        commit.performClick();
        idle();
        assertFalse(visible(diagnose));

        // back asks first, then leaves the room
        title.findViewById(R.id.imgBack).performClick();
        idle();
        assertFalse(screen.isFinishing());
        clickText(latestDialog(), screen.getString(R.string.gs_exit));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        idle();
        assertFalse(room.isJoined());
    }

    @Test
    public void videoAndDocumentPanesFullScreenSwapSmallWindowAndVideoOff() throws Exception {
        PadReceiverActivity screen = join(server).get();
        NativePlayer room = room();
        View video = screen.findViewById(R.id.relRight);
        View doc = screen.findViewById(R.id.relLeft);

        // nothing heard yet: loading; the teacher speaks: audio only; the camera starts: video
        assertTrue(visible(video.findViewById(R.id.linLoadView)));
        room.audioLevel(40);
        idle();
        assertTrue(visible(video.findViewById(R.id.relAudioDef)));
        assertFalse(visible(video.findViewById(R.id.linLoadView)));
        room.videoBegin();
        room.videoFrame(320, 240);
        idle();
        assertFalse(visible(video.findViewById(R.id.relAudioDef)));

        // full screen with the video as the big view and the document as the small window; the
        // chat panel gives way to the overlay
        video.findViewById(R.id.imgSwitchScreen).performClick();
        idle();
        assertEquals(1 | 2 | 8, screen.getUIMode() & 11);
        assertFalse(visible(screen.findViewById(R.id.relRightBottom)));
        assertTrue(visible(screen.findViewById(R.id.full_screen_chat_all)));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        assertTrue(visible(doc));
        assertTrue(doc.getLayoutParams().width > 0);

        // swap: the document is the big view, the video the small window
        video.findViewById(R.id.imgSwitchContent).performClick();
        idle();
        assertEquals(0, screen.getUIMode() & 2);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, doc.getLayoutParams().width);
        assertTrue(visible(video));
        assertTrue(video.getLayoutParams().width > 0);

        // the small window closes and is opened again from the document's bar
        video.findViewById(R.id.iv_fullscreen_small).performClick();
        idle();
        assertFalse(visible(video));
        assertEquals(0, screen.getUIMode() & 8);
        doc.findViewById(R.id.imgOpenVideo).performClick();
        idle();
        assertTrue(visible(video));
        assertEquals(8, screen.getUIMode() & 8);

        // back leaves full screen
        screen.onBackPressed();
        idle();
        assertEquals(0, screen.getUIMode() & 1);
        assertTrue(visible(screen.findViewById(R.id.relRightBottom)));
        assertTrue(visible(video));

        // the student turns the video off
        video.findViewById(R.id.imgVideoSwitch).performClick();
        idle();
        assertTrue(room.isVideoClosed());
        assertTrue(visible(video.findViewById(R.id.ll_have_no_video)));
    }

    /** Types into the input dialog the screen opened and presses its send button. */
    private static void sendFromDialog(String text) {
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof PadInputDialog);
        ((EditText) dialog.findViewById(R.id.chat_content_edt)).setText(text);
        dialog.findViewById(R.id.gs_chat_send_tv).performClick();
        idle();
    }

    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private static boolean hasText(List<? extends AbsChatMessage> msgs, String text) {
        if (msgs != null) {
            for (AbsChatMessage msg : msgs) {
                if (text.equals(msg.getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void panelSendsPublicChatAndQuestionsWithNewMessageDot() throws Exception {
        PadReceiverActivity screen = join(server).get();
        NativePlayer room = room();
        View panel = screen.findViewById(R.id.relRightBottom);
        PadRightBottomHolder holder = screen.getmPadRightBottomHolder();

        // public chat: the input opens the dialog, the dialog sends to the room (the input refuses
        // sends within 2 s of the last one, and the test clock starts near 0)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        touch(panel.findViewById(R.id.gs_chat_content_edt));
        sendFromDialog("老师好");
        assertEquals("老师好", room.getChats().get(room.getChats().size() - 1).getContent());
        assertTrue(hasText(holder.getmChatHolder().getMsgList(), "老师好"));

        // the Q&A tab: the same input asks a question; the teacher's answer shows under it
        panel.findViewById(R.id.tv_tab_qa).performClick();
        idle();
        assertTrue(visible(panel.findViewById(R.id.qa_ly)));
        touch(panel.findViewById(R.id.gs_chat_content_edt));
        sendFromDialog("斜率是什么");
        assertTrue(room.getQuestions().contains("斜率是什么"));
        room.answerQuestion(room.getQuestionId("斜率是什么"), "看第三页");
        final ListView questions = (ListView) panel.findViewById(R.id.qa_ly).findViewById(R.id.xlv_chat);
        waitFor("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int last = questions.getAdapter().getCount() - 1;
                View row = questions.getAdapter().getView(last, null, questions);
                return "看第三页".equals(((TextView) row.findViewById(R.id.tvAnsweredContent)).getText().toString());
            }
        });

        // chat arriving while another tab is open raises the dot; the chat tab clears it
        View dot = panel.findViewById(R.id.iv_tab_chat_red);
        assertFalse(visible(dot));
        room.teacherChat("请看黑板");
        idle();
        assertTrue(visible(dot));
        panel.findViewById(R.id.tv_tab_chat).performClick();
        idle();
        assertFalse(visible(dot));
    }

    @Test
    public void privateChatIsThrottledAndBlockedWhileReconnectingAndOverlayInFullScreen() throws Exception {
        PadReceiverActivity screen = join(server).get();
        NativePlayer room = room();
        View panel = screen.findViewById(R.id.relRightBottom);

        // the teacher's private message in the chat list opens the private window on a tap
        room.teacherPrivateChat("下课来办公室");
        idle();
        ListView chat = (ListView) panel.findViewById(R.id.xlv_chat);
        List<AbsChatMessage> msgs = screen.getmPadRightBottomHolder().getmChatHolder().getMsgList();
        AbsChatMessage last = msgs.get(msgs.size() - 1);
        assertTrue(last instanceof PrivateMessage);
        // list positions count the list's header row
        chat.performItemClick(null, msgs.size(), 0);
        idle();
        View window = screen.findViewById(R.id.gs_pad_chat_pright);
        assertTrue(visible(window));
        assertTrue(((TextView) window.findViewById(R.id.private_chat_to_title_tv)).getText().toString().contains("王老师"));

        // the window's text comes from the dialog, its send button sends to the teacher
        window.findViewById(R.id.tv_content).performClick();
        idle();
        ((EditText) latestDialog().findViewById(R.id.chat_content_edt)).setText("好的");
        window.findViewById(R.id.gs_chat_send_tv).performClick();
        idle();
        ChatMsg sent = room.getChats().get(room.getChats().size() - 1);
        assertEquals("好的", sent.getContent());
        assertEquals(900001L, sent.getReceiverId());

        // a second send within 2 s is refused
        TextView tip = (TextView) window.findViewById(R.id.gs_msg_bottom_tv);
        ((EditText) latestDialog().findViewById(R.id.chat_content_edt)).setText("马上到");
        window.findViewById(R.id.gs_chat_send_tv).performClick();
        idle();
        assertEquals(screen.getString(R.string.gs_chat_quickly), tip.getText().toString());
        assertEquals("好的", room.getChats().get(room.getChats().size() - 1).getContent());

        // while the room reconnects nothing is sent
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        room.dropConnection();
        idle();
        window.findViewById(R.id.gs_chat_send_tv).performClick();
        idle();
        assertEquals(screen.getString(R.string.gs_net_have_disconnect_tip), tip.getText().toString());
        assertEquals("好的", room.getChats().get(room.getChats().size() - 1).getContent());
        room.restoreConnection();
        idle();

        // full screen: the chat shows in the overlay, which folds and then hides itself
        window.findViewById(R.id.private_chat_close).performClick();
        screen.findViewById(R.id.relRight).findViewById(R.id.imgSwitchScreen).performClick();
        idle();
        View overlay = screen.findViewById(R.id.full_screen_chat_all);
        assertTrue(visible(overlay));
        ListView overlayChat = (ListView) overlay.findViewById(R.id.xlv_chat);
        assertTrue(overlayChat.getAdapter().getCount() > 0);
        // there my own private message names the teacher it went to
        int mine = overlayChat.getAdapter().getCount() - 1;
        while (!(overlayChat.getAdapter().getItem(mine) instanceof PrivateMessage)
                || !"好的".equals(((PrivateMessage) overlayChat.getAdapter().getItem(mine)).getText())) {
            mine--;
        }
        View row = overlayChat.getAdapter().getView(mine, null, overlayChat);
        String title = ((TextView) row.findViewById(R.id.teacher_title_tv)).getText().toString();
        assertTrue(title, title.contains("王老师"));
        overlay.findViewById(R.id.iv_close_chat).performClick();
        assertFalse(visible(overlay.findViewById(R.id.full_screen_chat_area)));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(visible(overlay));
    }

    @Test
    public void voteCardRollCallAndMicAndCameraInvites() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        PadReceiverActivity screen = join(server).get();
        NativePlayer room = room();

        // a vote: choose the first option and commit
        room.publishVote("v1", "喜欢数学吗", "single", new String[]{"喜欢", "不喜欢"}, new int[]{0}, false);
        idle();
        View vote = screen.findViewById(R.id.vote_ly);
        assertTrue(visible(vote));
        // a vote that is not forced can be closed unanswered
        assertTrue(visible(vote.findViewById(R.id.vote_close_iv)));
        ViewGroup question = (ViewGroup) ((ViewGroup) vote.findViewById(R.id.vote_options_ly)).getChildAt(0);
        question.getChildAt(1).findViewById(R.id.vote_not_text_ly).performClick();
        vote.findViewById(R.id.vote_commit_btn).performClick();
        idle();
        assertEquals(1, room.getVote("v1").getM_questions().get(0).getM_answers().get(0).getTotal());

        // an answer card: choose B and commit
        room.publishCard("c1", "single", 4, new int[]{1});
        idle();
        View card = screen.findViewById(R.id.card_ly);
        assertTrue(visible(card));
        View commitCard = card.findViewById(R.id.card_publish_commit_btn);
        assertFalse(commitCard.isEnabled());
        ((ViewGroup) card.findViewById(R.id.card_publish_option_ly)).getChildAt(1).performClick();
        commitCard.performClick();
        idle();
        assertEquals(1, room.getVote("c1").getM_questions().get(0).getM_answers().get(1).getTotal());
        assertFalse(visible(card));

        // a true/false card: a second tap takes the answer back, so there is nothing to commit
        room.publishCard("c2", "single", 2, new int[]{0});
        idle();
        for (int button : new int[]{R.id.gs_iv_card_true, R.id.gs_iv_card_false}) {
            card.findViewById(button).performClick();
            assertTrue(commitCard.isEnabled());
            card.findViewById(button).performClick();
            assertFalse(commitCard.isEnabled());
        }
        card.findViewById(R.id.gs_iv_card_true).performClick();
        commitCard.performClick();
        idle();

        // a roll call: sign in
        room.rollCall(30);
        idle();
        View rollcall = screen.findViewById(R.id.rollcall_ly);
        assertTrue(visible(rollcall));
        rollcall.findViewById(R.id.rollcall_poging_roll_btn).performClick();
        idle();
        assertEquals(Boolean.TRUE, room.getRollCallAck());
        // the next roll call, right after the sign-in's result, stays open until answered
        room.rollCall(30);
        idle();
        assertFalse(visible(rollcall.findViewById(R.id.pad_idc_result_lv)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(visible(rollcall));
        rollcall.findViewById(R.id.rollcall_poging_roll_btn).performClick();
        idle();

        // the teacher invites the student to speak; the mic badge closes the mic again
        room.inviteMic(true);
        idle();
        clickText(latestDialog(), screen.getString(R.string.gs_pad_accept_mic_open));
        idle();
        assertTrue(room.isMicOpen());
        // the mic's level meter draws its artwork
        Bitmap meter = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        screen.findViewById(R.id.micShockView).draw(new Canvas(meter));
        assertEquals(0xff5f6c7a, meter.getPixel(16, 2));
        View mic = screen.findViewById(R.id.pad_mic_rel);
        assertTrue(visible(mic));
        mic.performClick();
        idle();
        assertFalse(room.isMicOpen());

        // the camera: accepted, then closed from the preview
        room.inviteCamera(true);
        idle();
        clickText(latestDialog(), screen.getString(R.string.gs_pad_accept_mic_open));
        idle();
        assertTrue(room.isCameraOpen());
        screen.findViewById(R.id.receiverLocalVideoCloseIv).performClick();
        idle();
        assertFalse(room.isCameraOpen());
    }

    @Test
    public void praiseTheTeacherAndReceiveAMedal() throws Exception {
        PadReceiverActivity screen = join(server).get();
        NativePlayer room = room();
        TextView remain = (TextView) screen.findViewById(R.id.praise_count_tv);
        View praise = screen.findViewById(R.id.praiseSendRl);
        // the praise service tells the student how many praises are left
        assertEquals("10", remain.getText().toString());
        assertTrue(praise.isEnabled());

        // the room's teacher, a mini-class teacher, is the one the student praises
        assertEquals("王老师", ((TextView) screen.findViewById(R.id.medal_praise_name_tv)).getText().toString());
        final boolean[] played = {false};
        ((LottieAnimationView) screen.findViewById(R.id.praiseMedalAnimView)).addAnimatorListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        played[0] = true;
                    }
                });
        praise.performClick();
        // the button waits out its countdown
        assertTrue(visible(screen.findViewById(R.id.gs_pad_praise_time_tv)));
        assertFalse(praise.isEnabled());
        // (the praise animation's frames move the test clock on while it plays)
        idle();
        assertEquals("9", remain.getText().toString());
        assertTrue(played[0]);

        // the teacher gives the student a medal: the effect names him, the ranking counts it
        UserInfo self = PlayerLive.getIns().getSelf();
        PraiseService.of(room).praise(PraiseService.MEDAL, 900001, "王老师", self.getId(), self.getName(), "");
        idle();
        assertTrue(visible(screen.findViewById(R.id.medal_effect_rl)));
        assertEquals(self.getName() + screen.getString(R.string.medal_receiver_msg),
                ((TextView) screen.findViewById(R.id.medal_effect_name_tv)).getText().toString());
        screen.findViewById(R.id.tv_tab_medal_sort).performClick();
        idle();
        assertTrue(visible(screen.findViewById(R.id.medal_list_rl)));
        RecyclerView ranking = (RecyclerView) screen.findViewById(R.id.medal_recycleview);
        assertEquals(1, ranking.getAdapter().getItemCount());
    }

    /** The network changes; the system tells the screen's receiver, with the screen as context. */
    private static void switchNetwork(PadReceiverActivity screen, int type) {
        network(type);
        networkChanged(screen);
    }

    @Test
    public void networkDialogOnMobileDataAndOnNoNetwork() throws Exception {
        PadReceiverActivity screen = join(server).get();

        // a switch to mobile data: the tablet dialog tells it and closes itself after 3 s
        switchNetwork(screen, ConnectivityManager.TYPE_MOBILE);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof PadCustomByNetDialog);
        assertTrue(dialog.isShowing());
        assertTrue(visible(dialog.findViewById(R.id.gs_pad_nowofi_tv)));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());

        // no network at all: the bad-network notice stays until the network is back
        switchNetwork(screen, -1);
        dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.gs_pad_net_nogood),
                ((TextView) dialog.findViewById(R.id.gs_pad_net_tv)).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        switchNetwork(screen, ConnectivityManager.TYPE_WIFI);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedVoteWaitsForAnAnswerAndUnansweredRollCallTimesOut() throws Exception {
        PadReceiverActivity screen = join(server).get();
        NativePlayer room = room();

        // a forced vote cannot be closed, and commits only once answered
        room.publishVote("v2", "今天的作业做完了吗", "single", new String[]{"做完了", "没有"}, new int[]{0}, true);
        idle();
        View vote = screen.findViewById(R.id.vote_ly);
        assertFalse(visible(vote.findViewById(R.id.vote_close_iv)));
        assertTrue(visible(vote.findViewById(R.id.vote_force_ly)));
        View commit = vote.findViewById(R.id.vote_commit_btn);
        assertFalse(commit.isEnabled());
        ViewGroup question = (ViewGroup) ((ViewGroup) vote.findViewById(R.id.vote_options_ly)).getChildAt(0);
        question.getChildAt(2).findViewById(R.id.vote_not_text_ly).performClick();
        assertTrue(commit.isEnabled());
        commit.performClick();
        idle();
        vote.findViewById(R.id.vote_close_iv).performClick();
        idle();

        // a forced text question: commit waits for the typed answer, which reaches the room
        room.publishVote("v3", "一次函数的图像是什么", "text", null, null, true);
        idle();
        assertFalse(commit.isEnabled());
        question = (ViewGroup) ((ViewGroup) vote.findViewById(R.id.vote_options_ly)).getChildAt(0);
        ((EditText) question.findViewById(R.id.vote_text_edt)).setText("一条直线");
        assertTrue(commit.isEnabled());
        commit.performClick();
        idle();
        assertEquals(1, room.getVote("v3").getM_questions().get(0).getTotal());

        // a roll call left unanswered ends with a "no" to the room and the finished page
        // (its countdown ticks on a timer thread, in real seconds)
        final NativePlayer teacher = room;
        teacher.rollCall(2);
        waitFor("the roll call's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return teacher.getRollCallAck() != null;
            }
        });
        assertEquals(Boolean.FALSE, room.getRollCallAck());
        View rollcall = screen.findViewById(R.id.rollcall_ly);
        assertTrue(visible(rollcall.findViewById(R.id.rollcall_finish_ly)));
        assertEquals(screen.getString(R.string.rollcall_finish),
                ((TextView) rollcall.findViewById(R.id.rollcall_title_tv)).getText().toString());
    }
}
