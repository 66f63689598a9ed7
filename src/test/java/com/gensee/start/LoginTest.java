/*
 * Checks the login form on its own, without sending any request. Intent extras prefill the form,
 * the login button follows the fields, and the change-school link leaves the screen.
 */
package com.gensee.start;

import static com.gensee.start.StartSupport.freshApp;
import static com.gensee.start.StartSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.gensee.eschool.R;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.join.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login form (it sends no request: the code has none). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        freshApp();
    }

    @Test
    public void prefilledFormEnablesLoginAndChangeSchoolGoesBack() {
        // With both username and password extras set, the account field shows the username and
        // login starts enabled. Clearing only the password is enough to disable the button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("username", "lin").putExtra("password", "pw");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("lin", ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.et_login_psw)).setText("");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        // The change-school link opens the join choice screen and finishes the login screen, which
        // the isFinishing check confirms.
        login.findViewById(R.id.tv_change_school_code).performClick();
        assertEquals(JoinSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
