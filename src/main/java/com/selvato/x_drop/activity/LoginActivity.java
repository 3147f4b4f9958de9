/*
 * Login screen that signs a user in by mobile number and password, stores the returned profile in
 * shared preferences and moves on to the next screen. onCreate sets up crash reporting, the Google
 * sign-in client and location permissions. It skips straight to SearchPickUpActivity when the
 * "LOGGEDIN" preference is "Yes", and keeps parcel details handed over from
 * DeliveryDetailActivity. The login button validates input and calls login(), which posts the
 * credentials and FCM token with Retrofit. On success login() writes USERDETAILS, USERID and
 * LOGGEDIN, then either returns the saved parcel details to DeliveryDetailActivity or opens
 * SearchPickUpActivity. GetLoginDetails and getJsonobject perform the same login over
 * HttpURLConnection on a background thread.
 */
package com.selvato.x_drop.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.helper.InternetConnection;
import com.selvato.x_drop.model.UserBean;
import com.selvato.x_drop.request.API;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    TextView skip;
    EditText mobileNumber, password;

    Button btn_signup, googleBtn;
    CircularProgressButton submit;
    private static final String TAG = "LoginActivity";
    GoogleApiClient mGoogleApiClient;
    /**
     * Request code passed with the Google sign-in intent; the result comes back to
     * onActivityResult with this code.
     */
    private static final int RC_SIGN_IN = 100;

    String referralId = "";

    List<String> permissionNeeds = Arrays.asList("public_profile", "email");
    /**
     * Inputs captured when the login button is pressed; getJsonobject reads these rather than the
     * fields' current text.
     */
    String mobileNumberText, passwordText;

    /*FROM DELIVERY DETAIL ACTIVITY*/
    private String fromActivity;
    /**
     * Parcel details copied from the DeliveryDetailActivity intent in onCreate and sent back
     * unchanged after a successful login, so they need not be entered again.
     */
    private String pickupAddress;
    private String parcelDesc;
    private String recepname;
    private String recepMob;
    private String recepAddress;
    private String parcelType;
    private double sourceLat;
    private double sourceLong;
    private double destLat;
    private double destLong;
    private String statusOfPackage;
    private String paymentOption;
    private double parcelCost;
    private String deliverBldng;
    private String recepLandmark;
    private String deliverAddress;
    private IntentFilter intentFilter;




    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex.install has to run before any class from a secondary dex file is loaded, which
        // is why it sits in attachBaseContext rather than onCreate.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);


        // Crashlytics is started with reporting explicitly enabled.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        initializeUI();
        mGoogleApiClient = new GoogleApiClient.Builder(this).addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN).build();


        // The request is made only when neither fine nor coarse location is granted. Contacts
        // access is asked for in the same dialog, with request code 1.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_CONTACTS},
                    1);
        }


        // A user already marked as logged in goes directly to SearchPickUpActivity. finish() does
        // not stop this method, so the intent checks below still run.
        if ("Yes".equals(XDropConstants.getSharedPreference(this, "LOGGEDIN"))) {
            startActivity(new Intent(this, SearchPickUpActivity.class));
            finish();
        }

        if (getIntent() != null) {

            // A missing "from" extra becomes "", so fromActivity is never null when compared here
            // and in login().
            fromActivity = getIntent().getStringExtra("from") != null ? getIntent().getStringExtra("from") : "";
            if (fromActivity.equals(DeliveryDetailActivity.class.getSimpleName())) {
                // When arriving from DeliveryDetailActivity, the skip link is hidden and the
                // parcel extras are kept in fields; missing double extras default to 0.0.
                skip.setVisibility(View.GONE);

                pickupAddress = getIntent().getStringExtra("address");
                parcelDesc = getIntent().getStringExtra("description");
                recepname = getIntent().getStringExtra("toName");
                recepMob = getIntent().getStringExtra("toMobile");
                recepAddress = getIntent().getStringExtra("toAddress");
                parcelType = getIntent().getStringExtra("parcelType");
                sourceLat = getIntent().getDoubleExtra("sourceLat", 0.0);
                sourceLong = getIntent().getDoubleExtra("sourceLong", 0.0);
                destLat = getIntent().getDoubleExtra("destLat", 0.0);
                // The key is "desLong"; login() writes it back under the same key, so both have to
                // match what DeliveryDetailActivity uses.
                destLong = getIntent().getDoubleExtra("desLong", 0.0);
                statusOfPackage = getIntent().getStringExtra("status");
                paymentOption = getIntent().getStringExtra("paymentOption");
                parcelCost = getIntent().getDoubleExtra("parcelCost", 0.0);
                deliverBldng = getIntent().getStringExtra("deliverToBldng");
                recepLandmark = getIntent().getStringExtra("landmark");
                deliverAddress = getIntent().getStringExtra("deliverAddress");
            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }

    /**
     * Binds views and click listeners; mobileNumber is bound to the view whose id is emailId.
     */
    public void initializeUI() {


        btn_signup = findViewById(R.id.btn_signup);
        submit = findViewById(R.id.btn_login);
        skip = findViewById(R.id.skip);
        mobileNumber = findViewById(R.id.emailId);
        password = findViewById(R.id.password);

        googleBtn = findViewById(R.id.googleBtn);


        btn_signup.setOnClickListener(this);
        submit.setOnClickListener(this);
        googleBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signup:
                // Sign-up starts with OTP verification; this screen is finished, so back does not
                // return here.
                Intent in = new Intent(LoginActivity.this,OtpVerificationActivity.class);
                startActivity(in);
                finish();

                break;

            case R.id.btn_login:
                // The spinner starts before validation, so each early return below reverts it.
                submit.startAnimation();
                mobileNumberText = mobileNumber.getText().toString();
                passwordText = password.getText().toString();

                // Exactly ten characters are required and no digit check is made: "98765" is
                // rejected, while "abcdefghij" passes this check.
                if (mobileNumberText.length() != 10) {

                    mobileNumber.setError("Please provide a valid mobile no");
                    submit.revertAnimation();
                    return;
                }
                if (TextUtils.isEmpty(passwordText)) {

                    password.setError("Please insert a password");
                    submit.revertAnimation();
                    return;
                }


                // With no connectivity the request is not attempted; only a toast is shown.
                if (InternetConnection.checkConnection(getApplicationContext())) {

                    login();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    submit.revertAnimation();
                }
                break;

            case R.id.googleBtn:
                // Launches Google sign-in built from mGoogleApiClient; the result returns to
                // onActivityResult with RC_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;

            default:
                break;
        }


    }

    /**
     * Reads the fields again rather than mobileNumberText and passwordText; when called from
     * onClick both hold the same text.
     */
    private void login() {
        //DEFINING RETROFIT OBJECT
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl("https://www.parcelapp.example/api/").
                addConverterFactory(GsonConverterFactory.create()).build();

        //COLLECTING CREDENTIALS FROM SCREEN
        String mobile = mobileNumber.getText().toString();
        String pass = password.getText().toString();

        getSharedPreferences("GCMID", MODE_PRIVATE);
        // Current FCM registration token, sent with the credentials; it can be null if no token
        // has been issued yet.
        String fcmId = FirebaseInstanceId.getInstance().getToken();

        //PASSING CREDENTIAL THROUGH API CALL
        API apiService = retrofit.create(API.class);
        Call<JsonObject> call = apiService.login(mobile, pass, fcmId);
        Log.d("Logout URL - ", call.request().url().toString());

        //SHOWING RESPONSE
        call.enqueue(new Callback<JsonObject>() {

            String code, message;

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Stops the spinner before inspecting the reply; the error paths below revert it
                // instead.
                submit.stopAnimation();

                JsonObject jsonObject = response.body();
                // body() is null for an unsuccessful status or an empty reply, so the button is
                // reset and nothing else happens.
                if (jsonObject == null) {
                    submit.revertAnimation();
                    return;
                }
                Log.d("login", jsonObject.toString());
                try {
                    // A "code" of "0" means success, and any other value comes with a "message". A
                    // reply without "code" makes get return null; the resulting exception is only
                    // printed, leaving the button stopped.
                    code = jsonObject.get("code").getAsString();

                    if (code.equals("0")) {
                        //SETTING USER OBJECT FROM API
                        UserBean userBean = new Gson().fromJson(jsonObject.toString(), UserBean.class);

                        //SAVING USER ID, USER DETAILS AND LOGGED IN CRITERIA
                        XDropConstants.putSharedPreferenceForObject(LoginActivity.this, "USERDETAILS", userBean);
                        // LOGGEDIN = "Yes" is what onCreate checks on the next launch to skip this
                        // screen.
                        XDropConstants.putUserId(LoginActivity.this, "USERID", userBean.getId());
                        XDropConstants.putSharedPreferenceForString(LoginActivity.this, "LOGGEDIN", "Yes");
                        // Returning to the order flow: the saved parcel details go back with
                        // checkStatus "final". NEW_TASK | CLEAR_TASK makes DeliveryDetailActivity
                        // the only activity in a fresh task, so back cannot reach this login
                        // screen.
                        if (!fromActivity.isEmpty()
                                && fromActivity.equals(DeliveryDetailActivity.class.getSimpleName())) {
                                Intent intent = new Intent(LoginActivity.this, DeliveryDetailActivity.class);
                                intent.putExtra("from", LoginActivity.class.getSimpleName());
                                intent.putExtra("checkStatus", "final");

                                intent.putExtra("address", pickupAddress);
                                intent.putExtra("description", parcelDesc);
                                intent.putExtra("toName", recepname);
                                intent.putExtra("toMobile", recepMob);
                                intent.putExtra("toAddress", recepAddress);
                                intent.putExtra("parcelType", parcelType);
                                intent.putExtra("sourceLat", sourceLat);
                                intent.putExtra("sourceLong", sourceLong);
                                intent.putExtra("destLat", destLat);
                                intent.putExtra("desLong", destLong);
                                intent.putExtra("status", statusOfPackage);
                                intent.putExtra("paymentOption", paymentOption);
                                intent.putExtra("parcelCost", parcelCost);
                                intent.putExtra("deliverToBldng", deliverBldng);
                                intent.putExtra("landmark", recepLandmark);
                                intent.putExtra("deliverAddress", deliverAddress);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();

                        } else {
                            Intent intent = new Intent(LoginActivity.this, SearchPickUpActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Failure text from the server is shown as is, and the button is reset for
                        // another try.
                        message = jsonObject.get("message").getAsString();

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();//generating toast message
                        submit.revertAnimation();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure or a body that cannot be converted, the button is reset and
                // no message is shown.
                submit.revertAnimation();
            }
        });


    }


    /**
     * Logs in over HttpURLConnection: the mobile number and FCM token go in the query string, and
     * the password is sent as a form body. The reply text is cleaned into a JSONObject, and null
     * is returned when the connection or parsing fails. Blocking network I/O, so it runs off the
     * main thread, as in GetLoginDetails.
     */
    private JSONObject getJsonobject() {
        JSONObject jsonObject = null;

        String fcmID = FirebaseInstanceId.getInstance().getToken();
        // Stores the token under "fcmid" before the request is built.
        XDropConstants.putSharedPreferenceForString(this, "fcmid", fcmID);

        StringBuilder sb = new StringBuilder();

        String encodedPass = encodeQueryValue(passwordText);
        // The server parameter is named email but receives the mobile number. Each value is
        // URL-encoded, so a null token is sent as the text "null".
        sb.append("https://www.parcelapp.example/api/login.php?email=" + encodeQueryValue(mobileNumberText));
        sb.append("&fcm_id=" + encodeQueryValue(fcmID));

        Log.d("Login", "login url : " + sb.toString());
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) (new URL(sb.toString()).openConnection());
            // the password goes in the POST body, not the URL
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.getOutputStream().write(("pass=" + encodedPass).getBytes("UTF-8"));
            httpURLConnection.connect();

            InputStream inputStream = httpURLConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuffer stringBuffer = new StringBuffer();
            String str;

            // readLine drops line breaks, so a multi-line reply is joined into one line.
            while ((str = bufferedReader.readLine()) != null)
                stringBuffer.append(str);

            // The reply is a JSON object wrapped as an escaped string. For example
            // "{\"code\":\"0\"}" with its surrounding quotes loses its backslashes, then its first
            // and last characters (the quotes), leaving {"code":"0"}. If what remains does not
            // start with '{', braces are added around it.
            str = stringBuffer.toString().replaceAll("\\\\", "");//REGEX FOR CLEANING THE EXTRA BACKSLASHES
            str = str.substring(1, str.length() - 1);
            if (str.charAt(0) != '{')
                str = "{" + str + "}";

            jsonObject = new JSONObject(str);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * URL-encodes with UTF-8, so "a b&c" becomes "a+b%26c", and String.valueOf turns null into
     * "null". UTF-8 is always supported, so the checked exception is only rethrown unchecked.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs getJsonobject on a background thread and stores the same preferences as login().
     * onPostExecute then shows the server message on the UI thread when code is not "0".
     */
    public class GetLoginDetails extends AsyncTask<Void, Void, Void> {
        String message, code;

        @Override
        protected Void doInBackground(Void... voids) {
            JSONObject jsonObject = getJsonobject();
            try {
                code = jsonObject.getString("code");

                if (code.equals("0")) {
                    UserBean obj = new Gson().fromJson(jsonObject.toString(), UserBean.class);
                    XDropConstants.putSharedPreferenceForObject(LoginActivity.this, "USERDETAILS", obj);
                    XDropConstants.putUserId(LoginActivity.this, "USERID", obj.getId());
                    XDropConstants.putSharedPreferenceForString(LoginActivity.this, "LOGGEDIN", "Yes");


                    // When the activity was started with extras, it finishes only if checkStatus
                    // is "final"; without extras it opens SearchPickUpActivity.
                    if (getIntent().getExtras() != null) {

                        if (getIntent().getExtras().getString("checkStatus").equals("final"))
                            finish();

                    } else {
                        Intent intent = new Intent(LoginActivity.this, SearchPickUpActivity.class);
                        startActivity(intent);
                        finish();
                    }


                } else {
                    message = jsonObject.getString("message");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!code.equals("0")) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();//generating toast message

            }

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {


    }

    /**
     * Opens registration on top of this screen without finishing it, so back returns here;
     * forgotPassword and openMapsActivity do the same for their screens.
     */
    public void openRegistration(View v) {


        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }


    public void forgotPassword(View v) {
        Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
        startActivity(intent);
    }


    public void openMapsActivity(View v) {
        Intent intent = new Intent(LoginActivity.this, SearchPickUpActivity.class);
        startActivity(intent);
    }


}
