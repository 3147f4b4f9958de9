/*
 * Verifies a phone number before registration in two steps. Pressing send first asks the server
 * about the 10-digit number. A reply code of "1" only shows the server's message. A code of "0"
 * asks Firebase to text a one-time code to the number with "+91" prefixed. When the code is sent,
 * onCodeSent stores the verification id and switches the screen to OTP entry. The verify button
 * pairs that id with the typed code and signs in with Firebase; on success, RegisterActivity opens
 * with the number. The shared progress dialog stays up from the send tap until a server or
 * Firebase callback dismisses it.
 */
package com.selvato.x_drop.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.request.API;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OtpVerificationActivity extends AppCompatActivity {
    Toolbar toolbar;
    FirebaseAuth auth;
    Button sendOtp, verify_otp;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallback;
    EditText et_mobileNo, et_otp;
    /**
     * verificationCode holds the id Firebase passes to onCodeSent; it must be paired with the
     * typed OTP to build a credential.
     */
    String phoneNumber, otp, verificationCode;
    private ProgressDialog dialog;
    String referralid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        // init must run before the listeners are attached, as they use the views and the dialog it
        // creates. StartFirebaseLogin must set mCallback before any verifyPhoneNumber call can use
        // it.
        init();
        auth = FirebaseAuth.getInstance();
        StartFirebaseLogin();
        sendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setMessage("please wait...");
                dialog.show();
                // Null or empty text becomes "", which then fails the length check below.
                phoneNumber = (et_mobileNo.getText() != null && !et_mobileNo.getText().toString().isEmpty()) ? et_mobileNo.getText().toString() : "";
                // Only exactly 10 characters are accepted, since "+91" is prefixed later to form
                // the full number. The progress dialog shown above is dismissed for any other length.
                if (phoneNumber.length() == 10) {
                    Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.parcel-service.example/api/")
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    final API myapi = retrofit.create(API.class);
                    // The server is consulted before Firebase, and its reply code decides whether
                    // an OTP is requested at all.
                    Call<JsonObject> call = myapi.numberverification(phoneNumber);
                    call.enqueue(new Callback<JsonObject>() {
                        String code, message;

                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            JsonObject body = response.body();
                            // An error response has no body; it is handled like a failure.
                            if (body == null) {
                                dialog.dismiss();
                                return;
                            }
                            Log.d("response", body.toString());
                            try {
                                code = body.get("code").getAsString();
                                // Code "1" ends this attempt with the server's message; no OTP is
                                // requested.
                                if (code.equals("1")) {
                                    dialog.dismiss();
                                    Toast.makeText(OtpVerificationActivity.this, body.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                } else if (code.equals("0")) {
                                    // Code "0" starts Firebase verification with a 60-second
                                    // timeout, tied to this activity. The progress dialog stays up
                                    // until onCodeSent or onVerificationFailed dismisses it.
                                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phoneNumber, 60, TimeUnit.SECONDS, OtpVerificationActivity.this, mCallback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    dialog.dismiss();
                    et_mobileNo.setError("Enter valid Mobile No");
                }

            }
        });

        verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otp = et_otp.getText().toString();
                if (otp.isEmpty()) {
                    et_otp.setError("Enter the OTP");
                    return;
                }
                // Uses the id stored by onCodeSent. verificationCode is only set once Firebase
                // reports a sent code, so verifying depends on that step having happened.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationCode, otp);
                SigninWithPhone(credential);
            }
        });
    }

    /**
     * On success, the verified number goes to RegisterActivity as Mobile_No and this screen
     * finishes, so going back does not return here. Any failed sign-in is reported as an incorrect
     * OTP.
     */
    private void SigninWithPhone(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Intent intent = new Intent(OtpVerificationActivity.this, RegisterActivity.class);
                    intent.putExtra("Mobile_No", phoneNumber);
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(OtpVerificationActivity.this, "Incorrect OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void StartFirebaseLogin() {
        // These callbacks move the screen between phases. onCodeSent hides the send button, shows
        // OTP entry and locks the number field, so the number passed on is the one that was
        // verified.
        mCallback = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(s, forceResendingToken);
                dialog.dismiss();
                et_otp.setVisibility(View.VISIBLE);
                et_mobileNo.setEnabled(false);
                sendOtp.setVisibility(View.GONE);
                verify_otp.setVisibility(View.VISIBLE);
                verificationCode = s;
                Toast.makeText(OtpVerificationActivity.this, "Code sent", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                dialog.dismiss();
                Toast.makeText(OtpVerificationActivity.this, "verification failed", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Creates the progress dialog shared by the send flow and the Firebase callbacks, and binds
     * the views both button listeners use.
     */
    private void init() {
        dialog = new ProgressDialog(this);
        toolbar = findViewById(R.id.toolbar_otp);
        et_mobileNo = findViewById(R.id.mobile_no);
        et_otp = findViewById(R.id.otp);
        sendOtp = findViewById(R.id.get_otp);
        verify_otp = findViewById(R.id.verify_otp);
        toolbar.setTitle("XDrop");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }

}
