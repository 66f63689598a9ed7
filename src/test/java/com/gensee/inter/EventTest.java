/*
 * Tests the two classroom events the teacher broadcasts through room().commonBroadMessage: a photo
 * question answered by taking, uploading and submitting a picture, and an "understand?" prompt
 * answered with one tap. EventbuHandler builds those messages and keeps the answers sent back,
 * which the tests read by event id through getAnswers. The photo test acts as the camera app by
 * writing PNG where PhotoHelper expects the picture and returning RESULT_OK. It then steps through
 * a failed upload, a refused submit and a successful retry, in that order, because each stage
 * relies on the state the previous one left.
 */
package com.gensee.inter;

import static com.gensee.inter.InterSupport.freshApp;
import static com.gensee.inter.InterSupport.idle;
import static com.gensee.inter.InterSupport.join;
import static com.gensee.inter.InterSupport.leave;
import static com.gensee.inter.InterSupport.latestToast;
import static com.gensee.inter.InterSupport.room;
import static com.gensee.inter.InterSupport.visible;
import static com.gensee.inter.InterSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.stub.EventbuHandler;
import com.gensee.stub.LocalServer;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.PhotoHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The subjective (photo) question and the "understand?" prompt. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    /** A 1x1 PNG, as a camera app would leave it. */
    private static final byte[] PNG = {
            (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00, 0x0d, 0x49, 0x48, 0x44, 0x52,
            0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x08, 0x06, 0x00, 0x00, 0x00, 0x1f, 0x15, (byte) 0xc4,
            (byte) 0x89, 0x00, 0x00, 0x00, 0x0d, 0x49, 0x44, 0x41, 0x54, 0x78, (byte) 0x9c, 0x63, (byte) 0xf8, (byte) 0xcf,
            (byte) 0xc0, (byte) 0xf0, 0x1f, 0x00, 0x05, 0x00, 0x01, (byte) 0xff, (byte) 0x89, (byte) 0x99, 0x3d, 0x1d,
            0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4e, 0x44, (byte) 0xae, 0x42, 0x60, (byte) 0x82};

    /**
     * Its base URL is the prefix the uploaded picture's address must start with.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        server = freshApp();
    }

    @After
    public void tearDown() {
        leave();
    }

    @Test
    public void photoAnswerIsTakenUploadedAndSubmitted() throws Exception {
        // CAMERA is granted before the screen opens, so the photo row goes straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final LiveActivity screen = join(server).get();
        // The deadline of 120 seconds appears in the timer text as "02:00".
        room().commonBroadMessage(EventbuHandler.publishVote("sv1", "拍下你的解题过程", 120));
        idle();
        View question = screen.findViewById(R.id.gs_subjective_question_rl);
        assertTrue(visible(question));
        assertEquals("老师发布了拍照题，02:00后截止",
                ((TextView) question.findViewById(R.id.gs_subjective_timter)).getText().toString());

        // The picture selector must be opened before its photo row can be clicked.
        question.findViewById(R.id.gs_btn_selector_picture).performClick();
        question.findViewById(R.id.subjective_photo_item_ly).performClick();
        // The activity started for a result is the camera intent, and that same intent is later
        // handed back with the result.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the picture where it was asked to
        FileOutputStream out = new FileOutputStream(new File(PhotoHelper.saveImageDir, PhotoHelper.DEF_FILE_NAME));
        out.write(PNG);
        out.close();
        // No data is returned, so the screen has to read the picture from the file written above.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        final View commit = question.findViewById(R.id.gs_subjective_photo_commit);
        // The commit bar only appears once the picture has been handled, which does not happen at
        // once.
        waitFor("the picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visible(commit);
            }
        });

        // an upload that fails (the picture is gone) leaves commit on for another try
        File[] pictures = new File(PhotoHelper.saveImageDir).listFiles();
        // The pictures are moved to a sibling "_aside" directory rather than deleted, so they can
        // be put back for the later submits.
        File aside = new File(PhotoHelper.saveImageDir + "_aside");
        aside.mkdirs();
        for (File picture : pictures) {
            // Each move must succeed, or the upload would still find its file.
            assertTrue(picture.renameTo(new File(aside, picture.getName())));
        }
        commit.findViewById(R.id.gs_btn_commit).performClick();
        waitFor("the failed upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getString(R.string.gs_subjective_commit_error).equals(latestToast());
            }
        });
        // After the failed upload commit stays enabled for another try.
        assertTrue(commit.findViewById(R.id.gs_btn_commit).isEnabled());
        for (File picture : pictures) {
            // Moving the files back restores the picture for the refused submit and the retry.
            assertTrue(new File(aside, picture.getName()).renameTo(picture));
        }

        // a submit the server refuses (the vote closed there) keeps the panel; the retry that
        // follows sends one answer, not the refused one as well
        EventbuHandler.voteDeadline("sv1");
        // The toast count is taken first because the refusal shows the same error text as the
        // failed upload; only a new toast proves this submit was answered.
        final int toasts = ShadowToast.shownToastCount();
        commit.findViewById(R.id.gs_btn_commit).performClick();
        waitFor("the refused answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts
                        && screen.getString(R.string.gs_subjective_commit_error).equals(latestToast());
            }
        });
        // The refused submit leaves the question panel open.
        assertTrue(visible(question));
        // The message this returns is not broadcast; the call is made only for its effect on
        // EventbuHandler's sv1, so the next submit is accepted.
        EventbuHandler.publishVote("sv1", "拍下你的解题过程", 120);

        commit.findViewById(R.id.gs_btn_commit).performClick();
        // Success needs both a recorded answer and the success toast.
        waitFor("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !EventbuHandler.getAnswers("sv1").isEmpty()
                        && screen.getString(R.string.gs_subjective_commit_sucess).equals(latestToast());
            }
        });
        // The first recorded answer's vote holds one question with one answer, which the two
        // checks that follow inspect.
        JsonArray questions = EventbuHandler.getAnswers("sv1").get(0).getAsJsonObject("vote")
                .getAsJsonArray("questions");
        assertEquals(1, questions.size());
        JsonObject answer = questions.get(0).getAsJsonObject()
                .getAsJsonArray("answers").get(0).getAsJsonObject();
        // The image source must point at the local server's media-storage download path; the
        // answer's JSON is the message shown if it does not.
        assertTrue(answer.toString(), answer.get("imgsrc").getAsString()
                .startsWith(server.getBaseUrl() + "/media-storage-service/info/download/doc"));
        assertTrue(answer.has("thumbnail"));
        // A successful submit closes the panel.
        assertFalse(visible(question));
    }

    @Test
    public void understandPromptIsAnswered() throws Exception {
        LiveActivity screen = join(server).get();
        // A 60-second prompt shows its countdown as "01:00".
        room().commonBroadMessage(EventbuHandler.askUnderstand("u1", 60));
        idle();
        final View prompt = screen.findViewById(R.id.gs_under_rl);
        assertTrue(visible(prompt));
        assertEquals("01:00后结束，这部分内容您听懂了吗？",
                ((TextView) prompt.findViewById(R.id.gs_understand_timter)).getText().toString());

        // One tap answers, and the prompt hides once the answer has gone out.
        prompt.findViewById(R.id.gs_btn_understand).performClick();
        waitFor("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !visible(prompt);
            }
        });
        // The understood button sends confirm = 1.
        assertEquals(1, EventbuHandler.getAnswers("u1").get(0).get("confirm").getAsInt());
        assertEquals(screen.getString(R.string.gs_subjective_commit_sucess), latestToast());
    }
}
