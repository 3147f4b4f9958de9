/*
 * Collects a new user's sign-up details, checks them on submit, and posts them to the backend's
 * register call through Retrofit. The mobile number comes from the launching intent, and a
 * referral code can be pre-filled from the "ref_pref" preferences. Submission only starts when the
 * terms checkbox is ticked. The progress button animates while the request runs and reverts on any
 * validation failure, error code or exception. Any response code other than "1" or "2" counts as
 * success: the body is saved as a UserBean with logged-in flags, a registration event is logged,
 * and the user moves to the pickup search screen.
 */
package com.selvato.x_drop.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.model.UserBean;
import com.selvato.x_drop.request.API;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Name of the preferences file that onCreate reads for the stored "referrer" value.
     */
    public static final String PREFERENCE = "ref_pref";
    CircularProgressButton submit;
    EditText emailId, lastname, firstname, password, referal;
    TextView mobile;
    AppEventsLogger logger;
    SharedPreferences mSharedPreference;
    String mobile_no;
    /**
     * Defaults to "" so the contains check in onCreate works even when no referrer was ever
     * stored.
     */
    String referral = "";
    private CheckBox termsCheck;
    private RelativeLayout registerLayout;

    private static final String TAG = "RegisterActivity";
    private static int APP_REQUEST_CODE = 99;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        logger = AppEventsLogger.newLogger(this);
        // Must run before the views are touched below, because it is what assigns mobile and
        // referal.
        initializeUI();
        mSharedPreference = this.getSharedPreferences(PREFERENCE, MODE_PRIVATE);
        // Without extras, mobile_no stays null and the mobile view is given null.
        if (getIntent().getExtras() != null)
            mobile_no = getIntent().getStringExtra("Mobile_No");
        mobile.setText(mobile_no);
        referral = mSharedPreference.getString("referrer", "");
        // A stored referrer that is campaign data is not shown. For example, "ABC123" fills the
        // field, while anything containing "utm_source" leaves it blank.
        if (!referral.contains("utm_source")) {
            referal.setText(referral);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void initializeUI() {
        termsCheck = findViewById(R.id.terms);

        registerLayout = findViewById(R.id.registerLayout);
        submit = findViewById(R.id.btn_submit);
        emailId = findViewById(R.id.emailId);
        lastname = findViewById(R.id.lastname);
        firstname = findViewById(R.id.username);
        password = findViewById(R.id.password);
        mobile = findViewById(R.id.mobileNum);
        referal = findViewById(R.id.referal);


        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is given this listener, in initializeUI.
        if (view.getId() == R.id.btn_submit) {
            if(termsCheck.isChecked()){
                submit.startAnimation();
                register();
            }else {
                Toast.makeText(getApplicationContext(),getString(R.string.terms_error),Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Checks the fields in a fixed order: first name, last name, email, password, then email
     * format. At the first failure it reverts the button, marks that field with an error and
     * returns without a network call. The mobile number sent is read back from the TextView, not
     * from the mobile_no field.
     */
    private void register() {
        submit.startAnimation();
        String firstName = firstname.getText().toString();
        String lastName = lastname.getText().toString();
        String email = emailId.getText().toString();
        String pass = password.getText().toString();
        String mobile_no = mobile.getText().toString();
        String refer = referal.getText().toString();
        if (refer.equals("")) {
            refer = "";
        }

        if (TextUtils.isEmpty(firstName)) {
            submit.revertAnimation();
            firstname.setError("Please enter your First Name");
            return;
        }
        if (TextUtils.isEmpty(lastName)) {
            submit.revertAnimation();
            lastname.setError("Please enter your Last Name");
            return;
        }
        if (TextUtils.isEmpty(email)) {
            submit.revertAnimation();
            emailId.setError("Please enter your Email");
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            submit.revertAnimation();
            password.setError("Please enter your Password");
            return;
        }
        // Comes after the emptiness checks, so an empty email gets the "enter" message rather than
        // the "valid" one.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            submit.revertAnimation();
            emailId.setError("Please provide a valid Email id");
            return;
        }
        // A new Retrofit instance is built on every submit. Retrofit needs the base URL to end in
        // "/" so that relative endpoint paths resolve under it.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.backend.example/clients/xdrop/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        API api = retrofit.create(API.class);

        final Call<JsonObject> call = api.register(firstName, lastName, email, pass, mobile_no, refer);
        Log.d("Logout URL - ", call.request().url().toString());
        // The call runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they can update views directly.
        call.enqueue(new Callback<JsonObject>() {
            String code, message;

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The spinner is stopped first. The error branches below then revert the button so
                // it can be pressed again.
                submit.stopAnimation();
                JsonObject object = response.body();
                // body() is null for non-2xx responses or an empty body, and both are reported as
                // a network error.
                if (object == null) {
                    submit.revertAnimation();
                    Toast.makeText(RegisterActivity.this, "Network Error, Please try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("register", object.toString());
                // A missing "code" or "message" key makes get() return null and throw here. The
                // catch then shows the same network-error toast.
                try {
                    code = object.get("code").getAsString();
                    // Codes "2" and "1" both mean the server refused, and its message is shown as
                    // it is.
                    if (code.equals("2")) {
                        message = object.get("message").getAsString();
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        submit.revertAnimation();

                    } else if (code.equals("1")) {
                        message = object.get("message").getAsString();
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        submit.revertAnimation();
                    } else {
                        String message = "Registered successfully";
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        logCompleteRegistrationEvent("Register");
                        Gson gson = new Gson();
                        // The whole response is mapped onto UserBean. Profile image and address
                        // are blanked before the bean is stored under "USERDETAILS".
                        UserBean userBeans = gson.fromJson(object.toString(), UserBean.class);
                        userBeans.setProfile_img("");
                        userBeans.setAddress("");
                        XDropConstants.putSharedPreferenceForObject(RegisterActivity.this, "USERDETAILS", userBeans);
                        XDropConstants.putUserId(RegisterActivity.this, "USERID", userBeans.getId());
                        XDropConstants.putSharedPreferenceForString(RegisterActivity.this, "REGISTERED", "Yes");
                        XDropConstants.putSharedPreferenceForString(RegisterActivity.this, "LOGGEDIN", "Yes");
                        Log.d("Referal id", String.valueOf(userBeans.getReferral_code()));
                        Intent intent = new Intent(RegisterActivity.this, SearchPickUpActivity.class);
                        // CLEAR_TOP together with finish() keeps the user from going back to this
                        // form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    submit.revertAnimation();
                    Toast.makeText(RegisterActivity.this, "Network Error, Please try again later", Toast.LENGTH_SHORT).show();
                }

            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                submit.revertAnimation();
                Toast.makeText(RegisterActivity.this, "Network Error, Please try again later", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Takes a View as layout onClick handlers do. It opens the terms URL string resource with
     * whichever app handles ACTION_VIEW.
     */
    public void openWeb(View view) {
        Uri uri = Uri.parse(getString(R.string.terms_url));
        Intent openWeb = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(openWeb);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Logs the app-events complete-registration event with the given method. The success path
     * passes "Register".
     */
    public void logCompleteRegistrationEvent(String method) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_registration_method", method);
        logger.logEvent("fb_mobile_complete_registration", parameters);
    }


}
