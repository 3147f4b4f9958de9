/*
 * Tests of the profile screen, which is opened from the drawer header of the home screen. signUp
 * registers a fresh user through the app, and stored reads back the user JSON that the app keeps
 * in shared preferences. The tests check three things: that the profile is refreshed from the
 * backend and saved edits reach it, that an invite reward is claimed once and its coupon can be
 * copied, and that the picture chooser hands the camera a FileProvider address and uploads a
 * gallery picture. Backend state is read directly through Device.backend() to confirm what the
 * screen saved.
 */
package com.selvato.x_drop;

import static com.selvato.x_drop.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvato.x_drop.activity.ProfileActivity;
import com.selvato.x_drop.activity.SearchPickUpActivity;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.model.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The profile opened from the drawer's header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Before
    public void boot() {
        Device.boot();
    }

    /** Signs up a fresh user through Register (as after the OTP step); the app stores the user. */
    static UserBean signUp() {
        String mobile = SignUpTest.freshMobile();
        // Registration leaves the new user stored in shared preferences, which stored reads back.
        SignUpTest.registerToHome(mobile, "t" + mobile + "@example.com", "tara1234");
        return stored();
    }

    static UserBean stored() {
        // The USERDETAILS preference holds the user as JSON, and Gson maps it onto UserBean.
        return new Gson().fromJson(XDropConstants.getSharedPreference(RuntimeEnvironment.getApplication(),
                XDropConstants.USERDETAILS), UserBean.class);
    }

    private static ProfileActivity openProfile() {
        SearchPickUpActivity home = Robolectric.buildActivity(SearchPickUpActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0).performClick();
        // Clicking the header must start ProfileActivity, and that intent is used to build the
        // screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
    }

    private static RecyclerView.Adapter<?> invites(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.userlist)).getAdapter();
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip, which the copy buttons below are
        // expected to set.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void storedUserIsRefreshedFromBackendAndEditsAreSaved() throws Exception {
        UserBean me = signUp();
        // The user renames themself on another device.
        Device.backend().updateWithoutImage(String.valueOf(me.getId()), me.getEmail(), "Tarini", "Das").execute();
        ProfileActivity profile = openProfile();
        assertEquals(me.getMobile(), text(profile, R.id.mobileText));
        assertEquals(me.getReferral_code(), text(profile, R.id.referralText));
        // The screen first fills in the stored name and then replaces it with the fetched one, so
        // the test waits for the new value.
        Device.await(() -> text(profile, R.id.userText).equals("Tarini"));
        // The fetched user is also written back to shared preferences.
        assertEquals("Tarini", stored().getName());
        // A fresh user has a rating of 0 and no invites, so the no-invites view is shown.
        assertEquals(0f, ((RatingBar) profile.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.no_invites).getVisibility());

        EditText name = profile.findViewById(R.id.userText);
        EditText email = profile.findViewById(R.id.emailText);
        email.setText("");
        profile.findViewById(R.id.btn_id).performClick();
        // With the name filled and the email empty, only the email error appears.
        assertEquals("Enter Email", email.getError());
        name.setText("");
        email.setText("new" + me.getEmail());
        profile.findViewById(R.id.btn_id).performClick();
        // With a valid email and an empty name, the name is refused next.
        assertEquals("Enter First Name", name.getError());
        name.setText("Tanvi");
        profile.findViewById(R.id.btn_id).performClick();
        Device.await(() -> stored().getName().equals("Tanvi"));
        assertEquals("new" + me.getEmail(), stored().getEmail());
        // getRating's body carries the user's name and email, which confirms that the backend kept
        // the edit.
        JsonObject user = Device.backend().getRating(me.getId()).execute().body();
        assertEquals("Tanvi", user.get("name").getAsString());
        assertEquals("new" + me.getEmail(), user.get("email").getAsString());
    }

    @Test
    public void inviteClaimedOnceGivesCouponThatIsListedAndCopied() {
        LoginTest.logInAsha();
        ProfileActivity profile = openProfile();
        RecyclerView list = profile.findViewById(R.id.userlist);
        Device.await(() -> invites(profile) != null);
        // The seeded user's rating is 4.5.
        assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.ratingBar)).getRating(), 0);
        int rows = invites(profile).getItemCount();
        // Claiming the invite row opens a dialog with the new coupon code.
        Device.row(list, R.id.user_name, "Meena Iyer").findViewById(R.id.claim).performClick();
        Device.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String coupon = text(dialog, R.id.couponCode);
        assertTrue(coupon, coupon.startsWith("RWD"));
        // The claimed invite leaves this screen's list at once, one row fewer than before.
        assertEquals(rows - 1, invites(profile).getItemCount());
        assertEquals(null, Device.row(list, R.id.user_name, "Meena Iyer"));
        dialog.findViewById(R.id.copy).performClick();
        assertEquals(coupon, clip());

        // Opened again, the invite is still listed, and a second claim is refused.
        ProfileActivity again = openProfile();
        Device.await(() -> invites(again) != null);
        Device.row(again.findViewById(R.id.userlist), R.id.user_name, "Meena Iyer").findViewById(R.id.claim).performClick();
        Device.await(() -> "The reward for this invite has already been claimed".equals(ShadowToast.getTextOfLatestToast()));

        // The earned coupons list holds the claimed one; its copy button copies it.
        again.findViewById(R.id.view).performClick();
        // The wait is for a dialog other than the claim dialog, which is still the latest until
        // the coupons list opens.
        Device.await(() -> ShadowDialog.getLatestDialog() != dialog);
        RecyclerView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.coupon_recycler);
        // Both the seeded coupon and the one just claimed are listed, and each row's copy button
        // puts its own code on the clipboard.
        Device.row(coupons, R.id.couponCode, "RWDASHA1").findViewById(R.id.copy).performClick();
        assertEquals("RWDASHA1", clip());
        Device.row(coupons, R.id.couponCode, coupon).findViewById(R.id.copy).performClick();
        assertEquals(coupon, clip());
    }

    @Test
    public void pictureFromGalleryIsUploadedOnceAndCameraGetsAFileProviderAddress() throws Exception {
        UserBean me = signUp();
        ProfileActivity profile = openProfile();
        // This device has a camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a resolver entry for ACTION_IMAGE_CAPTURE makes the camera intent resolve on
        // this device.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // A device of its own for this test: FileProvider keeps an earlier test's folders in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        profile.findViewById(R.id.profile).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The generated JPEG_ file name is cut off, leaving the authority and the pictures path
        // that the camera is told to write to.
        assertEquals("content://com.xdrop.android.fileprovider/pictures/", output.toString().replaceFirst("JPEG_.*", ""));
        // The user cancels the capture: the avatar stays.
        ImageView avatar = profile.findViewById(R.id.profile);
        Drawable shown = avatar.getDrawable();
        // A cancelled capture comes with no data and must leave the same Drawable in the avatar.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertSame(shown, avatar.getDrawable());

        profile.findViewById(R.id.profile).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery app answers with the picture the user chose.
        File picture = new File(profile.getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 40 by 30 ARGB bitmap as a PNG into the app's cache directory, for the
            // gallery to return.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A picture the gallery gives by a content address with no file path is refused.
        Uri content = FileProvider.getUriForFile(profile, "com.xdrop.android.fileprovider", picture);
        // The same picture given as a FileProvider content address is refused with a toast, and
        // nothing is set.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
        assertEquals("Could not use this image", ShadowToast.getTextOfLatestToast());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        profile.findViewById(R.id.btn_id).performClick();
        // The upload is done once the stored user has a non-empty picture address.
        Device.await(() -> !stored().getProfile_img().isEmpty());
        String url = stored().getProfile_img();
        // The uploaded file name is built as "user", then the id, an underscore, digits and
        // ".png".
        assertTrue(url, url.matches("https://api\\.parcel-service\\.example/api/uploads/user" + me.getId() + "_\\d+\\.png"));
        String held = Device.backend().getRating(me.getId()).execute().body().get("profile_img").getAsString();
        // The backend holds a picture path with the same file name as the stored address.
        assertTrue(held, held.endsWith(url.substring(url.lastIndexOf('/'))));
        // What was uploaded is ImageCompress's JPEG.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        // In a JPEG with a JFIF header, bytes 6 to 9 read "JFIF", so the served file is a JPEG
        // even though the picked file was a PNG.
        assertEquals("JFIF", new String(served, 6, 4, "ISO-8859-1"));

        // Saved again with no new picture: the fields can be edited again, and the picture stays.
        profile.findViewById(R.id.btn_id).performClick();
        // The save finishing is shown by the email field being enabled again.
        Device.await(() -> profile.findViewById(R.id.emailText).isEnabled());
        assertEquals(url, stored().getProfile_img());
        assertEquals(held, Device.backend().getRating(me.getId()).execute().body().get("profile_img").getAsString());
    }
}
