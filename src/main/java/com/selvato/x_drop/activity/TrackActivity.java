/*
 * Shows one delivery order on a map with its pickup point, its drop point and, once it is known,
 * the runner's position, and refreshes the runner's position every mInterval milliseconds.
 * onCreate reads the order's runner id and both end points from Realm, starts the polling
 * Runnable, and then asks for the map asynchronously. Each poll response stores runnerLocation and
 * calls initMarkers, which redraws all markers and fits the camera to them. The map and the first
 * response can arrive in either order, so both onMapReady and the response handler call
 * initMarkers, and it does nothing until mMap is set.
 */
package com.selvato.x_drop.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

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
import com.selvato.x_drop.model.OrderModel;
import com.selvato.x_drop.model.RunnerBean;
import com.selvato.x_drop.request.API;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TrackActivity extends AppCompatActivity implements OnMapReadyCallback {
	
	Toolbar toolbar;
	private GoogleMap mMap;
	private Context CONTEXT;
	String         TAG  = "OrderTrack";
	private int    orderId;
	
	/**
	 * Kept as a field but read only inside initRealm; the rest of the class uses the values copied
	 * from it there.
	 */
	private RealmResults<OrderModel> result;
	private int runnerId;
	private LatLng srcLatLng       = null;
	private LatLng desLatLng       = null;
	/**
	 * Stays null until the first successful poll, and initMarkers leaves the runner marker out
	 * while it is null.
	 */
	private LatLng runnerLocation = null;
	
	private Handler mHandler;
	private int mInterval = 30000; // 30 seconds between runner location updates
	
	private boolean setMarker = true;
	
	/**
	 * Each run schedules the next one on mHandler, so once started the loop keeps polling until
	 * onStop removes its callbacks from the handler.
	 */
	private Runnable locationUpdater = new Runnable() {
		@Override
		public void run() {
			try {
				getRunnerLocation();
			} finally {
				// reschedule even if the update method throws an exception
				mHandler.postDelayed(locationUpdater, mInterval);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
		
		CONTEXT = getApplicationContext();
		
		toolbar = findViewById(R.id.toolbar_track);
		toolbar.setTitle("Xdrop");
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Defaults to 0 when the launching intent has no orderId extra, and initRealm then looks
		// up the order with id 0.
		orderId = getIntent().getIntExtra("orderId", 0);
		Log.d(TAG, "onCreate: OrderId-" + orderId);
		
		mHandler = new Handler();
		// Must run before the first poll, because getRunnerLocation sends runnerId and initRealm
		// is what fills it.
		initRealm();
		// Called directly so the first poll happens now rather than 30 seconds later; each run
		// schedules the one after it.
		locationUpdater.run();
		setUpMap();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	/** Polling stops while the screen is not shown (and once it is left). */
	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacks(locationUpdater);
	}
	
	/** Back on screen: polls at once and goes on as onCreate started it. */
	@Override
	protected void onRestart() {
		super.onRestart();
		locationUpdater.run();
	}
	
	private void setUpMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.orderMap);
		mapFragment.getMapAsync(this);
	}
	
	/**
	 * Needs an order with this id in the default Realm: with no match, result.get(0) throws and
	 * onCreate fails. Only the first match is used.
	 */
	private void initRealm() {
		Realm realm = Realm.getDefaultInstance();
		RealmQuery<OrderModel> query = realm.where(OrderModel.class);
		query.equalTo("id", orderId);
		result = query.findAll();
		runnerId = result.get(0).getRunner_id();
		srcLatLng = new LatLng(result.get(0).getSrc_latitude(), result.get(0).getSrc_longitude());
		desLatLng = new LatLng(result.get(0).getDes_latitude(), result.get(0).getDes_longitude());
		// The runner id and LatLng values copied above are plain values, so they stay usable after
		// this Realm instance is closed.
		realm.close();
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.setOnMapClickListener(null);
		
		initMarkers();
	}
	
	CameraUpdate cu;
	
	/**
	 * Rebuilds every marker from the cached positions; called on map ready and after each runner
	 * update. Before the map is ready it does nothing; onMapReady draws the markers then.
	 */
	private void initMarkers() {
		if (mMap == null) {
			return;
		}
		
		// Clearing first stops markers from piling up across polls; each call then adds two or
		// three fresh ones.
		mMap.clear();
		List<Marker> allMarkers = new ArrayList<>();
		
		allMarkers.add(mMap.addMarker(new MarkerOptions()
				.position(srcLatLng)
				.title("Pickup")
				.icon(bitmapDescriptorFromVector(this, R.drawable.user_location))));
		
		allMarkers.add(mMap.addMarker(new MarkerOptions()
				.position(desLatLng)
				.title("Drop")
				.icon(bitmapDescriptorFromVector(getApplicationContext(), R.drawable.drop_location))));
		
		if (setMarker && runnerLocation != null)
			allMarkers.add(mMap.addMarker(new MarkerOptions()
					.position(runnerLocation)
					.title("Dropper")
					.icon(bitmapDescriptorFromVector(this, R.mipmap.ic_launcher_xdrop))));
		
		// The bounds cover every marker just added, so the runner joins the frame once its
		// location is known.
		builder = new LatLngBounds.Builder();
		for (Marker marker : allMarkers) {
			builder.include(marker.getPosition());
		}
		
		// A padding of 100 pixels on each side keeps the markers away from the map edges.
		cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
		// The callback reads the field cu when it fires, so it animates to the bounds from the
		// latest initMarkers call; setting a new callback replaces the previous one.
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				mMap.animateCamera(cu);
			}
		});
	}
	
	private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
		Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
		// A drawable with no bounds draws nothing, so these bounds are set to match the bitmap
		// size and make the whole image fill it.
		vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas      canvas = new Canvas(bitmap);
		vectorDrawable.draw(canvas);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
	
	LatLngBounds.Builder builder;
	public void getRunnerLocation() {
		
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://www.courier-backend.example/api/")
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		
		// The runner id is sent as its decimal string; for example, runner 42 becomes "42".
		Call<JsonObject> runnerLocationCall = retrofit.create(API.class).getRunnerLocation(String.valueOf(runnerId));
		Log.d("Logout URL - ", runnerLocationCall.request().url().toString());
		
		// enqueue runs the request off the main thread, and on Android Retrofit delivers these
		// callbacks on the main thread, so the map can be updated from them.
		runnerLocationCall.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				
				JsonObject result = response.body();
				// An error status has no body; like a failure, it waits for the next poll.
				if (result == null) {
					return;
				}
				Log.d("Get Runners", result.toString());
				try {
					// Serialises the body back to text and maps its fields onto RunnerBean by
					// name.
					RunnerBean bean = new Gson().fromJson(result.toString(), RunnerBean.class);
					
					// Both coordinates arrive as strings; a null or non-numeric value throws here
					// and is handled by the catch below, which keeps the previous runnerLocation.
					runnerLocation = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
					
					initMarkers();
				} catch (Exception exception) {
					// A body without runner coordinates (none assigned yet) leaves the marker out.
					exception.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
			
			}
		});
		
	}
	
}
