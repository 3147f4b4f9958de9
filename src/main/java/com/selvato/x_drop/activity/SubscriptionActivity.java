/*
 * Shows the user's subscription plans from the backend and takes payment for a chosen plan through
 * the Razorpay Checkout library. init turns the stored user details into a UserBean, whose id is
 * used both to fetch the plans and to record a purchase. Tapping a plan saves its id and amount
 * and opens checkout. The result comes back to this activity as the payment listener, and a
 * success posts user id, plan id and payment id, then reloads the plans. sub_id and payment_detail
 * carry state from subscribe to onPaymentSuccess to sendDataToServer.
 */
package com.selvato.x_drop.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.adapters.SubscriptionAdapter;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.model.SubscriptionDataModel;
import com.selvato.x_drop.model.SubscriptionDatum;
import com.selvato.x_drop.model.UserBean;
import com.selvato.x_drop.request.API;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubscriptionActivity extends AppCompatActivity implements PaymentResultListener {
    Toolbar toolbar;
    RecyclerView recyclerView;
    SubscriptionAdapter subAdapter;
    ProgressBar progressBar;
    //Razorpay
    double costs;
    /**
     * Set in subscribe and onPaymentSuccess, then read by sendDataToServer once payment succeeds.
     */
    String mob_no, email_id, payment_detail, sub_id;
    UserBean userBean;
    /**
     * Stays -1 until a plan is tapped; after that it holds the last tapped position.
     */
    int clickposition = -1;

    /**
     * Replaced by the server's list on each load. subscribe indexes into it with the positions the
     * adapter reports.
     */
    private List<SubscriptionDatum> subdataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        init();
        setup_toolbar();
        getSubcriptionData();

    }

    private void init() {
        // Preloading loads the checkout resources ahead of time, so opening checkout later is
        // faster.
        Checkout.preload(getApplicationContext());
        // Reads the user JSON stored under "USERDETAILS", which registration writes.
        String user = XDropConstants.getSharedPreference(this, "USERDETAILS");
        Gson gson = new Gson();
        userBean = gson.fromJson(user, UserBean.class);

        toolbar = findViewById(R.id.toolbar_subscrption);
        recyclerView = findViewById(R.id.sub_recycler);
        progressBar = findViewById(R.id.prog_Bar);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void setup_toolbar() {
        toolbar.setTitle("Subscription");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getSubcriptionData() {
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.backend.example/clients/xdrop/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        API api = retrofit.create(API.class);

        Call<SubscriptionDataModel> call = api.subscription_data(userBean.getId());

        call.enqueue(new Callback<SubscriptionDataModel>() {

            @Override
            public void onResponse(Call<SubscriptionDataModel> call, Response<SubscriptionDataModel> response) {
                // A null body or a null code throws here. The catch still hides the spinner but
                // shows nothing.
                try {
                    progressBar.setVisibility(View.GONE);

                    SubscriptionDataModel subscriptionDataModel = response.body();
                    String code = subscriptionDataModel.getCode();

                    // "1" shows the plans and "0" shows the server's message. Any other code only
                    // hides the spinner.
                    if (code.equals("1")) {

                        subdataList = subscriptionDataModel.getSubscriptionData();

                        Log.d("subdata", String.valueOf(subdataList));
                        showData(subdataList);
                    } else if (code.equals("0")) {
                        Toast.makeText(SubscriptionActivity.this, subscriptionDataModel.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<SubscriptionDataModel> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SubscriptionActivity.this, "Network Error, Please try again later", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void showData(List<SubscriptionDatum> subdataList) {
        subAdapter = new SubscriptionAdapter(subdataList, this);
        // Replaces the wrapper layout manager set in init with a plain vertical one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(subAdapter);

        subAdapter.setOnSubscribeClickListener(new SubscriptionAdapter.SubscribeClickListener() {
            @Override
            public void onSubscribeClickListener(int position) {
                subscribe(position);
            }
        });
    }


    /**
     * Gathers the chosen plan and the user's contact details into checkout options and opens the
     * payment screen. The result arrives later in onPaymentSuccess or onPaymentError.
     */
    private void subscribe(int position) {

        clickposition = position;

        // The amount comes as a string of rupees, for example "499.5" becomes 499.5.
        costs = Double.parseDouble(subdataList.get(position).getAmount());
        sub_id = String.valueOf(subdataList.get(position).getId());
        email_id = userBean.getEmail();
        mob_no = userBean.getMobile();

        final Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.x_drop1);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Example Courier Company");
            options.put("currency", "INR");
            // Checkout takes amounts in the smallest currency unit, so rupees are multiplied by
            // 100. For example, 499.5 becomes 49950.0 paise.
            options.put("amount", costs * 100);

            // Fills in the user's email and phone number on the checkout form ahead of time.
            JSONObject preFill = new JSONObject();
            preFill.put("email", email_id);
            preFill.put("contact", mob_no);

            options.put("prefill", preFill);

            checkout.open(this, options);
        } catch (Exception e) {
            // A failure to open checkout is only logged, so the user sees nothing.
            Log.e("Payment", "Error in starting Razorpay Checkout", e);
        }

    }

    @Override
    public void onPaymentSuccess(String s) {
        Toast.makeText(this, "Payment Success", Toast.LENGTH_SHORT).show();
        payment_detail = s;

        sendDataToServer();
    }

    @Override
    public void onPaymentError(int i, String s) {
        Toast.makeText(this, "Payment Error", Toast.LENGTH_SHORT).show();
    }

    private void sendDataToServer() {

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.backend.example/clients/xdrop/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        API api = retrofit.create(API.class);

        // Links the plan id saved in subscribe with the payment id saved in onPaymentSuccess for
        // this user.
        Call<JsonObject> call = api.insert_subscrrbed_data(userBean.getId(), sub_id, payment_detail);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    JsonObject jsonObject = response.body();
                    String code = jsonObject.get("code").getAsString();

                    if (code.equals("1")) {
                        // Reloading the plans shows their state after the new subscription.
                        getSubcriptionData();

                    } else if (code.equals("0")) {
                        Toast.makeText(SubscriptionActivity.this, jsonObject.get("message").getAsString(), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // A null body or a missing "code" key ends here without any message to the
                    // user.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(SubscriptionActivity.this, "Network Error, Please try again later", Toast.LENGTH_LONG).show();
            }
        });

    }


}
