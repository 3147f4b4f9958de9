package com.selvato.x_drop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selvato.x_drop.activity.LoginActivity;
import com.selvato.x_drop.activity.SearchPickUpActivity;
import com.selvato.x_drop.constant.XDropConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: login against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void boot() {
        Device.boot();
    }

    @Test
    public void seededUserLogsInAndHomeOpens() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailId)).setText("9876543210");
        ((EditText) login.findViewById(R.id.password)).setText("asha1234");
        login.findViewById(R.id.btn_login).performClick();
        Device.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SearchPickUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Yes", XDropConstants.getSharedPreference(login, XDropConstants.LOGGEDIN));
        assertEquals(1, XDropConstants.getUserId(login));
    }
}
