/*
 * Password-reset screen opened from a link whose URI carries an appkey and a username. init pulls
 * both values out of the link and finds the views. When submit is tapped, validatePassword checks
 * that the two entries match, the connection is checked, and updatePassword sends API.reset
 * through Retrofit with this activity as the callback. onResponse shows the server's "SUCCESS"
 * message and goes to LoginActivity two seconds later, or it shows the server's "error" message.
 * The inputs are disabled while a request is in flight, and both callbacks enable them again.
 */
package com.selvato.x_drop.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.helper.InternetConnection;
import com.selvato.x_drop.request.API;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivityRetrievePassword extends AppCompatActivity implements View.OnClickListener, retrofit2.Callback<JsonObject>
{

    private static final String TAG = "Reset";
    /**
     * appkey and username come from the link. password is set only when validatePassword passes,
     * and all three stay null until then.
     */
    private String appkey, username, password;
    TextInputEditText password1, password2;
    CircularProgressButton submit;
    TextView txt_retrieve;

    /**
     * The response key that marks a successful reset.
     */
    String SUCCESS = "SUCCESS";

    private LinearLayout coordinatorLayout;
    Toolbar toolbar;

    public void init()
    {
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
        // Without link data, appkey and username stay null. The screen still opens, but it shows
        // no username and the reset call carries null values.
        if (appLinkData != null)
        {

            Log.d("appLinkAction - ", appLinkAction);
            appkey = getAppKey(appLinkData.toString());
            username = getUsername(appLinkData.toString());
            Log.d("UserName - ", username);
        }
        submit = findViewById(R.id.btn_retrieve);
        password1 = findViewById(R.id.etPassword1);
        password2 = findViewById(R.id.etPassword2);
        txt_retrieve = findViewById(R.id.txt_retrieve);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up the views with findViewById.
        this.setContentView(R.layout.activity_retrieve_password);
        toolbar = findViewById(R.id.action_bar);
        setToolbar();
        toolbar.setTitle("Retrieve Password");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        init();
        // Registered after init, because submit is null until init finds it.
        submit.setOnClickListener(this);
        txt_retrieve.setText(username);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        // Snackbars in validatePassword and the callbacks are anchored to this view. Those run
        // only after onCreate has returned, so the view is already set.
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
    }

    private void setToolbar()
    {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            Drawable upArrow = getResources().getDrawable(R.drawable.back);
            actionBar.setHomeAsUpIndicator(upArrow);
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    /**
     * Returns everything after the first "&username=". For "...?appkey=abc&username=bob" this
     * gives "bob", and any later parameters stay attached, as in "bob&x=1". If the marker is
     * absent, split returns one element and index 1 throws ArrayIndexOutOfBoundsException.
     */
    private String getUsername(String appLinkString)
    {
        return appLinkString.split("&username=")[1];
    }

    private String getAppKey(String appLinkString)
    {
        // In this regex, [?] matches a literal question mark, while the unescaped dots match any
        // character. The known prefix is removed and the text before "&username=" is kept, so
        // ".../change_password.php?appkey=abc&username=bob" yields "abc". If the prefix differs,
        // nothing is removed and the whole text before the marker is returned.
        String regex = "https://api.parcelapp.example/clients/xdrop/api/change_password.php[?]appkey=";
        return appLinkString.replaceAll(regex, "").split("&username=")[0];
    }


    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.btn_retrieve)
        {
            if (validatePassword())
            {
                // Connectivity is checked only after validation passes, so a mismatch is reported
                // even when offline.
                if (InternetConnection.checkConnection(getApplicationContext()))
                {
                    updatePassword();
                } else
                {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void updatePassword()
    {
        // Retrofit requires the base URL to end with "/". The endpoint path that API.reset
        // declares is resolved against it.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://api.parcelapp.example/clients/xdrop/api/")
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();

        API api = retrofit.create(API.class);
        Call<JsonObject> res = api.reset(appkey, username, password);
        // The inputs are disabled before enqueue. Both onResponse and onFailure call stopAnimate,
        // so the form never stays locked.
        startAnimate();
        Log.d("Reset URL - ", res.request().url().toString());
        // The request runs in the background. On Android, Retrofit delivers onResponse or
        // onFailure on the main thread, so both may touch views directly.
        res.enqueue(this);
    }

    private void startAnimate()
    {
        password1.setEnabled(false);
        password2.setEnabled(false);
        submit.startAnimation();
    }

    private void stopAnimate()
    {
        password1.setEnabled(true);
        password2.setEnabled(true);
        submit.revertAnimation();
    }

    /**
     * Passes only when both entries are non-empty and identical, for example "abc" and "abc".
     * Entering "abc" and "abd" shows a mismatch message. There is no length or character rule.
     */
    private boolean validatePassword()
    {
        boolean isVerify = false;
        String pas1 = password1.getText().toString();
        String pas2 = password2.getText().toString();
        if (!pas1.isEmpty() && !pas2.isEmpty())
        {
            if (pas1.equals(pas2))
            {
                isVerify = true;
                password = pas1;
            } else
            {
                Snackbar.make(coordinatorLayout, "Password does not match", Snackbar.LENGTH_LONG).show();
            }
        } else
        {
            Snackbar.make(coordinatorLayout, "Enter Password ", Snackbar.LENGTH_LONG).show();
        }
        return isVerify;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
    {
        stopAnimate();
        // isSuccessful means an HTTP 2xx status. A 2xx body with neither "SUCCESS" nor "error"
        // shows nothing.
        if (response.isSuccessful())
        {
            JsonObject jobj = response.body();
            if (jobj != null)
            {
                if (jobj.has(SUCCESS))
                {
                    String msg = jobj.get(SUCCESS).getAsString();
                    Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG).show();
                    // The 2000 ms delay keeps the success snackbar on screen before the activity
                    // is replaced.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callHome();
                        }
                    }, 2000);

                } else if (jobj.has("error"))
                {
                    String error = jobj.get("error").getAsString();
                    Snackbar.make(coordinatorLayout, error, Snackbar.LENGTH_LONG).show();
                }
            }
        } else
        {
            Snackbar.make(coordinatorLayout, "Network Error, Please try again later", Snackbar.LENGTH_LONG).show();
        }
    }

    private void callHome()
    {
        Intent intent = new Intent(ActivityRetrievePassword.this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from LoginActivity
        // cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t)
    {
        stopAnimate();
        Snackbar.make(coordinatorLayout, "Network Error, Please try again later", Snackbar.LENGTH_LONG).show();
        t.printStackTrace();
    }
}
