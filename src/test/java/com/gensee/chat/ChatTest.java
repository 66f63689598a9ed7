package com.gensee.chat;

import static com.gensee.TestSupport.freshRoom;
import static com.gensee.TestSupport.idle;
import static com.gensee.TestSupport.room;
import static com.gensee.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.common.ServiceType;
import com.gensee.core.GSLive;
import com.gensee.core.PlayerLive;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.PlayParams;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.eschool.R;
import com.gensee.stub.LocalServer;
import com.gensee.stub.Rooms;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.PreferUtil;
import com.gensee.view.ChatEditText;
import com.gensee.view.xlistview.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The phone live screen after a join: public and private chat,
 * moderation and broadcast, danmaku, tip notices. The NativePlayer stand-in is the teacher.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Same number as TestSupport.LIVE_ROOM, the live room of the local server's data; leave()
     * looks up the room's word list by it as well.
     */
    private static final String ROOM = "20240001";
    private static final String TEACHER = "王老师";

    /**
     * Kept so that leave() can run pause, stop and destroy on the same activity that setup()
     * started.
     */
    private ActivityController<LiveActivity> controller;
    private LiveActivity screen;
    /** rows the chat had right after the join (the room's own notices) */
    private int joinRows;

    /** Opens the live screen with the intent GSLive.startLive builds and waits for the join. */
    @Before
    public void join() throws Exception {
        // Resets prefs, the screen stack, toasts and the player singleton, and puts the device on
        // Wi-Fi, so nothing from an earlier test reaches the join.
        LocalServer server = freshRoom();
        // a phone with its storage mounted (the screen checks the free space before it keeps chat)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // These are the same parameters TestSupport.startLive sets, except that the login account,
        // login password and K are left unset.
        PlayParams params = new PlayParams();
        params.setDomain("127.0.0.1:" + server.getPort());
        params.setNumber(ROOM);
        params.setPlay_type("live");
        params.setServiceType(ServiceType.TRAINING);
        params.setNickName("小明");
        params.setJoinPwd("123456");
        // the class is started from a portal screen
        Activity portal = Robolectric.buildActivity(Activity.class).setup().get();
        GSLive.getIns().startLive(portal, params);
        // startLive only starts an activity from the portal, so the intent is taken back from the
        // portal's shadow and the screen is built from it with exactly the extras startLive put
        // in.
        Intent intent = shadowOf(portal).getNextStartedActivity();
        controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        screen = controller.get();
        // The join completes on other threads, so waitFor keeps idling the main looper for up to
        // ten seconds. The join counts as done only once PlayerLive also has its self user, not
        // just when the room's joined flag is set.
        waitFor("the join", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return room() != null && room().isJoined() && PlayerLive.getIns().getSelf() != null;
            }
        });
        // The row count is taken after switching to the chat tab, and it becomes the baseline that
        // publicRows cuts off.
        click(R.id.lyTab2);
        joinRows = rows((XListView) screen.findViewById(R.id.public_chat_lv)).size();
    }

    @After
    public void leave() {
        // The word list is cleared first, so it is emptied even when join() failed before building
        // the screen.
        Rooms.byNumber("training", ROOM).sensitiveWords.clear();
        if (controller != null) {
            controller.pause().stop().destroy();
            // Nulling the controller lets leave() run twice without a second teardown, once
            // mid-test in sensitiveWordsOfTheSiteAreStarred and again as the @After step.
            controller = null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Running the posted work after each click lets the screen finish the click's consequences
        // before anything is asserted.
        idle();
    }

    private View inputBar(int id) {
        // The search is limited to input_bottom_ly, so a view elsewhere on the screen with the
        // same id is never picked.
        return screen.findViewById(R.id.input_bottom_ly).findViewById(id);
    }

    /**
     * Types into the input bar (null: keeps what is there) and taps send; the bar refuses a send
     * within 2 s of the last.
     */
    private void send(String text) {
        // The fake clock moves on 2.1 s before every send so that the 2 s guard never refuses a
        // test's back-to-back sends. For example, sends at t = 0 and t = 2.1 s both go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        if (text != null) {
            ((ChatEditText) inputBar(R.id.chat_content_edt)).setText(text);
        }
        // With a null text the tap sends whatever the box already holds, such as an emoticon just
        // picked.
        inputBar(R.id.gs_chat_send_tv).performClick();
        idle();
    }

    private static List<AbsChatMessage> rows(XListView list) {
        // The list's adapter is a HeaderViewListAdapter, so the chat adapter inside it is
        // unwrapped and read by position; these positions do not count header views.
        AbstractAdapter adapter = (AbstractAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<AbsChatMessage> rows = new ArrayList<AbsChatMessage>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((AbsChatMessage) adapter.getItem(i));
        }
        return rows;
    }

    /** The rows of the public chat added since the join. */
    private List<AbsChatMessage> publicRows() {
        List<AbsChatMessage> rows = rows((XListView) screen.findViewById(R.id.public_chat_lv));
        // The rows present at the join are cut off. For example, with joinRows 3 and 5 rows, this
        // returns rows 3 and 4.
        return rows.subList(joinRows, rows.size());
    }

    private static List<AbsChatMessage> waitForRows(final XListView list, final int count) throws Exception {
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must be exactly equal, so an extra row makes the wait time out instead
                // of passing.
                return rows(list).size() == count;
            }
        });
        return rows(list);
    }

    /** What a danmaku view draws now: its texts, and their colours (rgb) into colors. */
    private static List<String> drawn(View view, final List<Integer> colors) {
        final List<String> texts = new ArrayList<String>();
        // A 400x300 canvas whose drawText records instead of painting, so the test sees each
        // string a view draws and its colour. Only the drawText(String, float, float, Paint)
        // overload is captured.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                // Masking with 0xffffff drops the alpha, so 0xffff665d and 0x80ff665d are both
                // recorded as 0xff665d.
                colors.add(paint.getColor() & 0xffffff);
            }
        };
        view.draw(canvas);
        return texts;
    }

    // ---------------------------------------------------------------- jobs and rules

    @Test
    public void publicChatGoesToTheRoomAndShowsOnceAmongTheRoomsMessages() throws Exception {
        // A visible input bar shows that the student may chat when the join completes.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.input_bottom_ly).getVisibility());
        send("大家好");

        // getChats holds what the student sent to the room, as opposed to the rows the screen
        // shows.
        List<ChatMsg> sent = room().getChats();
        assertEquals(1, sent.size());
        assertEquals("大家好", sent.get(0).getContent());
        // the room echoes the message to its sender too: the echo is dropped
        List<AbsChatMessage> rows = publicRows();
        assertEquals(1, rows.size());
        assertEquals("大家好", rows.get(0).getText());

        // Injects the teacher's message as a room event; idle() delivers it to the screen.
        room().teacherChat("同学们好");
        idle();
        rows = publicRows();
        assertEquals(2, rows.size());
        assertEquals(TEACHER, rows.get(1).getSendUserName());
        assertEquals("同学们好", rows.get(1).getText());

        // blanks only: nothing is sent
        send("   ");
        // The count is still 1: a text of blanks only never reaches the room.
        assertEquals(1, room().getChats().size());

        // an emoticon picked from the panel travels as an IMG tag of the rich text
        inputBar(R.id.gs_chat_avatar_iv).performClick();
        // Lets 100 ms of delayed main-looper work run before the panel's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, inputBar(R.id.gs_viewpageexpressionlinear).getVisibility());
        GridView emotions = (GridView) inputBar(R.id.gs_allexpressionGrid);
        // The first cell's view is built from the grid's adapter and clicked directly; the click
        // has to put the emoticon into the send box, which send(null) then sends unchanged.
        emotions.getAdapter().getView(0, null, emotions).performClick();
        send(null);
        // Index 1 is the emoticon message, because the blank send added nothing.
        assertTrue(room().getChats().get(1).getRichText().contains("<IMG src=\"emotion.weixiao.gif\" custom=\"false\">"));

        // a long press on the teacher's message offers its text for copying
        XListView list = (XListView) screen.findViewById(R.id.public_chat_lv);
        // Positions of the wrapping adapter run one ahead of the chat rows, so list position
        // joinRows + 2 is row joinRows + 1, the teacher's message. The clipboard check below
        // relies on this.
        int position = joinRows + 2;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
        PopupWindow copy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clicking the popup's content view is the copy action; the clipboard must then hold the
        // plain text of that message.
        copy.getContentView().performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("同学们好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void turnedToFullScreenTheChatRunsOverTheVideo() throws Exception {
        // +land makes resources resolve for landscape, and configurationChange delivers the new
        // configuration to the running screen, as turning the phone would.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(screen.getResources().getConfiguration()));
        idle();
        View full = screen.findViewById(R.id.full_screen_chat_all);
        assertEquals(View.VISIBLE, full.getVisibility());

        room().teacherChat("看黑板");
        idle();
        List<AbsChatMessage> rows = rows((XListView) full.findViewById(R.id.xlv_chat));
        assertEquals("看黑板", rows.get(rows.size() - 1).getText());

        // folded away, and opened again
        full.findViewById(R.id.iv_close_chat).performClick();
        assertEquals(View.GONE, full.findViewById(R.id.full_screen_chat_area).getVisibility());
        full.findViewById(R.id.iv_close_chat).performClick();
        assertEquals(View.VISIBLE, full.findViewById(R.id.full_screen_chat_area).getVisibility());
    }

    @Test
    public void tappingTheTeachersMessageOpensAPrivateChatWithHim() throws Exception {
        // arriving while the Q&A tab is open, the private message is announced back on the chat tab
        click(R.id.lyTab3);
        // The private message arrives while another tab is showing.
        room().teacherPrivateChat("下课来一下");
        idle();
        click(R.id.lyTab2);
        assertEquals(View.VISIBLE, inputBar(R.id.gs_msg_bottom_ly).getVisibility());
        assertEquals(TEACHER + "给您发来一条私聊", ((TextView) inputBar(R.id.gs_msg_bottom_tv)).getText().toString());

        List<AbsChatMessage> rows = publicRows();
        // Besides the notice in the input bar, the private message is also listed in the public
        // chat as a PrivateMessage row.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0) instanceof PrivateMessage);

        ((XListView) screen.findViewById(R.id.public_chat_lv)).performItemClick(null, joinRows + 1, 1);
        idle();
        View privateChat = screen.findViewById(R.id.private_chat_ly);
        assertEquals(View.VISIBLE, privateChat.getVisibility());
        assertEquals("与" + TEACHER + "私聊",
                ((TextView) privateChat.findViewById(R.id.private_chat_to_title_tv)).getText().toString());
        XListView privateList = (XListView) privateChat.findViewById(R.id.xlv_chat);
        // The panel's list gets the teacher's message as its first row; the test waits because the
        // list is filled from posted work.
        waitForRows(privateList, 1);

        send("好的");
        // A send from the open private panel goes to the room with the chat id and receiver id
        // fixed here, and it appears as the panel's second row.
        ChatMsg sent = room().getChats().get(0);
        assertEquals("好的", sent.getContent());
        assertEquals(1, sent.getChatId());
        assertEquals(900001, sent.getReceiverId());
        assertEquals("好的", waitForRows(privateList, 2).get(1).getText());

        // the title tells when the teacher is gone
        room().teacherPresent(false);
        idle();
        assertEquals(TEACHER + "(已离线)",
                ((TextView) privateChat.findViewById(R.id.private_chat_to_title_tv)).getText().toString());

        privateChat.findViewById(R.id.private_chat_close).performClick();
        idle();
        assertEquals(View.GONE, privateChat.getVisibility());
    }

    @Test
    public void aClosedRoomChatOrAMutedStudentCannotChat() throws Exception {
        // While the room's chat is closed, the box is hidden, the send button is disabled and a
        // tap on it sends nothing.
        room().muteChat(true);
        idle();
        assertEquals(View.GONE, inputBar(R.id.chat_content_edt).getVisibility());
        assertFalse(inputBar(R.id.gs_chat_send_tv).isEnabled());
        assertEquals("聊天已关闭", ((TextView) inputBar(R.id.chat_tip_tv)).getText().toString());
        send("有人吗");
        assertTrue(room().getChats().isEmpty());

        room().muteChat(false);
        // A student-level mute alone keeps the bar shut with its own tip, even after the room's
        // chat reopens.
        room().muteStudent(true);
        idle();
        assertEquals("您已被禁言", ((TextView) inputBar(R.id.chat_tip_tv)).getText().toString());
        send("有人吗");
        assertTrue(room().getChats().isEmpty());

        room().muteStudent(false);
        idle();
        // Lifting both mutes restores the box and lets a send through.
        assertEquals(View.VISIBLE, inputBar(R.id.chat_content_edt).getVisibility());
        send("有人吗");
        assertEquals(1, room().getChats().size());
    }

    @Test
    public void theTeacherWithdrawsAMessage() throws Exception {
        room().teacherChat("说错了");
        room().teacherChat("正确答案是B");
        idle();
        // A withdrawal names the message by the id its row carries, and here it is the first of
        // the teacher's two messages.
        String id = publicRows().get(0).getId();

        // Only the withdrawn row disappears, and the later message stays where it was.
        room().censorChat("msg", id);
        idle();
        List<AbsChatMessage> rows = publicRows();
        assertEquals(1, rows.size());
        assertEquals("正确答案是B", rows.get(0).getText());
    }

    @Test
    public void aBroadcastScrollsOnTopAndStaysInTheChat() throws Exception {
        room().broadcast("明天不上课");
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sys_msg_tip_ly).getVisibility());
        List<AbsChatMessage> rows = publicRows();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0) instanceof SysMessage);
        assertEquals("明天不上课", rows.get(0).getText());
    }

    @Test
    public void sensitiveWordsOfTheSiteAreStarred() throws Exception {
        // the site's word list is read at login: join again with a word on it
        leave();
        Rooms.byNumber("training", ROOM).sensitiveWords.add("笨蛋");
        // The first screen is torn down and a new one joined, which also takes joinRows afresh.
        join();
        waitFor("the word list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The player filters with the list the new login read; the test waits until the
                // word is starred.
                return "**".equals(PlayerLive.getIns().getmPlayer().textFilter("笨蛋"));
            }
        });

        room().teacherChat("谁是笨蛋");
        idle();
        // A teacher message is filtered with the same list before its row is shown.
        assertEquals("谁是**", publicRows().get(0).getText());
    }

    @Test
    public void theDanmakuSwitchShowsTheChatOverTheVideoAndIsSaved() throws Exception {
        View danmaku = screen.findViewById(R.id.gs_danmukuView);
        click(R.id.imgDanmaku);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gs_ly_danmakuView).getVisibility());
        // The switch's state is saved under KEY_DANMAKU_IS_SHOW, so it is turned on and off
        // together with the overlay.
        assertTrue(PreferUtil.getIns().getBoolean("KEY_DANMAKU_IS_SHOW"));

        send("我来了");
        room().teacherChat("同学们好");
        idle();
        // Lets one second of delayed work run before the danmaku view is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        List<Integer> colors = new ArrayList<Integer>();
        List<String> texts = drawn(danmaku, colors);
        assertTrue(texts.toString(), texts.contains("我来了") && texts.contains("同学们好"));
        // own messages stand out
        assertEquals(0xff665d, (int) colors.get(texts.indexOf("我来了")));
        // The teacher's message is drawn in plain white, unlike the student's own.
        assertEquals(0xffffff, (int) colors.get(texts.indexOf("同学们好")));

        click(R.id.imgDanmaku);
        assertEquals(View.GONE, screen.findViewById(R.id.gs_ly_danmakuView).getVisibility());
        // A second tap hides the overlay and saves false.
        assertFalse(PreferUtil.getIns().getBoolean("KEY_DANMAKU_IS_SHOW"));
    }

    @Test
    public void aTipNoticeShowsInTheChatAndAsRewardDanmaku() throws Exception {
        room().tipNotice("小红", 2000);
        idle();
        List<AbsChatMessage> rows = publicRows();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0) instanceof TipMessage);
        assertEquals("小红打赏了老师", rows.get(0).getText());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        List<String> texts = drawn(screen.findViewById(R.id.gs_reward_danmukuView), new ArrayList<Integer>());
        // The reward view draws exactly one text, the notice itself.
        assertEquals("[小红打赏了老师]", texts.toString());
    }
}
