/*
 * Builds the pickup half of an order. A pickup point comes from one of two sources: a typed street
 * run through geocode, which ActivityDeliverTo reuses, or a saved Realm location chosen in the
 * spinner. setPickup stores the point, writes it to the USERLAT and USERLONG preferences and
 * starts GetRunners. markRunners redraws the pickup and every cached AllRunners row when the map
 * arrives, when the pickup changes and when GetRunners calls onRunnerResponse. The sender is the
 * signed-in user, or with the Other button a typed name and mobile that checkSender validates, and
 * proceed stores the pickup address in the OrderPrif preferences and sends the point, saved id and
 * sender fields to ActivityDeliverTo.
 */
package com.selvato.x_drop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.adapters.CustomSpinnerAdapter;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.helper.Constants;
import com.selvato.x_drop.model.AllRunners;
import com.selvato.x_drop.model.SavedLocation;
import com.selvato.x_drop.model.UserBean;
import com.selvato.x_drop.request.API;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Home screen: takes the pickup address (typed and geocoded, or a saved location), shows the
 * runners near it on the map, and goes on to ActivityDeliverTo. Opened with type 1 after an
 * order, it first shows the assigned runner (PickupBoyContactDetails).
 */
public class SearchPickUpActivity extends DrawerActivity implements OnMapReadyCallback, GetRunners.RunnerResponse {

