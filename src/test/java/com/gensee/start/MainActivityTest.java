/*
 * Exercises the developer join form started the way a launcher starts it. launch builds
 * MainActivity from a main/launcher intent, then each test fills fields and spinners, clicks join,
 * and reads PlayParams from the next started intent. Entered values are saved, so a second launch
 * in the same test shows them again.
 */
package com.gensee.start;

import static com.gensee.start.StartSupport.freshApp;
import static com.gensee.start.StartSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.PlayParams;
import com.gensee.eschool.R;
import com.gensee.ui.MainActivity;
import com.gensee.ui.VodActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The developer join form (second launcher entry). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        freshApp();
    }

    private static MainActivity launch() {
        // The activity is built from a launcher intent, and the main looper is idled so that work
        // posted during setup is done before the test reads any view.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void joinStartsChosenSessionAndSavesFields() {
        MainActivity main = launch();
        assertEquals("2.1.8", ((TextView) main.findViewById(R.id.version_tv)).getText().toString());
        assertEquals("demo.example", ((EditText) main.findViewById(R.id.gs_domin)).getText().toString());
        ((EditText) main.findViewById(R.id.gs_domin)).setText("127.0.0.1:8080");
        ((EditText) main.findViewById(R.id.gs_userId)).setText("99");
        ((Spinner) main.findViewById(R.id.Spinner01)).setSelection(1);
        ((Spinner) main.findViewById(R.id.player_type_spinner)).setSelection(1);
        // Lets the main-looper work queued by the two selection changes run before the join click
        // reads the choices.
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.gs_bnt_room_join).performClick();
        // With both spinners at position 1, join starts VodActivity with play type vod and service
        // type TRAINING. The typed domain carries over unchanged, and the typed user id "99"
        // arrives as the long 99.
        Intent vod = nextStarted();
        assertEquals(VodActivity.class.getName(), vod.getComponent().getClassName());
        PlayParams params = (PlayParams) vod.getSerializableExtra("GS_INIT_PARAM");
        assertEquals("vod", params.getPlay_type());
        assertEquals(ServiceType.TRAINING, params.getServiceType());
        assertEquals("127.0.0.1:8080", params.getDomain());
        assertEquals(99L, params.getUserId());

        // the next start fills the saved fields and choices
        MainActivity again = launch();
        // A second launch reads back the saved domain and player-type position 1, and joining
        // again still opens the replay screen.
        assertEquals("127.0.0.1:8080", ((EditText) again.findViewById(R.id.gs_domin)).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.player_type_spinner)).getSelectedItemPosition());
        again.findViewById(R.id.gs_bnt_room_join).performClick();
        assertEquals(VodActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void joinNeedsDomainAndNumber() {
        MainActivity main = launch();
        ((EditText) main.findViewById(R.id.gs_numble)).setText("");
        // With the number field emptied and the domain still filled, join is refused with a toast
        // and starts nothing.
        main.findViewById(R.id.gs_bnt_room_join).performClick();

        assertEquals("域名和编号都不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // a user id too long for a number is refused, not saved to crash the next start
        ((EditText) main.findViewById(R.id.gs_numble)).setText("12345678");
        ((EditText) main.findViewById(R.id.gs_userId)).setText("99999999999999999999");
        // The id has 20 digits, while Long.MAX_VALUE has only 19, so parsing it as a number fails.
        // Join is refused with a different toast.
        main.findViewById(R.id.gs_bnt_room_join).performClick();
        assertEquals("用户ID必须为数字", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
