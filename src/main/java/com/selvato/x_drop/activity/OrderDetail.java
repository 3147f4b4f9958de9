/*
 * Shows one locally stored order on a screen with a map, its details, and the actions its status
 * allows. onCreate loads the order from the default Realm. It then starts a 30-second poll for the
 * runner's position and requests the map asynchronously. Markers are drawn once the map exists and
 * again after each position reply. setStatus picks which of the rating, feedback, cancel and
 * submit controls appear, and it stops the poll for dropped or cancelled orders. Feedback and
 * cancellation go to the server through Retrofit calls, and the JSON "code" in each reply decides
 * which controls are then hidden.
 */
package com.selvato.x_drop.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.helper.InternetConnection;
import com.selvato.x_drop.model.OrderModel;
import com.selvato.x_drop.model.RunnerBean;
import com.selvato.x_drop.request.API;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * As the OnMapReadyCallback passed to getMapAsync, the activity itself receives the map in
 * onMapReady; until then mMap stays null and marker drawing is skipped.
 */
public class OrderDetail extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * orderId comes from the launching intent (0 when absent); runnerId is read from the stored
     * order in initRealm and is the key for every location poll.
     */
    private int orderId, runnerId;
    /**
     * Live results of the order query; the code reads only element 0, so the order must exist
     * locally or initRealm and showData throw.
     */
    private RealmResults<OrderModel> result;
    private Realm realm;
    /**
     * Pickup and drop points are fixed from the stored order, while runnerLocation is replaced by
     * each poll reply and cleared when polling stops.
     */
    private LatLng srcLatLng, desLatLng, runnerLocation;
    private int userId;

    private LinearLayout rate_feedLayout, ll_other;
    private TextView date, time, cost, paymentType, parcelType, srcadd, desadd, runnername, runnerNumber;
    Toolbar toolbar;
    private ImageView call, info;
    private GoogleMap mMap;
    private RatingBar rating;
    private EditText feedbackText,reasonCancelEt;
    private Button submit, cancel,submitPostBtn,cancelDialogBtn;
    private CircleImageView runnerImage;
    /**
     * Zero means no stars chosen; submitDataToServer refuses to send while it is zero.
     */
    private float noOfStars = 0;
    private String feedBack = "";
    private Marker markers;
    SupportMapFragment mapFragment;
    private Context CONTEXT;
    private MarkerOptions srcMarker, desMarker;

    private Bitmap pickUpMarkerIcon, dropMarkerIcon;
    /**
     * Rebuilt by each initMarkers call and read later by the map-loaded callback, so that callback
     * animates to the latest bounds.
     */
    CameraUpdate cu;
    TextView costs,total,to_pay,gst,cop_code,discount;
    private ImageView cancel_dialog;
    private Spinner reasonSpinner;
    private String reasonCancelStr="",cancelStr="";
    /**
     * These fields are written by ShowDialog; the total it shows comes from a local variable of
     * the same name, not from totalcost here.
     */
    double maincost,gstcost,totalcost,discountcost;
    LatLngBounds.Builder builder;


    private List<String> reasonDataList = new ArrayList<>();

    private Handler mHandler;
    /**
     * Delay in milliseconds between runner-location requests.
     */
    private int mInterval = 30000; // 30 seconds

    /**
     * Called once directly in onCreate so the first request goes out at once; after that it
     * reposts itself, giving one request roughly every mInterval until removeCallbacks stops it.
     */
    private Runnable locationUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                getRunnerLocation();
            } finally {
                // always reschedule, even if the update throws
                mHandler.postDelayed(locationUpdater, mInterval);
            }
        }
    };

    /**
     * False hides the runner marker even if a location reply that was already in flight sets
     * runnerLocation after polling stopped.
     */
    private boolean setMarker=true;

    String TAG = "OrderDetail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // An intent without the extra yields 0, which is then used as the Realm id in initRealm.
        orderId = getIntent().getIntExtra("orderId",0);

        Log.d(TAG, "onCreate: OrderId-"+orderId);

        mHandler = new Handler();

        // Views must be bound first, because showData and setStatus touch them.
        initCreate();
        // Must run before the poll starts so runnerId is set; otherwise the first request would
        // ask for runner 0.
        initRealm();

        // Starts the poll before showData; for dropped or cancelled orders setStatus then removes
        // the repost this call just scheduled.
        locationUpdater.run();
        setUpMap();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The listener is attached before showData sets the stored rating, so the rating bar's
        // change callback copies an existing rating into noOfStars as well.
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                noOfStars = rating.getRating();
            }
        });
        userId= XDropConstants.getUserId(getApplicationContext());
        showData();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDataToServer();
            }
        });

    }

    /**
     * Binds the toolbar, the map fragment and the order views; the back arrow only finishes the
     * activity.
     */
    private void initCreate() {

        // The application context is kept for toasts and connectivity checks, so they do not
        // depend on this activity's lifetime.
        CONTEXT = getApplicationContext();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.orderMap);
        toolbar=findViewById(R.id.toolbar_order_detail);
        toolbar.setTitle("Order Details");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        date = findViewById(R.id.date);
        time = findViewById(R.id.time);
        cost = findViewById(R.id.cost);
        paymentType = findViewById(R.id.paymentType);
        parcelType = findViewById(R.id.parcelType);
        srcadd = findViewById(R.id.srcAddress);
        desadd = findViewById(R.id.dstAddress);
        runnername = findViewById(R.id.runnername);
        runnerNumber = findViewById(R.id.mobileNumber);
        rating = findViewById(R.id.rating);
        call = findViewById(R.id.call);
        submit = findViewById(R.id.submitFeedback);
        cancel = findViewById(R.id.cancel);
        feedbackText = findViewById(R.id.feedbackText);
        runnerImage = findViewById(R.id.runnerImage);
        rate_feedLayout=findViewById(R.id.rate_feedLayout);
        info=findViewById(R.id.info);
    }

    /**
     * Checks run in order: feedback text first (error shown on the field), then a non-zero star
     * count, then connectivity; only when all pass is the request sent.
     */
    private void submitDataToServer() {
        feedBack = feedbackText.getText().toString();
        if (!feedBack.equals("")) {
            if (noOfStars != 0) {
                if (InternetConnection.checkConnection(CONTEXT)) {
                    SubmitData();
                } else {
                    toast("No Internet Connection");
                }
            }else{
                toast("Give Some Stars");
            }
        } else {
            feedbackText.setError("Enter Feedback");
        }
    }

    /**
     * Posts the user id, order id, star count and feedback text; the reply is handled on
     * Retrofit's callback thread, which on Android is the main thread, so views can be changed
     * directly.
     */
    private void SubmitData() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.parcel-drop.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        API api = retrofit.create(API.class);
        Call<JsonObject> call = api.SubmitData(userId,orderId,noOfStars,feedBack);
        Log.d("Logout URL - ", call.request().url().toString());
        call.enqueue(new retrofit2.Callback<JsonObject>() {

            int code;
            String message;

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject res = response.body();
                if (res == null) {
                    toast("Network Error, Please try again later");
                    return;
                }
                Log.d("register", res.toString());
                try {
                    // The code is read as a string and parsed, so both numeric and quoted codes
                    // are accepted; a missing key or a non-numeric value lands in the catch and
                    // leaves the form unchanged.
                    code = Integer.parseInt(res.get("code").getAsString());
                    message = res.get("message").getAsString();
                    toast(message);
                    // A code of 0 locks the rating and feedback and hides submit so the same
                    // feedback is not sent twice.
                    if(code==0) {
                        feedbackText.setEnabled(false);
                        rating.setEnabled(false);
                        submit.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                toast("Network Error, Please try again later");
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map instance is stored before initMarkers runs, because initMarkers returns early
        // while mMap is null.
        mMap = googleMap;

        // Any tap on the map opens TrackActivity for the same order id.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent = new Intent(OrderDetail.this, TrackActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        });

        initMarkers();
    }

    private void setUpMap() {
        mapFragment.getMapAsync(this);
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap so vector resources can
     * be used as marker icons, which need a bitmap.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Sends one request for the runner's position; replies may arrive in any order relative to the
     * map becoming ready, and initMarkers copes with either.
     */
    public void getRunnerLocation() {
        Retrofit retrofit = new Retrofit.Builder()

                .baseUrl("https://api.parcel-drop.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        API api = retrofit.create(API.class);

        // The API takes the runner id as a string, so the int is converted here.
        String id = String.valueOf(runnerId);

        Call<JsonObject> call = api.getRunnerLocation(id);
        Log.d("Logout URL - ", call.request().url().toString());
        call.enqueue(new retrofit2.Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject res = response.body();
                // An error status has no body; like a failure, it waits for the next poll.
                if (res == null) {
                    return;
                }

                Log.d("Get Runners", res.toString());

                try {
                    Gson gson = new Gson();
                    RunnerBean runnerBean = gson.fromJson(res.toString(),RunnerBean.class);

                    // Latitude and longitude are parsed from strings; a null or non-numeric value
                    // throws and is caught below, leaving the previous runnerLocation in place.
                    runnerLocation = new LatLng(Double.parseDouble(runnerBean.getLatitude()), Double.parseDouble(runnerBean.getLongitude()));

                    initMarkers();

                } catch (Exception e) {
                    // A body without runner coordinates (none assigned yet) leaves the marker out.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {}
        });
    }

    /**
     * Redraws all markers from scratch: clear removes the previous runner marker before the new
     * one is added, so only the latest position shows.
     */
    private void initMarkers() {
        // the map may not be ready yet; onMapReady draws the markers then
        if (mMap == null) {
            return;
        }
        mMap.clear();
        List<Marker> markerList = new ArrayList<>();
        markerList.add(mMap.addMarker(new MarkerOptions().position(srcLatLng).title("Pickup").icon(bitmapDescriptorFromVector(this, R.drawable.user_location))));
        markerList.add(mMap.addMarker(new MarkerOptions().position(desLatLng).title("Drop").icon(bitmapDescriptorFromVector(getApplicationContext(), R.drawable.drop_location))));

        // The runner marker is added only while tracking is on and a position has arrived; pickup
        // and drop are always present, so the bounds below always have at least two points.
        if(setMarker && runnerLocation!=null)
            markerList.add(mMap.addMarker(new MarkerOptions().position(runnerLocation).title("Dropper").icon(bitmapDescriptorFromVector(this, R.mipmap.ic_launcher_xdrop))));

        builder = new LatLngBounds.Builder();
        for (Marker m : markerList) {
            builder.include(m.getPosition());
        }

        // The 100-pixel padding keeps markers from touching the map edges; newLatLngBounds is
        // applied only after the map is loaded, since it needs the map's size.
        cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);

        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mMap.animateCamera(cu);
            }
        });
    }

    /**
     * Scales both marker images to 20 by 20 pixels without filtering; the cast needs the resources
     * to be bitmap drawables, not vectors.
     */
    private void createOwnMarker(){
        int width = 20;
        int height = 20;

        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.user_location);
            Bitmap b = bitmapDrawable.getBitmap();
            pickUpMarkerIcon = Bitmap.createScaledBitmap(b, width, height, false);
        }

        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.drop_location);
            Bitmap b = bitmapDrawable.getBitmap();
            dropMarkerIcon = Bitmap.createScaledBitmap(b, width, height, false);
        }
    }

    /**
     * Fills every detail view from the single stored order, then lets setStatus pick the controls;
     * the status must be non-null or the switch throws.
     */
    private void showData() {
        date.setText(result.get(0).getCreation_date());
        time.setText(result.get(0).getCreation_time());
        // The rupee sign is appended after the cost string exactly as stored.
        cost.setText(result.get(0).getCost()+" \u20B9");
        paymentType.setText(result.get(0).getPayment_status());
        parcelType.setText(result.get(0).getParcel_type());
        srcadd.setText(result.get(0).getAddress());
        desadd.setText(result.get(0).getTo_address());
        runnername.setText(result.get(0).getRunner_name());
        runnerNumber.setText(result.get(0).getRunner_mobile());
        feedbackText.setText(result.get(0).getUser_feedback());
        Log.d("Mobile number", String.valueOf(result.get(0).getRunner_mobile()));

        // Setting the stored rating here also decides setStatus's dropped branch: a non-zero
        // rating makes the form read-only.
        rating.setRating((float) result.get(0).getRating());

        setStatus(result.get(0).getStatus());


        Picasso.get().load(result.get(0).getRunner_photo()).placeholder(R.drawable.user_icon).into(runnerImage);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog();
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number when tapped, not when the listener is set, so it uses the live
                // result's current value.
                call(result.get(0).getRunner_mobile());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog comes first; only Yes leads to the reason dialog, and No
                // just closes the confirmation.
                new AlertDialog.Builder(OrderDetail.this)
                        .setTitle("Cancel")
                        .setMessage("You will be charged 25/- for the cancellation." + "\n" + "Are you sure ," + "You want to cancel ?")

                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                openReasonDialog();
                            }})
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //code if user clicks no
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Inflates a cost breakdown dialog; the stored cost must be a plain number or parseDouble
     * throws before the dialog is shown.
     */
    private void ShowDialog() {

        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.cost_details_dialog, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        costs=dialogView.findViewById(R.id.costs);
        gst=dialogView.findViewById(R.id.gst);
        total=dialogView.findViewById(R.id.total);
        discount=dialogView.findViewById(R.id.discount);
        to_pay=dialogView.findViewById(R.id.to_pay);
        cancel_dialog=dialogView.findViewById(R.id.close_dialog);
        cop_code=dialogView.findViewById(R.id.cop_code);

        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        String costStr = result.get(0).getCost();
        double totalcost = Double.parseDouble(costStr);

        // The exact label selects a base price of 50 (GST 9, so 41 shown as cost); any other
        // parcel type uses 100 (GST 18, so 82). The discount is the base minus the stored cost,
        // e.g. base 50 and stored "40" give a discount of 10.0 and 40.0 to pay.
        if(result.get(0).getParcel_type().equals("Silver (Delivery Within 8 Hours)")){

            gstcost=9;
            maincost=50-gstcost;
            discountcost=50-totalcost;

            costs.setText("\u20B9"+maincost);
            gst.setText("\u20B9"+gstcost);
            total.setText("\u20B9"+50.0);


            // The coupon label is shown only for a non-null, non-empty code; otherwise it is
            // hidden so no empty parentheses appear.
            if(result.get(0).getCoupon_code()!=null && !result.get(0).getCoupon_code().isEmpty()){
                cop_code.setVisibility(View.VISIBLE);
                cop_code.setText("("+result.get(0).getCoupon_code()+")");
            }else{
                cop_code.setVisibility(View.GONE);
            }
            discount.setText("- \u20B9"+discountcost);
            to_pay.setText("\u20B9"+totalcost);

        }else{
            gstcost=18;
            maincost=100-gstcost;
            discountcost=100-totalcost;


            costs.setText("\u20B9"+maincost);
            gst.setText("\u20B9"+gstcost);
            total.setText("\u20B9"+100.0);

            if(result.get(0).getCoupon_code()!=null && !result.get(0).getCoupon_code().isEmpty()){
                cop_code.setVisibility(View.VISIBLE);
                cop_code.setText("("+result.get(0).getCoupon_code()+")");
            }else{
                cop_code.setVisibility(View.GONE);
            }
            discount.setText("- \u20B9"+discountcost);
            to_pay.setText("\u20B9"+totalcost);

        }

        alertDialog.show();

    }

    /**
     * Builds the cancel-reason dialog; the list is cleared first so repeated openings do not
     * duplicate its entries.
     */
    private void openReasonDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final View inflatedView = LayoutInflater.from(this).inflate(R.layout.cancel_order_popup, null, false);
        final AlertDialog dlg = alert.setView(inflatedView).create();

         reasonSpinner = inflatedView.findViewById(R.id.reason_spinner);
         reasonCancelEt=inflatedView.findViewById(R.id.other);
        submitPostBtn = inflatedView.findViewById(R.id.submit_btn);
        cancelDialogBtn = inflatedView.findViewById(R.id.cancel_btn);
        ll_other=inflatedView.findViewById(R.id.ll_other);

        reasonDataList.clear();
        reasonDataList.add("Parcel drop address is wrong");
        reasonDataList.add("Parcel not to be delivered");
        reasonDataList.add("Others");
        // The last entry is a hint: HintAdapter leaves it out of the dropdown, but the spinner can
        // still show it as the initial selection.
        reasonDataList.add("Reason for cancellation");

        HintAdapter dataAdapter=new HintAdapter(this,reasonDataList,R.layout.spinner_item);
        dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        reasonSpinner.setAdapter(dataAdapter);
        // getCount returns 3 here, so this selects index 3, the hint text, which the user cannot
        // pick again from the list.
        reasonSpinner.setSelection(dataAdapter.getCount());

        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int pos, long id) {
                // Choosing "Others" reveals the free-text field and leaves reasonCancelStr as it
                // was; any other choice, including the initial hint, becomes the reason directly.
                cancelStr = reasonDataList.get(pos);
                if (cancelStr.equals("Others")) {
                    ll_other.setVisibility(View.VISIBLE);
                }
                else {
                    ll_other.setVisibility(View.GONE);
                    reasonCancelStr=reasonDataList.get(pos);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Submit the cancellation
        submitPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // For "Others" the typed text, trimmed, becomes the reason; otherwise the
                    // stored choice is accepted unless it is empty or still the hint text.
                    if(cancelStr.equals("Others")){
                        if(reasonCancelEt.getText().toString()!=null && !reasonCancelEt.getText().toString().isEmpty()) {
                            reasonCancelStr =reasonCancelEt.getText().toString().trim();
                            dlg.dismiss();
                            CancelOrder();
                        }else{
                            reasonCancelEt.setError("Please Specify Other Reason");
                        }
                    }
                    else {
                        if (reasonCancelStr != null && !reasonCancelStr.isEmpty() && !reasonCancelStr.equals("Reason for cancellation")) {
                            dlg.dismiss();
                            CancelOrder();
                        } else {
                            Toast.makeText(OrderDetail.this, "Please provide reason for cancellation.", Toast.LENGTH_SHORT).show();
                        }
                    }
            }
        });
        cancelDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the reason dialog without cancelling; reasonCancelStr keeps its last
                // value for the next opening.
                if (dlg != null) {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }
            }
        });
        dlg.show();
    }

    /**
     * Adapter for the reason spinner that hides its last item, the hint, from the dropdown.
     */
    private class HintAdapter extends ArrayAdapter<String> {
        private HintAdapter(Context context, List<String>objects, int layoutID) {
            super(context, layoutID, objects);
        }
        /**
         * Prevent last item from drawing
         * @return one less item then actual count
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            // An empty list stays at 0 instead of going to -1.
            return count > 0 ? count - 1 : count;
        }
    }


    /**
     * Maps the order status to the visible controls and to whether the runner is tracked; a status
     * not listed leaves every control as the layout declares it.
     */
    private void setStatus(String status) {

        switch (status) {
            // Pending and placed orders can still be cancelled, and the runner stays on the map.
            case "pending":
                setMarker =true;

                rate_feedLayout.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                break;

            case "placed":
                setMarker=true;

                rate_feedLayout.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                break;

                // Once picked up the order can no longer be cancelled here, but tracking
                // continues.
                case "picked":
                setMarker =true;

                rate_feedLayout.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                break;

            // A dropped order stops polling and shows the rating area; a rating already given
            // makes the rating bar and the text field ignore touches and focus.
            case "dropped":
                setMarker =false;
                removeHandlerForLocationUpdates();
                rate_feedLayout.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                if (rating.getRating() != 0) {
                    rating.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                    feedbackText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                    rating.setFocusable(false);
                    feedbackText.setFocusable(false);
                    submit.setVisibility(View.GONE);

                } else {
                    feedbackText.setVisibility(View.VISIBLE);
                    rating.setEnabled(true);
                    submit.setVisibility(View.VISIBLE);
                    rate_feedLayout.setVisibility(View.VISIBLE);
                }
                break;

            // A cancelled order stops polling and hides the rating, submit and cancel controls.
            case "cancelled":
                setMarker = false;

                    removeHandlerForLocationUpdates();
                rate_feedLayout.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                break;

        }

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
     * user still places the call.
     */
    private void call(String number) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",number,null)));
    }

    /**
     * Queries the default Realm by id and takes the first match; the runner id and both end points
     * are copied into fields for the poll and the markers.
     */
    private void initRealm() {
        realm = Realm.getDefaultInstance();
        RealmQuery<OrderModel> query = realm.where(OrderModel.class);
        query.equalTo("id",orderId);
        result = query.findAll();

        runnerId = result.get(0).getRunner_id();

        srcLatLng = new LatLng(result.get(0).getSrc_latitude(),result.get(0).getSrc_longitude());
        desLatLng = new LatLng(result.get(0).getDes_latitude(),result.get(0).getDes_longitude());
    }

    /**
     * Sends the order id and the chosen reason; a code of 1 in the reply hides the cancel button,
     * and the server message is shown in any case.
     */
    private void CancelOrder() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.parcel-drop.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        API api = retrofit.create(API.class);
        Call<JsonObject> call = api.cancel(orderId,reasonCancelStr);
        Log.d("Logout URL - ", call.request().url().toString());
        call.enqueue(new retrofit2.Callback<JsonObject>() {


            String message="";

            int code;

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject res = response.body();
                if (res == null) {
                    Toast.makeText(getApplicationContext(), "Network Error, Please try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("login", res.toString());
                try {
                    // If code or message is missing, code stays 0 and message stays empty, so the
                    // button stays visible and an empty toast appears.
                    code = res.get("code").getAsInt();
                    message = res.get("message").getAsString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (code == 1) {
                    cancel.setVisibility(View.GONE);
                }

                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Network Error, Please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /* Fetches a URL and parses the body as JSON */
    private JSONObject getJSONObject(String url) {
        // Reads the whole body line by line into one string without line breaks, which JSON
        // parsing does not need; any I/O or parse error returns null. It blocks, so it cannot run
        // on the main thread.
        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.connect();
            InputStream inputStream = c.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = bufferedReader.readLine()) != null)
            {
                buffer.append(line);
            }
            return new JSONObject(buffer.toString());
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Uses the application context saved in initCreate.
     */
    private void toast(String message) {
        Toast.makeText(CONTEXT, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling is stopped before the realm closes, so no posted update runs against a closed
        // instance.
        removeHandlerForLocationUpdates();
        // result is read until the screen goes, so its instance is closed here.
        realm.close();
    }

    /**
     * Removes any pending repost of the poll and clears the last runner position, so the next
     * initMarkers leaves the runner out.
     */
    private void removeHandlerForLocationUpdates(){
        mHandler.removeCallbacks(locationUpdater);
        runnerLocation = null;
    }
}