    private Context CONTEXT;
    private GoogleMap mMap;
    private EditText buildingEdit, landmarkEdit, streetEdit, senderNameEdit, senderMobileEdit;
    private Spinner savedSpinner;
    private RadioGroup senderGroup;
    private LinearLayout otherSender;
    private Button menu, search, savedTags, proceed;
    /**
     * Parsed from the USERDETAILS preference only when checkToEnableDrawer returns true; otherwise
     * it stays null, and senderName and senderMobile fall back to an empty string.
     */
    private UserBean userBean;
    /**
     * Null until a search, a saved location or the launching intent sets it; proceed will not
     * continue while it is null.
     */
    private LatLng pickup;
    /**
     * Id of the saved location behind the pickup, or -1 when the pickup came from a typed search;
     * proceed passes it to ActivityDeliverTo as "id".
     */
    private int savedId = -1;
    private ArrayList<SavedLocation> savedLocations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CONTEXT = getApplicationContext();
        if (checkToEnableDrawer()) {
            userBean = new Gson().fromJson(XDropConstants.getSharedPreference(this, XDropConstants.USERDETAILS), UserBean.class);
            setData(userBean.getName(), userBean.getProfile_img() == null ? "" : userBean.getProfile_img());
        }
        menu = findViewById(R.id.pickup_menu);
        buildingEdit = findViewById(R.id.pickup_building);
        landmarkEdit = findViewById(R.id.pickup_landmark);
        streetEdit = findViewById(R.id.pickup_street);
        search = findViewById(R.id.pickup_search);
        savedSpinner = findViewById(R.id.pickup_saved_spinner);
        savedTags = findViewById(R.id.pickup_saved_tags);
        senderGroup = findViewById(R.id.pickup_sender_group);
        otherSender = findViewById(R.id.pickup_other_sender);
        senderNameEdit = findViewById(R.id.pickup_sender_name);
        senderMobileEdit = findViewById(R.id.pickup_sender_mobile);
        proceed = findViewById(R.id.pickup_proceed);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Registers this activity so GetRunners can call onRunnerResponse, which redraws the
        // markers.
        GetRunners.setRunnerResponse(this);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLocation();
            }
        });
        senderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the Other choice shows the typed sender fields; any other checked id hides
                // them.
                otherSender.setVisibility(checkedId == R.id.pickup_sender_other ? View.VISIBLE : View.GONE);
            }
        });
        savedTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For Other, a blank name or a mobile that is not exactly 10 characters stops here
                // with a toast.
                if (!checkSender()) return;
                Intent intent = new Intent(SearchPickUpActivity.this, ShowSavedTagActivity.class);
                intent.putExtra("Tag", "Pickup");
                intent.putExtra(Constants.SrcUserName, senderName());
                intent.putExtra(Constants.SrcMobileNumber, senderMobile());
                intent.putExtra(Constants.SelectOther, senderTag());
                startActivity(intent);
            }
        });
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });
        setupSpinner();

        Bundle pickupBundle = getIntent().getBundleExtra("pickupBundle");
        // A "pickupBundle" in the intent sets its "pickupLatLang" point as the pickup right away,
        // which also starts the runner lookup.
        if (pickupBundle != null) setPickup((LatLng) pickupBundle.getParcelable("pickupLatLang"));
        if (getIntent().getIntExtra("type", 0) == 1) {
            Intent runner = new Intent(this, PickupBoyContactDetails.class);
            // The runner details, address and payment type extras are forwarded unchanged.
            runner.putExtra("runnerDetails", getIntent().getSerializableExtra("runnerDetails"));
            runner.putExtra("address", getIntent().getStringExtra("address"));
            runner.putExtra("paymenttype", getIntent().getStringExtra("paymenttype"));
            startActivity(runner);
        }
    }

    /**
     * Realm.init runs before the getDefaultInstance call that follows; markRunners reads the same
     * default Realm for the runners.
     */
    private void setupSpinner() {
        Realm.init(CONTEXT);
        Realm realm = Realm.getDefaultInstance();
        RealmResults<SavedLocation> results = realm.where(SavedLocation.class).findAll();
        savedLocations.addAll(results);
        final CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, savedLocations);
        savedSpinner.setAdapter(adapter);
        // The trailing row ("Choose Location") is shown until a saved location is picked.
        savedSpinner.setSelection(adapter.getCount() - 1);
        savedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // The adapter returns an empty string for the trailing placeholder row, and that
                // row is skipped, so selecting it never overwrites the fields, even on the first
                // selection the spinner reports.
                if ("".equals(item)) return;
                SavedLocation location = (SavedLocation) item;
                buildingEdit.setText(location.getBuilding());
                landmarkEdit.setText(location.getLandmark());
                streetEdit.setText(location.getStreet());
                // Set only here; searchLocation resets it to -1 once the pickup no longer matches
                // a saved location.
                savedId = location.getId();
                setPickup(new LatLng(location.getLatitude(), location.getLongitude()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // markRunners returns early while mMap is null, so a pickup set before the map was ready
        // gets drawn here.
        markRunners();
    }

    private void searchLocation() {
        geocode(CONTEXT, streetEdit.getText().toString().trim(), new LocationFound() {
            @Override
            public void onLocationFound(LatLng latLng) {
                savedId = -1;
                setPickup(latLng);
            }
        });
    }

    /** Geocodes the street (API.getLocationFromName); the first result goes to the listener. */
    static void geocode(final Context context, String street, final LocationFound listener) {
        // An empty street stops before any request. This case, an empty reply and a network error
        // all end in a toast without calling the listener, so callers see only successful lookups.
        if (street.isEmpty()) {
            Toast.makeText(context, "Please enter the street", Toast.LENGTH_SHORT).show();
            return;
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(XDropConstants.BASEURL_SEARCHPICKUPACTIVITY)
                .addConverterFactory(GsonConverterFactory.create()).build();
        API api = retrofit.create(API.class);
        api.getLocationFromName(street, "false").enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // A null body, or a body without "results", is treated like an empty list; for
                // example {"results":[]} gives "Location not found".
                JsonArray results = body != null && body.has("results") ? body.getAsJsonArray("results") : null;
                if (results == null || results.size() == 0) {
                    Toast.makeText(context, "Location not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the first result is used:
                // {"results":[{"geometry":{"location":{"lat":12.9,"lng":77.6}}}]} becomes
                // LatLng(12.9, 77.6), and any later results are ignored.
                JsonObject location = results.get(0).getAsJsonObject().getAsJsonObject("geometry").getAsJsonObject("location");
                listener.onLocationFound(new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble()));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(context, "Network Error, Please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    interface LocationFound {
        void onLocationFound(LatLng latLng);
    }

    /** Marks the pickup and asks GetRunners for the runners near it. */
    private void setPickup(LatLng latLng) {
        // pickup is assigned before markRunners so the new marker is drawn, and the point is
        // stored in the preferences before GetRunners is started.
        pickup = latLng;
        markRunners();
        XDropConstants.putSharedPreferenceForFloat(CONTEXT, XDropConstants.USERLAT, latLng.latitude);
        XDropConstants.putSharedPreferenceForFloat(CONTEXT, XDropConstants.USERLONG, latLng.longitude);
        new GetRunners().vinay(this);
    }

    @Override
    public void onRunnerResponse() {
        markRunners();
    }

    private void markRunners() {
        if (mMap == null) return;
        // Clearing first removes the previous pickup and runner markers; the camera moves only
        // when a pickup exists, at zoom 14.
        mMap.clear();
        if (pickup != null) {
            mMap.addMarker(new MarkerOptions().position(pickup).title("Pickup"));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickup, 14));
        }
        // Every AllRunners row in the default Realm gets a marker titled with the runner's name.
        RealmResults<AllRunners> runners = Realm.getDefaultInstance().where(AllRunners.class).findAll();
        for (AllRunners runner : runners) {
            mMap.addMarker(new MarkerOptions().position(new LatLng(runner.getLatitude(), runner.getLongitude()))
                    .title(runner.getName()));
        }
    }

    private boolean isOther() {
        return senderGroup.getCheckedRadioButtonId() == R.id.pickup_sender_other;
    }

    private String senderTag() {
        return isOther() ? "Other" : "Me";
    }

    /**
     * For Me the signed-in user's name is used, or an empty string when no user was loaded.
     */
    private String senderName() {
        if (isOther()) return senderNameEdit.getText().toString().trim();
        return userBean != null ? userBean.getName() : "";
    }

    private String senderMobile() {
        if (isOther()) return senderMobileEdit.getText().toString().trim();
        return userBean != null ? userBean.getMobile() : "";
    }

    /**
     * The Me choice always passes. For Other, only the length of the trimmed mobile is checked: 9
     * characters fail, while any 10-character text passes.
     */
    private boolean checkSender() {
        if (!isOther()) return true;
        if (senderName().isEmpty()) {
            Toast.makeText(CONTEXT, "Please enter the sender's name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (senderMobile().length() != 10) {
            Toast.makeText(CONTEXT, "Please enter a 10 digit mobile number", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void proceed() {
        String street = streetEdit.getText().toString().trim();
        if (pickup == null || street.isEmpty()) {
            Toast.makeText(CONTEXT, "Please search the pickup address", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkSender()) return;
        // commit writes synchronously, so the pickup street, building and landmark are stored
        // before ActivityDeliverTo starts.
        SharedPreferences.Editor editor = getSharedPreferences("OrderPrif", MODE_PRIVATE).edit();
        editor.putString(Constants.SrcAddress, street);
        editor.putString(Constants.SrcBuilding, buildingEdit.getText().toString().trim());
        editor.putString(Constants.SrcLandmark, landmarkEdit.getText().toString().trim());
        editor.commit();
        Intent deliver = new Intent(this, ActivityDeliverTo.class);
        Bundle bundle = new Bundle();
        // These keys must match the ones ActivityDeliverTo.onCreate reads.
        bundle.putInt("id", savedId);
        bundle.putParcelable("latlong", pickup);
        bundle.putString("username", senderName());
        bundle.putString("usermobile", senderMobile());
        bundle.putString("selectother", senderTag());
        deliver.putExtras(bundle);
        startActivity(deliver);
    }
}
