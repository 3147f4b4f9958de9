/*
 * Collects the drop point of an order whose pickup was chosen on SearchPickUpActivity. onCreate
 * reads the pickup id, pickup point and sender fields from the launching bundle, and once the map
 * is ready it shows the pickup marker. A search sends the street through
 * SearchPickUpActivity.geocode, and only a found point is stored in drop and drawn beside the
 * pickup. proceed goes on only when both drop and a street are present. The saved-tags button
 * hands the same pickup and sender data to ShowSavedTagActivity with Tag "Drop".
 */
package com.selvato.x_drop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selvato.x_drop.R;
import com.selvato.x_drop.helper.Constants;

/**
 * Takes the drop address (typed and geocoded, or a saved tag other than the pickup's own) and goes
 * on to DeliveryDetailActivity with the bundle ShowSavedTagActivity also builds for it.
 */
public class ActivityDeliverTo extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Application context used for toasts; it is also handed to geocode, whose callbacks toast
     * with it after the request returns.
     */
    private Context CONTEXT;
    private Toolbar toolbar;
    private GoogleMap mMap;
    private EditText buildingEdit, landmarkEdit, streetEdit;
    private Button search, savedTags, proceed;
    /**
     * pickup comes from the bundle key "latlong"; drop stays null until a geocode succeeds, and
     * proceed checks for that.
     */
    private LatLng pickup, drop;
    /**
     * Saved-location id of the pickup, or -1 when SearchPickUpActivity got the pickup from a typed
     * search; it is only forwarded to the saved-tag screen.
     */
    private int pickupId;
    private String username, usermobile, selectother;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver_to);
        CONTEXT = getApplicationContext();
        // Expects the bundle SearchPickUpActivity.proceed builds, so the keys read here must match
        // the ones it writes.
        Bundle b = getIntent().getExtras();
        pickupId = b.getInt("id");
        pickup = b.getParcelable("latlong");
        username = b.getString("username");
        usermobile = b.getString("usermobile");
        selectother = b.getString("selectother");
        toolbar = findViewById(R.id.toolbar_deliver_to);
        toolbar.setTitle("Deliver To");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buildingEdit = findViewById(R.id.drop_building);
        landmarkEdit = findViewById(R.id.drop_landmark);
        streetEdit = findViewById(R.id.drop_street);
        search = findViewById(R.id.drop_search);
        savedTags = findViewById(R.id.drop_saved_tags);
        proceed = findViewById(R.id.drop_proceed);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLocation();
            }
        });
        savedTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickup goes out as "picklatlong", the key proceed also uses for
                // DeliveryDetailActivity, not as the "latlong" this screen received.
                Intent intent = new Intent(ActivityDeliverTo.this, ShowSavedTagActivity.class);
                intent.putExtra("Tag", "Drop");
                intent.putExtra("id", pickupId);
                intent.putExtra("picklatlong", pickup);
                intent.putExtra(Constants.SrcUserName, username);
                intent.putExtra(Constants.SrcMobileNumber, usermobile);
                intent.putExtra(Constants.SelectOther, selectother);
                startActivity(intent);
            }
        });
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Until this runs, showMarkers returns at once, so it is called here to draw whatever
        // pickup and drop already exist.
        mMap = googleMap;
        showMarkers();
    }

    /**
     * Clearing first keeps a single drop marker across repeated searches; the camera centres on
     * the drop when there is one, else on the pickup, at zoom 14.
     */
    private void showMarkers() {
        if (mMap == null) return;
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(pickup).title("Pickup"));
        if (drop != null) mMap.addMarker(new MarkerOptions().position(drop).title("Drop"));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(drop != null ? drop : pickup, 14));
    }

    /**
     * geocode calls back only on a found result, so an empty street, no match or a network error
     * leaves the previous drop untouched.
     */
    private void searchLocation() {
        SearchPickUpActivity.geocode(CONTEXT, streetEdit.getText().toString().trim(), new SearchPickUpActivity.LocationFound() {
            @Override
            public void onLocationFound(LatLng latLng) {
                drop = latLng;
                showMarkers();
            }
        });
    }

    private void proceed() {
        String street = streetEdit.getText().toString().trim();
        // drop shows that a search succeeded, but the street is read again here, so text edited
        // after the search is what gets sent with the earlier point.
        if (drop == null || street.isEmpty()) {
            Toast.makeText(CONTEXT, "Please search the drop address", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent iorder = new Intent(this, DeliveryDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("picklatlong", pickup);
        bundle.putParcelable("destlatlong", drop);
        bundle.putString(Constants.DesAddress, street);
        bundle.putString(Constants.DesBuilding, buildingEdit.getText().toString().trim());
        bundle.putString(Constants.DesLandmark, landmarkEdit.getText().toString().trim());
        bundle.putString(Constants.SrcUserName, username);
        bundle.putString(Constants.SrcMobileNumber, usermobile);
        bundle.putString(Constants.SelectOther, selectother);
        iorder.putExtras(bundle);
        startActivity(iorder);
    }
}
