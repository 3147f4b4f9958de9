/*
 * Screen where a user enters an email address to ask the server for a password reset, with links
 * to the login and registration screens. onCreate binds the views and routes the submit button and
 * both links through this activity's onClick, and makes the toolbar arrow act as back.
 * retrievePassword checks the address locally, sends it with Retrofit and reacts to the JSON
 * reply. A "success" member shows the server text and moves to LoginActivity two seconds later,
 * and an "error" member shows the server text in a toast. The progress button's animation starts
 * on submit and is reverted on a validation failure, network failure, empty body or error reply.
 */
package com.selvato.x_drop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.request.API;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Progress button: startAnimation shows the spinner, stopAnimation ends it after success, and
     * revertAnimation returns it to a clickable button after a failed attempt.
     */
    CircularProgressButton submit;
    TextView login, register;
    EditText emailId;
    /**
     * Anchor view for the success Snackbar shown in retrievePassword.
     */
    LinearLayout linearLayout;
    Toolbar toolbar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_password);
        toolbar = findViewById(R.id.action_bar);
        setToolbar();
        submit = findViewById(R.id.btn_submit);
        login = findViewById(R.id.login);
        register = findViewById(R.id.register);
       setSupportActionBar(toolbar);
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submit.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        emailId = findViewById(R.id.email);
        linearLayout= findViewById(R.id.linearLayout);
        // The toolbar's back arrow behaves like the system back key and closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ForgotPasswordActivity.this.onBackPressed();
            }
        });
    }


    private void setToolbar() {

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
            onBackPressed();
            return true;
        }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_submit: //SUBMIT BUTTON
                retrievePassword();
                break;
            case R.id.login: //LOGIN BUTTON
                login();
                break;
            case R.id.register: //REGISTER BUTTON
                register();
                break;
        }

    }

    /**
     * Opens registration and finishes this screen, so back does not return to it; login() does the
     * same for LoginActivity.
     */
    public void register()
    {
        startActivity(new Intent(getApplicationContext(),RegisterActivity.class));
        finish();
    }

    public void login()
    {
        startActivity(new Intent(getApplicationContext(),LoginActivity.class));
        finish();
    }



    /**
     * Runs on the UI thread. The Retrofit callback below is delivered back on the main thread,
     * which lets it touch views directly.
     */
    public void retrievePassword() {

        submit.startAnimation();

        Retrofit retrofit = new Retrofit.Builder().
                baseUrl("https://www.parcelapp.example/api/").
                addConverterFactory(GsonConverterFactory.create()).build();

        final String emailID = emailId.getText().toString();

        API apiService = retrofit.create(API.class);
        Call<JsonObject> call = apiService.forgetPassword(emailID);
        Log.d("Logout URL - ", call.request().url().toString() );

        // The Call is built above but only enqueued when the address passes
        // Patterns.EMAIL_ADDRESS. For example "user@" fails: the field shows an error, the button
        // is reset and the method returns without sending anything.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailId.getText().toString()).matches()) {

            emailId.setError("Please provide valid email id");
            submit.revertAnimation();
            return;
        }

        call.enqueue(new Callback<JsonObject>() {


            String code,message;

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // body() is null for an unsuccessful HTTP status or an empty reply; the button is
                // reset so the user can try again.
                JsonObject jsonObject = response.body();
                if (jsonObject == null) {
                    submit.revertAnimation();
                    return;
                }
                Log.d("Forget Url ",jsonObject.toString());
                try {
                    // The reply is expected to carry either a "success" or an "error" member. If
                    // it has neither, no branch runs and the button keeps its current animation.
                    if (jsonObject.has("success")){
                        // The field is locked while the confirmation shows and the screen waits to
                        // move on.
                        emailId.setEnabled(false);
                        Snackbar.make(linearLayout,jsonObject.get("success").getAsString(),Snackbar.LENGTH_LONG).show();

                        // Handler() binds to the calling thread's looper, here the main one, so
                        // callLogin runs on the UI thread 2000 ms after the Snackbar appears.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callLogin();
                            }
                        },2000);
                        submit.stopAnimation();
                    }else if (jsonObject.has("error")){
                        submit.revertAnimation();//error animation
                        Toast.makeText(ForgotPasswordActivity.this, jsonObject.get("error").getAsString(), Toast.LENGTH_LONG).show();
                    }


                } catch (Exception e) {
                    // A member value that cannot be read as a string makes getAsString throw; the
                    // exception is only printed.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network or conversion failure the button is reset and the field re-enabled,
                // so another attempt can be made.
                submit.revertAnimation();
                emailId.setEnabled(true);
            }
        });


    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity in the task,
     * and finish() closes this screen, so back from login does not return here.
     */
    private void callLogin(){
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
