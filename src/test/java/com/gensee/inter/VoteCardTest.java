/*
 * Covers the votes and answer cards room() publishes as the teacher. The student picks options on
 * the vote_ly or card_ly panel and commits; the test then reads the counts room() tallied through
 * totals and checks the result view after the teacher publishes results. A forced vote and a
 * two-choice card are checked for when commit stays disabled. choose taps an option's row, because
 * it is the row, not its text, that takes the click.
 */
package com.gensee.inter;

import static com.gensee.inter.InterSupport.clickText;
import static com.gensee.inter.InterSupport.find;
import static com.gensee.inter.InterSupport.freshApp;
import static com.gensee.inter.InterSupport.idle;
import static com.gensee.inter.InterSupport.join;
import static com.gensee.inter.InterSupport.leave;
import static com.gensee.inter.InterSupport.room;
import static com.gensee.inter.InterSupport.textOf;
import static com.gensee.inter.InterSupport.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.stub.LocalServer;
import com.gensee.ui.LiveActivity;
import com.gensee.vote.VotePlayerAnswer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Votes and answer cards the teacher publishes. */
@RunWith(RobolectricTestRunner.class)
public class VoteCardTest {
    private LocalServer server;

    @Before
    public void setUp() {
        server = freshApp();
    }

    @After
    public void tearDown() {
        leave();
    }

    /** The counts the room holds for the answers of the first question of a vote or card. */
    private static int[] totals(String voteId) {
        // Only the first question is read; index i follows option order, so option A is index 0.
        List<VotePlayerAnswer> answers = room().getVote(voteId).getM_questions().get(0).getM_answers();
        int[] totals = new int[answers.size()];
        for (int i = 0; i < totals.length; i++) {
            totals[i] = answers.get(i).getTotal();
        }
        return totals;
    }

    /** A vote option is chosen by tapping its row (the parent of its text). */
    private static void choose(View panel, String optionText) {
        ((View) find(panel, optionText).getParent()).performClick();
        // The idle call lets the choice settle before the caller checks commit.
        idle();
    }

    @Test
    public void voteIsAnsweredScoredAndItsResultShown() throws Exception {
        LiveActivity screen = join(server).get();
        // The option at index 0 ("k") is marked right; the last argument is false here, unlike the
        // forced vote, where it is true and vote_force_ly shows.
        room().publishVote("v1", "一次函数 y=kx+b 的斜率是？", "single", new String[]{"k", "b"}, new int[]{0}, false);
        idle();
        View vote = screen.findViewById(R.id.vote_ly);
        assertTrue(visible(vote));
        assertTrue(textOf(vote).contains("一次函数 y=kx+b 的斜率是？"));

        // Options are labelled with a letter, a dot and two spaces before the text.
        choose(vote, "A.  k");
        vote.findViewById(R.id.vote_commit_btn).performClick();
        idle();
        // One vote is counted for option A.
        assertEquals(1, totals("v1")[0]);
        assertTrue(visible(vote.findViewById(R.id.vote_bottom_count_ly)));
        // The answer matched the marked option, so the count text shows vote_count_good.
        assertEquals(screen.getString(R.string.vote_count_good),
                ((TextView) vote.findViewById(R.id.vote_count_tv)).getText().toString());

        room().publishVoteResult("v1");
        idle();
        assertTrue(visible(vote));
        // With a single voter choosing k, the result reads "1票 100%"; the panel's text is the
        // message shown if it does not.
        assertTrue(textOf(vote), textOf(vote).contains("1票 100%"));
        vote.findViewById(R.id.vote_close_iv).performClick();
        idle();
        assertFalse(visible(vote));
    }

    @Test
    public void aForcedVoteIsNotSentWhileAQuestionIsUnanswered() throws Exception {
        LiveActivity screen = join(server).get();
        // No option is marked right and the vote is forced: the close mark is hidden and commit is
        // disabled until a choice is made.
        room().publishVote("v2", "今天的作业完成了吗？", "single", new String[]{"完成了", "没有"}, new int[0], true);
        idle();
        View vote = screen.findViewById(R.id.vote_ly);
        View commit = vote.findViewById(R.id.vote_commit_btn);
        assertTrue(visible(vote.findViewById(R.id.vote_force_ly)));
        assertFalse(visible(vote.findViewById(R.id.vote_close_iv)));
        assertFalse(commit.isEnabled());

        // Clicking the disabled commit sends nothing: both totals stay at 0 and the commit bar
        // remains.
        commit.performClick();
        idle();
        assertEquals(0, totals("v2")[0] + totals("v2")[1]);
        assertTrue(visible(vote.findViewById(R.id.vote_bottom_commit_ly)));

        choose(vote, "B.  没有");
        assertTrue(commit.isEnabled());
        commit.performClick();
        idle();
        // Option B is index 1.
        assertEquals(1, totals("v2")[1]);
        // nothing to score: the panel closes
        assertFalse(visible(vote));
    }

    @Test
    public void answerCardIsCommittedAndItsResultShown() throws Exception {
        LiveActivity screen = join(server).get();
        // Four options with index 1 (B) marked right.
        room().publishCard("c1", "single", 4, new int[]{1});
        idle();
        View card = screen.findViewById(R.id.card_ly);
        assertTrue(visible(card));
        View commit = card.findViewById(R.id.card_publish_commit_btn);
        assertFalse(commit.isEnabled());

        clickText(card, "B");
        assertTrue(commit.isEnabled());
        commit.performClick();
        idle();
        assertEquals(1, totals("c1")[1]);
        // Committing hides the card; the teacher's result later shows its result layout again.
        assertFalse(visible(card));

        room().publishCardResult("c1");
        idle();
        assertTrue(visible(card.findViewById(R.id.card_result_publish_ly)));
        String shown = textOf(card);
        // The result lists the student's answer B and the teacher's B, a success line, and "1
        // (100%)" for one answer out of one.
        assertTrue(shown, shown.contains(screen.getString(R.string.card_result_publish_my) + " B"));
        assertTrue(shown, shown.contains(screen.getString(R.string.card_result_publish_teach) + " B"));
        assertTrue(shown, shown.contains(screen.getString(R.string.card_result_success)));
        assertTrue(shown, shown.contains("1 (100%)"));
    }

    @Test
    public void aTrueOrFalseCardTappedTwiceHasNoAnswerToSend() throws Exception {
        LiveActivity screen = join(server).get();
        // A two-option card is answered with the sure and error judgment buttons instead of
        // letters.
        room().publishCard("c2", "single", 2, new int[]{0});
        idle();
        View card = screen.findViewById(R.id.card_ly);
        View commit = card.findViewById(R.id.card_publish_commit_btn);
        // For each button, a first tap selects it and enables commit, and a second tap deselects
        // it and disables commit again, so each round starts with nothing chosen.
        for (int button : new int[]{R.id.card_judgment_sure_tv, R.id.card_judgment_error_tv}) {
            card.findViewById(button).performClick();
            assertTrue(commit.isEnabled());
            card.findViewById(button).performClick();
            assertFalse(card.findViewById(button).isSelected());
            assertFalse(commit.isEnabled());
        }
    }
}
