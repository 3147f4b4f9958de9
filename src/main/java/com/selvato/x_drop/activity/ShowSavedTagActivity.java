/*
 * Lists the saved locations kept in Realm and sends the tapped one on to the next booking screen.
 * The "Tag" extra picks the mode. "Pickup" lists every location with a non-empty tag; a tap stores
 * its street, building and landmark in the "OrderPrif" preferences and opens the deliver-to
 * screen. Any other value lists every location except the one whose id came in, and a tap opens
 * delivery details with the pickup and drop coordinates. User name, mobile number and the
 * select-other value pass through unchanged either way. The Realm opened while loading stays open
 * until onDestroy.
 */
package com.selvato.x_drop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.selvato.x_drop.R;
import com.selvato.x_drop.adapters.TagSavedAdapter;
import com.selvato.x_drop.helper.Constants;
import com.selvato.x_drop.model.SavedLocation;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ShowSavedTagActivity extends AppCompatActivity {

    Toolbar toolbar_tag;
    RecyclerView taglist_recycler;
    TagSavedAdapter tagSavedAdapter;
    Realm realm;
    /**
     * Holds Realm-managed objects, whose indexes are the adapter positions the tap listener
     * receives.
     */
    ArrayList<SavedLocation> savedLocations = new ArrayList<>();
    String tag, selectedtag;
    /**
     * Defaults to -1 when no id extra is given; it is only used to exclude a location in drop
     * mode.
     */
    int id;
    TextView mesg;
    String username, mobileno;

    LatLng pickup, drop;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_saved_tag);
        sp = getApplicationContext().getSharedPreferences("OrderPrif", Context.MODE_PRIVATE);
        // A "Tag" extra is required, since getDataFormRealm compares it directly.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            tag = b.getString("Tag");
            id = b.getInt("id", -1);
            username=b.getString(Constants.SrcUserName);
            mobileno=b.getString(Constants.SrcMobileNumber);
            selectedtag=b.getString(Constants.SelectOther);
            pickup = b.getParcelable("picklatlong");
        }
        toolbar_tag = findViewById(R.id.toolbar_saved_tag);
        toolbar_tag.setTitle("All Saved Tags");
        toolbar_tag.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        taglist_recycler = findViewById(R.id.taglist);
        mesg = findViewById(R.id.mesg);
        ((SimpleItemAnimator) taglist_recycler.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false);
        taglist_recycler.setLayoutManager(linearLayoutManager);
        // Runs after the layout manager and the message view are set up, because it fills the
        // adapter and may show the message.
        getDataFormRealm();


        toolbar_tag.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** The listed locations are read from realm until the screen goes, so it is closed here. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void getDataFormRealm() {
        // Realm has to be initialised before the default instance can be fetched.
        Realm.init(getApplicationContext());
        realm = Realm.getDefaultInstance();
        if (tag.equals("Pickup")) {
            // Sorted by tag in ascending order, so the list shows tags alphabetically.
            final RealmResults<SavedLocation> user = realm.where(SavedLocation.class).findAll().sort("tag");

            // The empty message appears only when the query finds nothing. Rows that exist but
            // have blank tags just leave the list empty.
            if (user.size() != 0) {
                for (SavedLocation location : user) {
                    if (location.getTag() != null && !location.getTag().isEmpty()) {
                        savedLocations.add(location);
                    }
                }
            } else {
                mesg.setVisibility(View.VISIBLE);
            }
        } else {
            // Skips the location whose id came in, so the screen never offers it again as the drop
            // point.
            final RealmResults<SavedLocation> user = realm.where(SavedLocation.class).notEqualTo("id", id).findAll().sort("tag");

            if (user.size() != 0) {

                for (SavedLocation locat : user) {
                    if (locat.getTag() != null && !locat.getTag().isEmpty()) {
                        savedLocations.add(locat);
                    }
                }
            } else {
                mesg.setVisibility(View.VISIBLE);
            }
        }

        tagSavedAdapter = new TagSavedAdapter(this, savedLocations);
        taglist_recycler.setAdapter(tagSavedAdapter);

        tagSavedAdapter.setOnTagClickListener(new TagSavedAdapter.TagListClickListener() {
            @Override
            public void onTagClickListener(int position) {
                // commit() writes at once, before the next screen starts, so that screen can read
                // the saved pickup address.
                SharedPreferences.Editor editor = sp.edit();
                if (tag.equals("Pickup")) {
                    editor.putString(Constants.SrcAddress, savedLocations.get(position).getStreet());
                    editor.putString(Constants.SrcBuilding, savedLocations.get(position).getBuilding());
                    editor.putString(Constants.SrcLandmark, savedLocations.get(position).getLandmark());
                    editor.commit();
                    LatLng confirm = new LatLng(savedLocations.get(position).getLatitude(), savedLocations.get(position).getLongitude());
                    Intent deliver = new Intent(ShowSavedTagActivity.this, ActivityDeliverTo.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", savedLocations.get(position).getId());
                    bundle.putParcelable("latlong", confirm);
                    bundle.putString("username",username);
                    bundle.putString("usermobile",mobileno);
                    bundle.putString("selectother",selectedtag);
                    deliver.putExtras(bundle);
                    startActivity(deliver);
                } else {
                    // Overwritten on each tap, so it always holds the last chosen drop point.
                    drop = new LatLng(savedLocations.get(position).getLatitude(), savedLocations.get(position).getLongitude());

                    Intent iorder = new Intent(ShowSavedTagActivity.this, DeliveryDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The pickup is passed on exactly as received; it is null if no "picklatlong"
                    // extra was given.
                    bundle.putParcelable("picklatlong", pickup);
                    bundle.putParcelable("destlatlong", drop);
                    bundle.putString(Constants.DesAddress, savedLocations.get(position).getStreet());
                    bundle.putString(Constants.DesBuilding, savedLocations.get(position).getBuilding());
                    bundle.putString(Constants.DesLandmark, savedLocations.get(position).getLandmark());
                    bundle.putString(Constants.SrcUserName, username);
                    bundle.putString(Constants.SrcMobileNumber, mobileno);
                    bundle.putString(Constants.SelectOther,selectedtag);
                    iorder.putExtras(bundle);
                    startActivity(iorder);
                }
            }
        });
    }
}
