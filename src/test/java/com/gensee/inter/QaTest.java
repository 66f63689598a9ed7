/*
 * Checks the question-and-answer flow on the live screen. A question typed into the shared input
 * bar reaches room() and is listed; the teacher's answer is then added to the list, and the bar
 * turns into a notice once the teacher closes questions. A second test calls the player's question
 * method directly to check the 512-character limit on question length. rows collects the question
 * items from the list adapter so the checks can ignore any other items.
 */
package com.gensee.inter;

import static com.gensee.inter.InterSupport.freshApp;
import static com.gensee.inter.InterSupport.idle;
import static com.gensee.inter.InterSupport.join;
import static com.gensee.inter.InterSupport.leave;
import static com.gensee.inter.InterSupport.room;
import static com.gensee.inter.InterSupport.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.eschool.R;
import com.gensee.player.Player;
import com.gensee.stub.LocalServer;
import com.gensee.ui.LiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Questions and answers on the live screen. */
@RunWith(RobolectricTestRunner.class)
public class QaTest {
    private LocalServer server;

    @Before
    public void setUp() {
        server = freshApp();
    }

    @After
    public void tearDown() {
        leave();
    }

    /**
     * Keeps only RtQaMsg items, in adapter order, skipping any other kind of item the adapter
     * holds.
     */
    private static List<RtQaMsg> rows(ListView list) {
        List<RtQaMsg> rows = new ArrayList<RtQaMsg>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RtQaMsg) {
                rows.add((RtQaMsg) adapter.getItem(i));
            }
        }
        return rows;
    }

    @Test
    public void questionGoesToTheRoomAndTheTeachersAnswerIsListed() throws Exception {
        LiveActivity screen = join(server).get();
        // from the chat tab to the Q&A tab: only the Q&A pane stays
        screen.findViewById(R.id.lyTab2).performClick();
        screen.findViewById(R.id.lyTab3).performClick();
        idle();
        assertTrue(visible(screen.findViewById(R.id.qa_ly)));
        assertFalse(visible(screen.findViewById(R.id.public_chat_ly)));

        // the input bar refuses a send within 2 s of the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        String question = "一次函数的图像是什么？";
        ((EditText) screen.findViewById(R.id.chat_content_edt)).setText(question);
        screen.findViewById(R.id.gs_chat_send_tv).performClick();
        idle();
        // room() received exactly one question, with this text.
        assertEquals(Arrays.asList(question), room().getQuestions());
        ListView list = (ListView) screen.findViewById(R.id.qa_ly).findViewById(R.id.xlv_chat);
        List<RtQaMsg> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals(question, rows.get(0).getQuestion());

        // The answer is tied to the question by the id room() gave it; afterwards the adapter
        // holds two RtQaMsg rows, the second again carrying the question.
        room().answerQuestion(room().getQuestionId(question), "是一条直线");
        idle();
        rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals(question, rows.get(1).getQuestion());
        // The ListView's adapter counts header views first, so header count + 1 is the second
        // question row.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("是一条直线", ((TextView) row.findViewById(R.id.tvAnsweredContent)).getText().toString());
        assertEquals("王老师", ((TextView) row.findViewById(R.id.tvAnswerName)).getText().toString());

        // the teacher closes the room's questions: the input bar says so
        room().muteQa(true);
        idle();
        TextView tip = (TextView) screen.findViewById(R.id.chat_tip_tv);
        assertTrue(visible(tip));
        assertEquals(screen.getString(R.string.qa_unenable), tip.getText().toString());
        assertFalse(visible(screen.findViewById(R.id.chat_content_edt)));
    }

    @Test
    public void aQuestionOfMoreThan512CharactersIsNotSent() throws Exception {
        join(server);
        Player player = PlayerLive.getIns().getmPlayer();
        // 513 characters is one over the limit: question returns false for it and true for the
        // first 512, and only the 512-character text reaches room().
        char[] text = new char[513];
        Arrays.fill(text, '问');
        assertFalse(player.question("q513", new String(text)));
        assertTrue(player.question("q512", new String(text, 0, 512)));
        idle();
        assertEquals(Arrays.asList(new String(text, 0, 512)), room().getQuestions());
    }
}
