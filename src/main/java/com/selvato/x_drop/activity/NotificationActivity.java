/*
 * Lists the signed-in user's notifications below the pushed title and body. onCreate wires the
 * views and an adapter over notiList, then builds the Retrofit API, and only after that starts
 * getNotifications, which needs it. Both server calls work on the one notiList the adapter holds:
 * a load replaces its contents and a clear empties it, and each then tells the adapter to redraw.
 * A network failure only shows a toast and leaves the list as it was.
 */
package com.selvato.x_drop.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.adapters.NotificationAdapter;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.model.NotiData;
import com.selvato.x_drop.model.NotificationModel;
import com.selvato.x_drop.request.API;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows the pushed title and body (extras "title" and "body" from MyFirebaseMessagingService) and
 * the user's notifications, which the clear button deletes on the server.
 */
public class NotificationActivity extends AppCompatActivity {

    private Context CONTEXT;
    private Toolbar toolbar;
    private TextView titleText, bodyText;
    private RecyclerView recyclerView;
    private Button clear;
    /**
     * The adapter keeps this same list object, so it is changed in place with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<NotiData> notiList = new ArrayList<>();
    private NotificationAdapter adapter;
    private API api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        CONTEXT = getApplicationContext();
        toolbar = findViewById(R.id.toolbar_notification);
        toolbar.setTitle("Notifications");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = findViewById(R.id.noti_title);
        bodyText = findViewById(R.id.noti_body);
        recyclerView = findViewById(R.id.noti_list);
        clear = findViewById(R.id.noti_clear);

        // A missing extra gives null, which the TextView shows as empty text.
        titleText.setText(getIntent().getStringExtra("title"));
        bodyText.setText(getIntent().getStringExtra("body"));

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false));
        adapter = new NotificationAdapter(notiList, this);
        recyclerView.setAdapter(adapter);

        // The Gson converter turns replies into NotificationModel for the load and into JsonObject
        // for the clear.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(XDropConstants.BASEURL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        api = retrofit.create(API.class);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearNotifications();
            }
        });
        // Called only after api is assigned above; moving it earlier would call show_notification
        // on a null api.
        getNotifications();
    }

    private void getNotifications() {
        api.show_notification(XDropConstants.getUserId(this)).enqueue(new Callback<NotificationModel>() {
            @Override
            public void onResponse(Call<NotificationModel> call, Response<NotificationModel> response) {
                // Clearing before addAll makes each load replace the rows instead of appending
                // duplicates.
                notiList.clear();
                notiList.addAll(response.body().getData());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<NotificationModel> call, Throwable t) {
                Toast.makeText(CONTEXT, "Network Error, Please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void clearNotifications() {
        api.delete_notification(XDropConstants.getUserId(this)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply body is not inspected, so the local list is emptied on any HTTP reply.
                notiList.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(CONTEXT, "Notifications cleared", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(CONTEXT, "Network Error, Please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
