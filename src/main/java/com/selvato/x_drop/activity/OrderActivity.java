/*
 * Shows the signed-in user's courier orders from a local Realm cache and lets the user edit an
 * order's pickup address, drop address and recipient. onCreate reads the user id and shows what is
 * already cached, then refreshes. When online, GetOrderData fetches the user's orders from the
 * server, wipes the cache, stores each order it can parse and re-queries. When offline, only the
 * cache is shown. Tapping edit on a row opens a dialog whose submit sends the change to the server
 * and, on success, patches that cached order. The list, the dialog and the field realm are shared
 * by these steps, and the realm stays open until onDestroy.
 */
package com.selvato.x_drop.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.adapters.OrderAdapter;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.helper.InternetConnection;
import com.selvato.x_drop.model.OrderModel;
import com.selvato.x_drop.model.UserBean;
import com.selvato.x_drop.request.API;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OrderActivity extends AppCompatActivity {
    Toolbar toolbar;
    private OrderAdapter mAdapter;
    private RecyclerView recyclerView;
    private RealmResults<OrderModel> entries;
    /**
     * Live Realm results for userId, reassigned by each getDataFromRealm call; both the adapter
     * and showpopup index into them by row position.
     */
    private RealmResults<OrderModel> orderResult;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArrayList<Map<String, String>> contactList;
    private SimpleAdapter simpleAdapter;
    private int userId;
    private Context CONTEXT;
    PopupWindow mpopup;
    private EditText pickup_adrs, drop_adrs, recipients_name;
    private AutoCompleteTextView mobile_number;
    private Button submit;
    /**
     * Ids of the row last opened for editing; submit sends these stored values, not anything typed
     * in the dialog.
     */
    private int orderid, runner_id;
    /**
     * The edit dialog most recently built by showpopup; the update callbacks dismiss whichever
     * dialog this holds when the server replies.
     */
    private AlertDialog dialog;
    /**
     * Kept open for the screen's whole life because orderResult and the adapter read live data
     * through it.
     */
    private Realm realm;

    /**
     * Binds the toolbar, refresh layout and list. It must run before getDataFromShared, which
     * reads CONTEXT, assigned at the end of this method.
     */
    private void initCreate() {
        toolbar = findViewById(R.id.toolbar_order);
        toolbar.setTitle("Your Order");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.orderList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManagerWrapper(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        CONTEXT = getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initCreate();
        // The order matters: userId must be set before the Realm query, and the cached list is
        // shown before the network refresh so rows appear at once.
        getDataFromShared();
        getDataFromRealm();
        prepareOrderData();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                prepareOrderData();
            }
        });
    }

    /**
     * Re-queries cached orders whose user_id equals userId. The adapter is rebuilt only when at
     * least one order matches, so with no match the list keeps whatever adapter it already had.
     */
    private void getDataFromRealm() {
        // One instance serves the list for the screen's life; onDestroy closes it.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        RealmQuery<OrderModel> query = realm.where(OrderModel.class);
        query.equalTo("user_id", userId);
        orderResult = query.findAll();
        if (orderResult.size() > 0) {
            initAdapter();
        }
    }

    /**
     * Each call makes a new adapter over the current orderResult; an edit tap reports the row
     * position, which showpopup uses to index the same results.
     */
    private void initAdapter() {
        mAdapter = new OrderAdapter(orderResult, OrderActivity.this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnOrderClickListener(new OrderAdapter.OrderListClickListener() {
            @Override
            public void onEditClickListener(int pos) {
                showpopup(pos);
            }
        });
    }

    /**
     * Builds a fresh dialog on every call. With a row position, the fields and the two ids come
     * from that order; with -1, the fields start empty and orderid and runner_id keep the values
     * from the last edit.
     */
    private void showpopup(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.order_edit, null, false);
        builder.setView(dialogView);
        dialog = builder.create();
        pickup_adrs = dialogView.findViewById(R.id.pickup_adrs);
        recipients_name = dialogView.findViewById(R.id.rec_name);
        drop_adrs = dialogView.findViewById(R.id.drop_adrs);
        mobile_number = dialogView.findViewById(R.id.mobile_number);
        submit = dialogView.findViewById(R.id.edit_submit);
        ImageView popup_close_btn = dialogView.findViewById(R.id.close_Popup);

        if (position != -1) {
            pickup_adrs.setText(orderResult.get(position).getAddress());
            recipients_name.setText(orderResult.get(position).getTo_name());
            drop_adrs.setText(orderResult.get(position).getTo_address());
            mobile_number.setText(orderResult.get(position).getTo_mobile());
            orderid = orderResult.get(position).getOrderNo();
            runner_id = orderResult.get(position).getRunner_id();
        }

        popup_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });


        dialog.show();

        // The checks run top to bottom and stop at the first failure, so each tap marks at most
        // one field. For example, a 9-digit number fails the length check, while 10 or more digits
        // pass, since only a minimum is enforced.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(pickup_adrs.getText().toString())) {
                    pickup_adrs.setError("Please provide Pickup Address");
                } else if (TextUtils.isEmpty(recipients_name.getText().toString())) {
                    recipients_name.setError("Please provide Recipients Name");
                } else if (TextUtils.isEmpty(mobile_number.getText().toString())) {
                    mobile_number.setError("Please provide Recipients Mobile Number");
                } else if (mobile_number.getText().toString().length() < 10) {
                    mobile_number.setError("Please provide valid mobile number");
                } else if (TextUtils.isEmpty(drop_adrs.getText().toString())) {
                    drop_adrs.setError("Please provide Drop Address");
                } else {
                    // The order id is carried through to updateDetails so the matching cached row
                    // can be patched once the server accepts the change.
                    updateDetails(orderid, runner_id, pickup_adrs.getText().toString(), recipients_name.getText().toString(), mobile_number.getText().toString(), drop_adrs.getText().toString(), position);
                }

            }
        });
    }

    /**
     * Sends the edit asynchronously. The reply's code decides the outcome: "1" with a msg shows
     * the message and patches the cached order; any other code with a msg only shows it; a missing
     * body or msg shows a generic failure. Each of these branches dismisses the dialog.
     */
    private void updateDetails(int orderid, int runner_id, final String picup_adrs, final String rec_name, final String mob_no, final String drop_adres, final int pos) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.parcel-service.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        API myapi = retrofit.create(API.class);
        Call<JsonObject> call = myapi.editorder(orderid, picup_adrs, rec_name, mob_no, drop_adres, runner_id);
        call.enqueue(new Callback<JsonObject>() {
            String code, message;

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body == null) {
                    Toast.makeText(OrderActivity.this, "Unable to update courier details.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                Log.d("response", body.toString());
                try {
                    code = body.get("code").getAsString();
                    if (body.has("msg")) {
                        if (code.equals("1")) {
                            Toast.makeText(OrderActivity.this, body.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            // A separate short-lived instance, paired with the close below; it
                            // shadows the field realm, which stays open. The lookup by "id" works
                            // because GetOrderData sets id and order number to the same
                            // courier_id, so the orderid taken from getOrderNo matches.
                            Realm realm = Realm.getDefaultInstance();
                            // The entry is found by its order id, as a refresh may have moved it in
                            // orderResult, and changed in place inside the transaction. The patch is
                            // local only and lasts until the next full refresh replaces it.
                            OrderModel entry = realm.where(OrderModel.class).equalTo("id", orderid).findFirst();
                            realm.beginTransaction();
                            entry.setAddress(picup_adrs);
                            entry.setTo_name(rec_name);
                            entry.setTo_mobile(mob_no);
                            entry.setTo_address(drop_adres);
                            // entry was found through a query, so it is already managed and the
                            // setters above have written to it; this call writes it again by
                            // primary key inside the same transaction.
                            realm.copyToRealmOrUpdate(entry);//persist it
                            realm.commitTransaction();
                            realm.close();
                            // The adapter's live results already hold the committed change; this
                            // only redraws the rows.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(OrderActivity.this, body.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(OrderActivity.this, "Unable to update courier details.", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(OrderActivity.this, "Network Error, Please try again later", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closes the instance opened by getDataFromRealm. Clearing the field lets a later
        // getDataFromRealm open a new one instead of reusing a closed instance.
        super.onDestroy();
        realm.close();
        realm = null;
    }

    /**
     * userId comes from XDropConstants.getUserId with CONTEXT, so initCreate must have run first.
     */
    private void getDataFromShared() {
        UserBean user = new Gson().fromJson(XDropConstants.getSharedPreference(this, "USERDETAILS"), UserBean.class);
        userId = XDropConstants.getUserId(CONTEXT);
    }

    /**
     * When online, the spinner is stopped in GetOrderData's callbacks. When offline, the cached
     * list is re-queried and the spinner is stopped here.
     */
    private void prepareOrderData() {
        if (InternetConnection.checkConnection(CONTEXT)) {
            GetOrderData();
        } else {
            getDataFromRealm();
            toast("Internet Connection Not Available");
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Fetches the orders for userId. A non-null reply replaces the whole order cache: the cache is
     * cleared first, then each element is parsed and stored. A null body leaves the cache as it
     * was before the list is re-queried.
     */
    public void GetOrderData() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.parcel-service.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        API myapi = retrofit.create(API.class);
        Call<JsonArray> call = myapi.GetOrderData(userId);
        // request() builds the request without sending it, so the URL can be logged before enqueue
        // runs the call in the background.
        String url = call.request().url().toString();
        Log.d("Order URL - ", url);
        call.enqueue(new Callback<JsonArray>() {
            String code, message = "No Orders Found";
            // Counts only the orders actually stored; comparing it with the array size shows
            // whether any were skipped.
            int orderSize = 0;

            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                JsonArray jsonArray = response.body();
                Log.d("Orders", String.valueOf(jsonArray));
                try {
                    if (jsonArray != null) {
                        int size = jsonArray.size();
                        // Runs even for an empty array, so an empty reply leaves no cached orders.
                        // It removes every OrderModel row, not only this user's rows.
                        clearRealm();
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                try {
                                    OrderModel orderModel = new OrderModel();
                                    final JsonObject c = jsonArray.get(i).getAsJsonObject();
                                    // courier_id becomes both the id and the order number, and
                                    // updateDetails relies on that pairing to find the row again.
                                    int order_id = c.get("courier_id").getAsInt();
                                    int user_id = c.get("user_id").getAsInt();
                                    String from_address = c.get("address").getAsString();
                                    String desctiption = c.get("description").getAsString();
                                    String to_name = c.get("to_name").getAsString();
                                    String to_mobile = c.get("to_mobile").getAsString();
                                    String to_address = c.get("to_address").getAsString();
                                    String parcel_type = c.get("parcel_type").getAsString();
                                    double src_latitude = Double.parseDouble(c.get("src_latitude").getAsString());
                                    double src_longitude = c.get("src_longitude").getAsDouble();
                                    double des_latitude = c.get("des_latitude").getAsDouble();
                                    double des_longitude = c.get("des_longitude").getAsDouble();
                                    String status = c.get("status").getAsString();
                                    String payment_status = c.get("payment_status").getAsString();
                                    double rating = c.get("runnerRating").getAsDouble();
                                    String cost = c.get("cost").getAsString();
                                    String runnerid = c.get("runner_id").getAsString();
                                    String runnername = c.get("name").getAsString();
                                    String runnerimage = c.get("photo").getAsString();
                                    String runnermobile = c.get("mobile").getAsString();
                                    String creation_date = c.get("creation_date").getAsString();
                                    String user_feedback = c.get("runnerFeedback").getAsString();
                                    // creation_date is expected as "date time" separated by one space.
                                    // For example, "2020-01-05 14:30:00" gives the date "2020-01-05"
                                    // and the time "14:30:00". With no space, the time is left empty.
                                    String dateTime[] = creation_date.split(" ");
                                    String from_name = c.get("from_name").getAsString();
                                    String from_mobile = c.get("from_mobile").getAsString();
                                    String couponCode = c.get("coupon_code").getAsString();
                                    orderModel.setId(order_id);
                                    orderModel.setOrderNo(order_id);
                                    orderModel.setUser_id(user_id);
                                    orderModel.setAddress(from_address);
                                    orderModel.setDescription(desctiption);
                                    orderModel.setTo_name(to_name);
                                    orderModel.setTo_address(to_address);
                                    orderModel.setTo_mobile(to_mobile);
                                    orderModel.setParcel_type(parcel_type);
                                    orderModel.setSrc_latitude(src_latitude);
                                    orderModel.setSrc_longitude(src_longitude);
                                    orderModel.setDes_latitude(des_latitude);
                                    orderModel.setDes_longitude(des_longitude);
                                    orderModel.setStatus(status);
                                    orderModel.setPayment_status(payment_status);
                                    orderModel.setCost(cost);
                                    orderModel.setRating(rating);
                                    // runner_id arrives as a string and must hold an integer. A
                                    // non-numeric value throws, and this order is skipped.
                                    orderModel.setRunner_id(Integer.parseInt(runnerid));
                                    orderModel.setRunner_name(runnername);
                                    orderModel.setRunner_photo(runnerimage);
                                    orderModel.setCreation_date(dateTime[0]);
                                    orderModel.setCreation_time(dateTime.length > 1 ? dateTime[1] : "");
                                    orderModel.setRunner_mobile(runnermobile);
                                    orderModel.setUser_feedback(user_feedback);
                                    orderModel.setFrom_name(from_name);
                                    orderModel.setFrom_mobile(from_mobile);
                                    orderModel.setCoupon_code(couponCode);
                                    // Each order is committed in its own transaction. An order that
                                    // fails to parse (a null field, say) is skipped, and the user is
                                    // told once the others are stored.
                                    Realm realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();
                                    realm.copyToRealmOrUpdate(orderModel);
                                    realm.commitTransaction();
                                    realm.close();
                                    orderSize++;
                                } catch (Exception e) {
                                    log("OrderError " + e);
                                }
                            }
                            // For example, a reply of 5 orders with 1 failing leaves orderSize at
                            // 4, so this toast appears and the 4 other orders stay stored.
                            if (orderSize < size) {
                                toast("Some orders could not be shown");
                            }
                        }
                    } else {
                        message = "No Data Found";
                    }

                } catch (Exception e) {
                    log("OrderError " + e);
                }
                // The list is always re-queried and the spinner always stopped, even after an
                // error. onFailure stops the spinner and tells the user; the cached list stays.
                getDataFromRealm();
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                toast("Network Error, Please try again later");
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Deletes every cached order, for all users, in one transaction on an instance that is closed
     * right after.
     */
    private void clearRealm() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<OrderModel> result = realm.where(OrderModel.class).findAll();
        result.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Performs a blocking HTTP GET and joins the body's lines with no separators, because readLine
     * drops the line breaks. It returns the result as a JSONObject, or null on any I/O or JSON
     * error. Since it blocks, it cannot be called on the main thread.
     */
    private JSONObject getJSONObject(String urlString) {
        HttpURLConnection urlConnection;
        JSONObject jsonObject = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            // wrap the raw array so it can be parsed as an object
            String finalJson = "{  \"Orders\":" + buffer.toString() + "}";
            jsonObject = new JSONObject(finalJson);
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }

    private void toast(String msg) {
        // Uses CONTEXT, which initCreate sets, so it depends on initCreate having run first.
        Toast.makeText(CONTEXT, msg, Toast.LENGTH_SHORT).show();
    }

    private void log(String msg) {
        Log.d("Order Activity", msg);
    }
}
