/*
 * Tests of sign-up, both by OTP and by typed number, and of registration. otpScreen taps sign-up
 * on login and builds the OTP screen from the intent that login started. register and submit fill
 * the registration form and tap Register, and registerToHome also waits for home to open.
 * toastAfter clears earlier toasts, runs an action and returns the next toast's text. Tests use
 * freshMobile numbers and made-up emails, so each run registers new users beside the seeded ones
 * that the refusal tests reuse.
 */
package com.selvato.x_drop;

import static com.selvato.x_drop.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.firebase.auth.PhoneAuthProvider;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Sign-up by OTP from Login, then registration. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Before
    public void boot() {
        Device.boot();
    }

    static String freshMobile() {
        // nextInt(900000000) gives 0 to 899999999, and adding 100000000 keeps nine digits, so the
        // result is "7" plus nine digits, for example 7100000000 up to 7999999999.
        return "7" + (100000000 + new Random().nextInt(900000000));
    }

    private static OtpVerificationActivity otpScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-up button on login leads to the OTP screen, whose intent is taken from login.
        login.findViewById(R.id.btn_signup).performClick();
        return Robolectric.buildActivity(OtpVerificationActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Fills the registration form the OTP screen opened for the number and taps Register. */
    static RegisterActivity register(String mobile, String first, String last, String email, String pass,
                                     boolean terms) {
        // "Mobile_No" is the extra that the OTP screen passes on, as the first test checks.
        Intent fromOtp = new Intent().putExtra("Mobile_No", mobile);
        return submit(Robolectric.buildActivity(RegisterActivity.class, fromOtp).setup().get(), first, last, email,
                pass, terms);
    }

    /** Fills the rest of the registration form and taps Register. */
    static RegisterActivity submit(RegisterActivity reg, String first, String last, String email, String pass,
                                   boolean terms) {
        ((EditText) reg.findViewById(R.id.username)).setText(first);
        ((EditText) reg.findViewById(R.id.lastname)).setText(last);
        ((EditText) reg.findViewById(R.id.emailId)).setText(email);
        ((EditText) reg.findViewById(R.id.password)).setText(pass);
        ((CheckBox) reg.findViewById(R.id.terms)).setChecked(terms);
        reg.findViewById(R.id.btn_submit).performClick();
        return reg;
    }

    /** Registers a new user through the app and checks that home opens; gives the screen. */
    static RegisterActivity registerToHome(String mobile, String email, String pass) {
        RegisterActivity reg = register(mobile, "Kiran", "Das", email, pass, true);
        // peek leaves the intent in place, so LoginTest.next can still read it.
        Device.await(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertEquals(SearchPickUpActivity.class.getName(), LoginTest.next(reg));
        return reg;
    }

    private static String toastAfter(Runnable action) {
        // Clearing old toasts first stops a toast from an earlier step from ending the wait.
        ShadowToast.reset();
        action.run();
        Device.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newNumberGetsACodeAndTheRightCodeOpensRegister() {
        OtpVerificationActivity otp = otpScreen();
        EditText code = otp.findViewById(R.id.otp);
        String mobile = freshMobile();
        ((EditText) otp.findViewById(R.id.mobile_no)).setText(mobile);
        otp.findViewById(R.id.get_otp).performClick();
        // The code field appears only after the code has been sent.
        Device.await(() -> code.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, otp.findViewById(R.id.verify_otp).getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.get_otp).getVisibility());

        // Verifying with an empty code sets a field error.
        otp.findViewById(R.id.verify_otp).performClick();
        assertEquals("Enter the OTP", code.getError().toString());
        String sent = PhoneAuthProvider.lastSentCode();
        // The wrong code is chosen to differ from the sent one: "111111" if "000000" was sent,
        // otherwise "000000".
        code.setText(sent.equals("000000") ? "111111" : "000000");
        assertEquals("Incorrect OTP", toastAfter(() -> otp.findViewById(R.id.verify_otp).performClick()));
        // A wrong code starts no activity.
        assertNull(shadowOf(otp).getNextStartedActivity());

        code.setText(sent);
        otp.findViewById(R.id.verify_otp).performClick();
        // The right code opens the registration screen for the same number and finishes the OTP
        // screen.
        Device.await(() -> shadowOf(otp).peekNextStartedActivity() != null);
        Intent next = shadowOf(otp).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("Mobile_No"));
        assertTrue(otp.isFinishing());
    }

    @Test
    public void registeredNumberIsRefusedWithTheServersMessage() {
        OtpVerificationActivity otp = otpScreen();
        ((EditText) otp.findViewById(R.id.mobile_no)).setText("9988776655");
        assertEquals("This mobile number is already registered, please log in",
                toastAfter(() -> otp.findViewById(R.id.get_otp).performClick()));
        // A number that is already registered is refused with the server's message, and the code
        // field stays hidden.
        assertEquals(View.GONE, otp.findViewById(R.id.otp).getVisibility());

        ((EditText) otp.findViewById(R.id.mobile_no)).setText("98765");
        otp.findViewById(R.id.get_otp).performClick();
        assertEquals("Enter valid Mobile No", ((EditText) otp.findViewById(R.id.mobile_no)).getError().toString());
        // "98765" fails the local length check, and no progress dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newUserIsMadeStoredLoggedInAndCanLogInLater() {
        FacebookSdk.setIsDebugEnabled(true);   // the SDK's own debug log shows the logged events
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        String mobile = freshMobile();
        String email = "k" + mobile + "@example.com";
        RegisterActivity reg = registerToHome(mobile, email, "kiran123");
        LoginTest.assertNotLogged("kiran123");
        // The registration screen shows the number it received from the OTP step.
        assertEquals(mobile, text(reg, R.id.mobileNum));
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        // A successful registration stores "Yes" for LOGGEDIN and stores the user JSON with the
        // email.
        assertEquals("Yes", XDropConstants.getSharedPreference(reg, XDropConstants.LOGGEDIN));
        assertTrue(XDropConstants.getSharedPreference(reg, XDropConstants.USERDETAILS).contains(email));
        int id = XDropConstants.getUserId(reg);
        assertTrue(id > 3);
        // The SDK's debug log under the FacebookSDK.AppEvents tag must hold the
        // completed-registration event.
        assertTrue(ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .anyMatch(l -> l.msg.contains("fb_mobile_complete_registration")));

        XDropConstants.clearAllData(reg);   // as the drawer's Logout does
        LoginActivity login = LoginTest.logInToHome(mobile, "kiran123");
        // Logging in later with the same credentials stores the same user id as at registration.
        assertEquals(id, XDropConstants.getUserId(login));
    }

    @Test
    public void directRegistrationTakesATypedNumberThatThenLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // "Register without OTP" on login opens the registration screen with an editable number
        // field.
        LoginTest.tap(login, "Register without OTP");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        String mobile = freshMobile();
        ((EditText) reg.findViewById(R.id.mobileNum)).setText(mobile);
        submit(reg, "Tomas", "Pereira", "t" + mobile + "@example.org", "tomas2026", true);
        Device.await(() -> shadowOf(reg).peekNextStartedActivity() != null);
        // Registering without OTP also opens home, and the new number and password then log in.
        assertEquals(SearchPickUpActivity.class.getName(), LoginTest.next(reg));
        XDropConstants.clearAllData(reg);
        LoginTest.logInToHome(mobile, "tomas2026");
    }

    @Test
    public void backendRefusalsShowTheirMessage() {
        // The seeded email is refused by the backend, and no screen is started.
        RegisterActivity reg = register(freshMobile(), "Asha", "Rao", "asha@example.com", "x1", true);
        Device.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());
        // The toast is reset so that the wait below sees only the second refusal.
        ShadowToast.reset();
        // The seeded mobile number is refused, but the screen stays open and Register stays
        // enabled.
        reg = register("9123456780", "Ravi", "K", "r" + freshMobile() + "@example.com", "x1", true);
        Device.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This mobile number is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        assertTrue(reg.findViewById(R.id.btn_submit).isEnabled());   // the user can change the number and retry
    }

    @Test
    public void formIsCheckedBeforeSendingAndTermsLinkOpens() {
        // An unchecked terms box is refused with the terms_error string as a toast.
        RegisterActivity reg = register(freshMobile(), "Kiran", "Das", "k@example.com", "pw", false);
        assertEquals(reg.getString(R.string.terms_error), ShadowToast.getTextOfLatestToast());
        // An empty first name is refused with a field error.
        reg = register(freshMobile(), "", "Das", "k@example.com", "pw", true);
        assertEquals("Please enter your First Name",
                ((EditText) reg.findViewById(R.id.username)).getError().toString());
        // "k@example" has no dot after the at sign and fails the email check.
        reg = register(freshMobile(), "Kiran", "Das", "k@example", "pw", true);
        assertEquals("Please provide a valid Email id",
                ((EditText) reg.findViewById(R.id.emailId)).getError().toString());
        Device.await(() -> true);
        assertNull(shadowOf(reg).getNextStartedActivity());

        // Tapping the terms text opens a view intent for the terms_url string.
        LoginTest.tap(reg, "terms and conditions");
        Intent web = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(reg.getString(R.string.terms_url)), web.getData());
    }
}
