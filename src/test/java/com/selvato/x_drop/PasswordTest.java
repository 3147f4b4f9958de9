/*
 * Tests of the password reset path. forgot opens LoginActivity, taps "Forgot password?", builds
 * ForgotPasswordActivity from the intent that login started, types an email and submits it.
 * awaitShown moves the main looper clock in 50 ms steps until a text is visible, then lets four
 * more seconds pass, so each Snackbar is gone before the next one is queued. The reset test
 * registers its own user and clears its data, asks for the link, resolves that link to the reset
 * screen, goes through the screen's empty and mismatched inputs, and logs in with the new
 * password.
 */
package com.selvato.x_drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.selvato.x_drop.activity.ActivityRetrievePassword;
import com.selvato.x_drop.activity.ForgotPasswordActivity;
import com.selvato.x_drop.activity.LoginActivity;
import com.selvato.x_drop.constant.XDropConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Forgot password sends a reset link; the link opens the reset screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Before
    public void boot() {
        Device.boot();
    }

    private static ForgotPasswordActivity forgot(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginTest.tap(login, "Forgot password?");
        // The screen is built from the intent that login started, so it gets the same extras the
        // app passed.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) forgot.findViewById(R.id.email)).setText(email);
        forgot.findViewById(R.id.btn_submit).performClick();
        return forgot;
    }

    /**
     * Waits until the screen shows the text, then lets the clock run until its Snackbar has gone: a Snackbar
     * queued behind another is held only weakly by material's SnackbarManager and is lost if GC runs first.
     */
    private static void awaitShown(Activity screen, String text) {
        Device.await(() -> {
            // The main looper is paused in these tests, so each check advances its clock 50 ms to
            // let posted Snackbar work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return Device.visibleTexts(screen).contains(text);
        });
        // Four seconds pass with no checks, so the Snackbar shown has timed out when the caller
        // triggers the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void unknownOrInvalidEmailIsRefused() {
        ForgotPasswordActivity forgot = forgot("nobody@example.com");
        Device.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No account is registered with this email", ShadowToast.getTextOfLatestToast());
        // A refused address starts no activity, so the user stays on the screen.
        assertNull(shadowOf(forgot).getNextStartedActivity());
        assertTrue(forgot.findViewById(R.id.email).isEnabled());   // the user can fix the address
        assertEquals("", forgot.getSupportActionBar().getTitle());

        // "nobody@" fails the local email check; its error is set during the click, so no wait is
        // needed.
        forgot = forgot("nobody@");
        assertEquals("Please provide valid email id",
                ((EditText) forgot.findViewById(R.id.email)).getError().toString());
    }

    @Test
    public void resetLinkSetsTheNewPasswordWhichThenLogsIn() {
        // A user of this test's own, registered through the app, then logged out, asks for the mail.
        String mobile = SignUpTest.freshMobile(), email = "p" + mobile + "@example.com";
        // clearAllData stands for logging out, so the request is made as a logged-out user.
        XDropConstants.clearAllData(SignUpTest.registerToHome(mobile, email, "old123"));
        ForgotPasswordActivity forgot = forgot(email);
        awaitShown(forgot, "A password reset link has been sent to " + email);
        // On success the screen leads back to login and finishes itself.
        assertEquals(LoginActivity.class.getName(), LoginTest.next(forgot));
        assertTrue(forgot.isFinishing());
        // The link must end with this test's email, so a link sent for any other address is not
        // used.
        Device.await(() -> Device.lastResetLink() != null && Device.lastResetLink().endsWith(email));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(Device.lastResetLink()));
        // Resolving the link through the package manager checks that the app's declared intent
        // filter sends the link to the reset screen.
        assertEquals(ActivityRetrievePassword.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityRetrievePassword reset = Robolectric.buildActivity(ActivityRetrievePassword.class, view).setup().get();
        assertTrue(Device.visibleTexts(reset).contains(email));
        assertNotNull(reset.getSupportActionBar());

        EditText one = reset.findViewById(R.id.etPassword1), two = reset.findViewById(R.id.etPassword2);
        // Submitting with both fields empty asks for a password first.
        reset.findViewById(R.id.btn_retrieve).performClick();
        awaitShown(reset, "Enter Password ");
        one.setText("new456");
        two.setText("new457");
        // "new456" and "new457" differ in their last character and are refused as a mismatch.
        reset.findViewById(R.id.btn_retrieve).performClick();
        awaitShown(reset, "Password does not match");
        two.setText("new456");
        reset.findViewById(R.id.btn_retrieve).performClick();
        awaitShown(reset, "Your password has been changed, please log in");
        assertEquals(LoginActivity.class.getName(), LoginTest.next(reset));
        assertTrue(reset.isFinishing());
        LoginTest.assertNotLogged("new456", view.getData().getQueryParameter("appkey"));

        // The new password works on the normal login path.
        LoginTest.logInToHome(mobile, "new456");
    }
}
