package com.selvato.x_drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selvato.x_drop.activity.ForgotPasswordActivity;
import com.selvato.x_drop.activity.LoginActivity;
import com.selvato.x_drop.activity.OtpVerificationActivity;
import com.selvato.x_drop.activity.RegisterActivity;
import com.selvato.x_drop.activity.SearchPickUpActivity;
import com.selvato.x_drop.constant.XDropConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Login against the backend stand-in, the screens it leads to, the Google button. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void boot() {
        // Must run inside the Robolectric test and before any activity is built, since it sets up
        // providers and permissions on the test's application.
        Device.boot();
    }

    /** Types the number and password on the login screen and taps Login. */
    static LoginActivity logIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.emailId)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click only sends the request; the answer is handled later on the main looper, so
        // callers must wait for it.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    static LoginActivity logIn(String mobile, String password) {
        // Builds a fresh login screen with the default intent before typing.
        return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, password);
    }

    /** Logs in on the screen and waits for the backend's answer; gives the intent of the screen that opens. */
    static Intent logInAndWait(LoginActivity login, String mobile, String password) {
        logIn(login, mobile, password);
        // peekNextStartedActivity looks without removing, so the getNextStartedActivity below
        // still returns that intent; await fails after 15 seconds if no screen starts.
        Device.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in on a new login screen and checks that home opens; gives the login screen. */
    static LoginActivity logInToHome(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A successful login starts home and must also finish the login screen.
        assertEquals(SearchPickUpActivity.class.getName(), logInAndWait(login, mobile, password).getComponent().getClassName());
        assertTrue(login.isFinishing());
        return login;
    }

    /** Seeded user 1, Asha, logs in. */
    static LoginActivity logInAsha() {
        return logInToHome("9876543210", "asha1234");
    }

    static String next(Activity activity) {
        // Pops the next started intent; a NullPointerException here means the activity started
        // nothing.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the view that shows the given text. */
    static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; get(0)
        // throws if none matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The secrets travel in the request body, so the request URLs the app logs do not hold them. */
    static void assertNotLogged(String... secrets) {
        for (String secret : secrets) {
            // Scans every message Robolectric captured from Log; the failing assertion names the
            // secret that leaked.
            assertTrue(secret, ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(secret)));
        }
    }

    @Test
    public void seededUserLogsInAndHomeOpens() {
        LoginActivity login = logInAsha();
        // The password must appear in no log message, for example a logged request URL.
        assertNotLogged("asha1234");
        // A successful login stores the logged-in flag, user id 1 and the user details, which hold
        // the seeded email address.
        assertEquals("Yes", XDropConstants.getSharedPreference(login, XDropConstants.LOGGEDIN));
        assertEquals(1, XDropConstants.getUserId(login));
        assertTrue(XDropConstants.getSharedPreference(login, XDropConstants.USERDETAILS).contains("asha@example.com"));

        // A second login screen forwards to home on create without any input, because the stored
        // flag says the user is logged in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(SearchPickUpActivity.class.getName(), next(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = logIn("9123456780", "wrong");
        // The toast appears only once the backend's answer has been handled.
        Device.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // The logged-in flag is not written on a refused login.
        assertEquals("", XDropConstants.getSharedPreference(login, XDropConstants.LOGGEDIN));
    }

    @Test
    public void shortNumberOrEmptyPasswordIsRefusedOnTheField() {
        // A nine-digit number is refused on the field before any request is sent.
        LoginActivity login = logIn("912345678", "ravi1234");
        assertEquals("Please provide a valid mobile no",
                ((EditText) login.findViewById(R.id.emailId)).getError().toString());
        // An empty password sets the error on the password field instead.
        login = logIn("9123456780", "");
        assertEquals("Please insert a password", ((EditText) login.findViewById(R.id.password)).getError().toString());
        // The condition holds at once, so this only runs the tasks already queued on the main
        // looper; no toast after it shows nothing was sent back.
        Device.await(() -> true);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void skipForgotPasswordAndSignUpOpenTheirScreens() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Skip opens home without logging in, so the logged-in flag stays empty.
        tap(login, "Skip");
        assertEquals(SearchPickUpActivity.class.getName(), next(login));
        assertEquals("", XDropConstants.getSharedPreference(login, XDropConstants.LOGGEDIN));
        // Each tap's intent is popped by next, so the following next reads only the next tap's
        // screen.
        tap(login, "Forgot password?");
        assertEquals(ForgotPasswordActivity.class.getName(), next(login));
        tap(login, "Register without OTP");
        assertEquals(RegisterActivity.class.getName(), next(login));
        // The sign-up button leads to OTP verification, unlike the text link above, which opens
        // registration directly.
        login.findViewById(R.id.btn_signup).performClick();
        assertEquals(OtpVerificationActivity.class.getName(), next(login));
    }

    @Test
    public void googleButtonOpensGoogleSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The button starts Google Play services' sign-in activity, identified by its class name.
        login.findViewById(R.id.googleBtn).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                signIn.getComponent().getClassName());
    }
}
