/*
 * Collects receiver, parcel and payment details for a courier order and then submits it. The
 * pickup and drop points come from the launching intent's extras and from a shared preferences
 * file. Choosing a delivery type sets the base cost, and an optional coupon is checked over
 * Retrofit and rewrites the shown cost. The confirm button runs placeOrder, which validates the
 * form, copies the edit fields into the order fields, and then either opens the Checkout payment
 * screen or goes straight to sendDataToServer. Without a stored user, the order fields are handed
 * to LoginActivity as extras, and fromLoginActivity reads the same keys back when this screen is
 * started from there.
 */
package com.selvato.x_drop.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.helper.Constants;
import com.selvato.x_drop.model.RunnerBean;
import com.selvato.x_drop.model.SavedLocation;
import com.selvato.x_drop.model.UserBean;
import com.selvato.x_drop.request.API;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Handles clicks for confirm, the two payment cards, the save-location radios and the tag icons,
 * and receives the Checkout result that continues a paused order.
 */
public class DeliveryDetailActivity extends AppCompatActivity implements View.OnClickListener, PaymentResultListener {

    private static final String TAG = "DeliveryDetailActivity";
    private EditText deliverNameEdit, deliverMobileEdit, parcelDescriptionEdit, deliverLandmarkEdit;
    private EditText deliverAddressEdit;
    private EditText deliverBuildingEdit;
    EditText Othername;
    private TextView costText, codText, onlineText;
    private TextView hometext, worktext, othertext;
    private Button confirm;
    private ImageView contact, home, work, other;
    ImageView getcontact;
    private CardView cod, online, card_tags;
    private Context CONTEXT;
    /**
     * Request code for the contact picker; onActivityResult acts only on this code.
     */
    private final int REQUEST_CODE = 1;
    private Spinner parcelTypeSpinner;
    private EditText et_parcel_weight;
    private List<String> spinnerData;
    /**
     * Order fields sent to the server. address, to_address and parcel_type start empty so
     * placeOrder can tell whether fromLoginActivity already filled them; if not, it builds them
     * from the pickup and drop parts.
     */
    private String address = "", to_address = "", parcel_type = "",
            paymetOption = "", desc, to_name, to_mobile, status;
    /**
     * Coordinates restored by fromLoginActivity; the same assignments also fill the plain doubles
     * below, which are the ones the server call sends.
     */
    private Double des_lat = 0.0, des_long = 0.0, src_lat = 0.0, src_long = 0.0;
     /**
      * Drop address parts come from the launching intent's extras, and pickup parts come from the
      * OrderPrif preferences. Both are sent to the server separately and are also joined into
      * address and to_address.
      */
     String des_address;
     String des_building;
     String des_landmark;
     String src_address;
     String src_building;
     String src_landmark;
     String src_username;
     String src_mobileno;
     double des_latitude;
    double  des_longitude;
    double src_latitude;
    /**
     * amt holds the discounted price that verifyCouponCode computes after a coupon is accepted.
     */
    double src_longitude, amt;


    /**
     * Sent as the parcel weight; placeOrder turns null or empty into "0" before sending.
     */
    private String parcel_weight = "0";
    /**
     * Base price of the selected delivery type: 100 for Gold and 50 for Silver. placeOrder
     * overwrites it with the figure shown in costText, so after a coupon it holds the discounted
     * price.
     */
    private double cost;
    private double basecost = 0.0;
    private int pickUpId;
    private LatLng pickupLatLang, deliverLatLang;
    private String pickupAddress = "";
    private String deliverAddress;
    private String deliverLandmark;
    private String parcelType = "";
    private String deliverName;
    private String deliverBuilding;
    private String deliverMobile;
    private String parcelDescription;
    private UserBean userBean;
    private GifImageView gif;
    private Realm realm;
    private ArrayList<Map<String, String>> mPeopleList;
    private SimpleAdapter mAdapter;
    private RadioButton rb_yes, rb_no;
    private LinearLayout other_ll;
    private int mony;
    LatLng drop;
    LatLng pick;
    /**
     * saveTagStr is "Yes" or "No" from the radio pair, and selectedTag is Home, Work or Other;
     * saveToRealm runs only when the first is "Yes" and the second is set. payment_detail carries
     * the Checkout payment id, or "N/A" for cash.
     */
    String saveTagStr = "", selectedTag = "", payment_detail = "";
    int isSelected = 0;
    /**
     * When this pickup tag is "Other", initCreate hides the cash option and presets credit
     * payment.
     */
    String src_tag;
    /**
     * Request code for the contacts permission prompt, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSIONS = 13;
    //coupon bottomsheet//
    private TextView add_coupon;
    TextView coupon_des,tv_showerror;
    SharedPreferences sharedPreferences;
    /**
     * A non-empty couponcode means a coupon is applied or being checked. A change of delivery type
     * then re-validates it, so the discount follows the new base price.
     */
    String couponid = "", couponcode="";
    BottomSheetDialog couponbottomSheet;
    View coupon_bottom_sheet_view;
    EditText et_coupon_code;
    LinearLayout otherlinear;
    ImageView close_sheet;
    CircularProgressButton apply_coupon_btn;
    Button removeCode;
    /**
     * Percentage off returned by the coupon service when a code is accepted.
     */
    int discount;
    /**
     * Source of the code and message that GetLoginDetails sends.
     */
    JsonObject response;
    /**
     * Short type name, "Gold" or "Silver", sent with coupon checks; the coupon sheet opens only
     * after it is set.
     */
    String parcel;
    /**
     * Value sent to the server; placeOrder copies it from paymetOption, which the payment cards
     * change.
     */
    String payment_option;
    String email;
    String mobile_number, userMobile, userName;


    /**
     * Binds views and builds the coupon bottom sheet once, so showBottomSheet reuses the same
     * dialog and inflated view each time it opens.
     */
    private void initCreate() {
        CONTEXT = getApplicationContext();
        getcontact = findViewById(R.id.get_contact);
        deliverNameEdit = findViewById(R.id.deliverName);
        deliverMobileEdit = findViewById(R.id.deliverMobile);
        parcelDescriptionEdit = findViewById(R.id.parcelDescription);
        costText = findViewById(R.id.costText);
        confirm = findViewById(R.id.confirm);
        cod = findViewById(R.id.cod);
        online = findViewById(R.id.online);
        codText = findViewById(R.id.codText);
        onlineText = findViewById(R.id.onlineText);
        parcelTypeSpinner = findViewById(R.id.parcelType);
        gif = findViewById(R.id.gif);
        couponbottomSheet = new BottomSheetDialog(DeliveryDetailActivity.this);
        coupon_bottom_sheet_view = getLayoutInflater().inflate(R.layout.coupon_bottom_sheet, null);
        couponbottomSheet.setContentView(coupon_bottom_sheet_view);
        couponbottomSheet.setCanceledOnTouchOutside(false);
        add_coupon = findViewById(R.id.add_coupon);
        coupon_des= findViewById(R.id.coupon_des);


        // Depends on onCreate having read src_tag from the extras before this runs. For the
        // "Other" pickup tag only online payment is offered, so CREDIT is preset and placeOrder's
        // payment-option check passes.
        if (src_tag != null && !src_tag.equals("")) {
            if (src_tag.equals("Other")) {
                cod.setVisibility(View.GONE);
                payment_option = "CREDIT";
                paymetOption = payment_option;
            }
        }

        // The last entry is a hint. HintAdapter hides it from the dropdown, but it stays
        // selectable through setSelection, so placeOrder has to reject it.
        spinnerData = new ArrayList<>();
        spinnerData.add("Silver (Delivery Within 8 Hours)");
        spinnerData.add("Gold (Delivery Within 3 Hours)");
        spinnerData.add("Select Delivery Type");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_detail);

        userBean = new Gson().fromJson(XDropConstants.getSharedPreference(this, "USERDETAILS"), UserBean.class);
        sharedPreferences = getApplicationContext().getSharedPreferences("OrderPrif", MODE_PRIVATE);
        src_address = sharedPreferences.getString(Constants.SrcAddress, null);
        src_building = sharedPreferences.getString(Constants.SrcBuilding,null);
        src_landmark = sharedPreferences.getString(Constants.SrcLandmark,null);
        // The drop point, pickup point, sender contact and tag are read only when destlatlong is
        // present; otherwise the coordinates stay 0.0 unless fromLoginActivity supplies them.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getParcelable("destlatlong") != null) {
            des_address = bundle.getString(Constants.DesAddress);
            des_building = bundle.getString(Constants.DesBuilding);
            des_landmark = bundle.getString(Constants.DesLandmark);
            drop = bundle.getParcelable("destlatlong");
            pick = bundle.getParcelable("picklatlong");
            src_username = bundle.getString(Constants.SrcUserName);
            src_mobileno = bundle.getString(Constants.SrcMobileNumber);
            src_tag = bundle.getString(Constants.SelectOther);


            // Copies into the plain doubles that sendDetailsToServer and the login hand-off send;
            // picklatlong is expected to come along with destlatlong.
            des_latitude = drop.latitude;
            des_longitude= drop.longitude;
            src_latitude = pick.latitude;
            src_longitude = pick.longitude;
        }
        // Must follow the extras read above so initCreate sees src_tag.
        initCreate();
        userBean = new Gson().fromJson(XDropConstants.getSharedPreference(this, "USERDETAILS"), UserBean.class);
        if (userBean != null) {
            email = userBean.getEmail();
            mobile_number = userBean.getMobile();
        }

        // Preloads Checkout so it is ready before startPayment opens it.
        Checkout.preload(getApplicationContext());

        add_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parcel is set only once Gold or Silver is chosen, and the coupon check sends it
                // to the server.
                if (parcel != null && !(parcel.isEmpty())) {
                    showBottomSheet();
                } else
                    Toast.makeText(CONTEXT, "Please select parcel type", Toast.LENGTH_SHORT).show();
            }
        });
        getcontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without READ_CONTACTS the picker is not opened here; onRequestPermissionsResult
                // opens it after the user grants the permission.
                if (ContextCompat.checkSelfPermission(DeliveryDetailActivity.this,
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(DeliveryDetailActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            REQUEST_PERMISSIONS);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }

        });

        HintAdapter hintAdapter = new HintAdapter(CONTEXT, spinnerData, R.layout.spinner_item);
        hintAdapter.setDropDownViewResource(R.layout.parcel_type_list);
        parcelTypeSpinner.setAdapter(hintAdapter);
        // getCount is one less than the list size, so with three entries this selects index 2, the
        // hint, which shows "Select Delivery Type" as the starting text.
        parcelTypeSpinner.setSelection(hintAdapter.getCount());
        // Shows 0.0 until a delivery type is chosen.
        costText.setText("" + basecost);

        parcelTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Choosing the hint leaves cost and parcel unchanged, while parcelType becomes the
                // hint text that placeOrder rejects.
                parcelType = spinnerData.get(position);
                if (parcelType.equals("Gold (Delivery Within 3 Hours)")) {
                    cost = 100;
                    parcel = "Gold";
                } else if (parcelType.equals("Silver (Delivery Within 8 Hours)")) {
                    cost = 50;
                    parcel = "Silver";
                }
                // With a coupon in place, the shown price is left to verifyCouponCode, which
                // re-checks the code and displays the discount against the new cost.
                if (couponcode != null && !couponcode.isEmpty()) {
                    verifyCouponCode(couponcode);
                } else costText.setText("" + cost);
                log("ParcelType " + parcelType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        confirm.setOnClickListener(this);
        cod.setOnClickListener(this);
        online.setOnClickListener(this);
        rb_yes = findViewById(R.id.rb_yes);
        rb_no = findViewById(R.id.rb_no);
        otherlinear = findViewById(R.id.otherlinear);
        home = findViewById(R.id.home);
        work = findViewById(R.id.work);
        other = findViewById(R.id.other);
        other_ll = findViewById(R.id.other_ll);
        Othername = findViewById(R.id.Othername);
        // All five views share onClick, where the radio pair and the tag icons each fall into one
        // grouped case.
        for (View tagView : new View[]{rb_yes, rb_no, home, work, other}) tagView.setOnClickListener(this);

        // Runs last so that values restored from a login hand-off overwrite the defaults set
        // above.
        fromLoginActivity();
    }

    /**
     * Shows the shared coupon sheet and rewires its buttons on every call. The sheet's mode
     * depends on add_coupon's label, which verifyCouponCode sets to "Applied" on success.
     */
    private void showBottomSheet() {
        couponbottomSheet.show();
        tv_showerror = coupon_bottom_sheet_view.findViewById(R.id.tv_error);
        close_sheet = coupon_bottom_sheet_view.findViewById(R.id.close_sheet);
        et_coupon_code = coupon_bottom_sheet_view.findViewById(R.id.et_coupon_code);
        apply_coupon_btn = coupon_bottom_sheet_view.findViewById(R.id.btn_apply);
        removeCode =  coupon_bottom_sheet_view.findViewById(R.id.removeCode);

        // Applied state: the code field is locked and only removal is offered.
        if (add_coupon.getText().toString().equals("Applied")) {
            removeCode.setVisibility(View.VISIBLE);
            et_coupon_code.setEnabled(false);
            apply_coupon_btn.setVisibility(View.GONE);
         }
        else
        {
            et_coupon_code.setEnabled(true);
            apply_coupon_btn.setVisibility(View.VISIBLE);
            removeCode.setVisibility(View.GONE);
        }

        // Removing a coupon restores the full price for the current type and clears the coupon id
        // and code, so later type changes and the order carry no coupon.
        removeCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_coupon.setText("Apply Coupon");
                coupon_des.setText("coupon not applied");
                et_coupon_code.setText("");
                coupon_des.setVisibility(View.GONE);
                online.setEnabled(true);
                if (parcelType != null) {
                    if (parcelType.equals("Gold (Delivery Within 3 Hours)")) {
                        cost = 100;
                        costText.setText("" + cost);
                    } else if (parcelType.equals("Silver (Delivery Within 8 Hours)")) {
                        cost = 50;
                        costText.setText("" + cost);
                    }
                }
                couponcode = "";
                couponid = "";
                couponbottomSheet.dismiss();
            }
        });
        close_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the sheet puts back the last accepted code and discards anything typed
                // but not applied.
                if (couponcode == null)
                    couponcode = "";
                et_coupon_code.setText(couponcode);
                    couponbottomSheet.dismiss();
            }
        });
        apply_coupon_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing; otherwise the button animates until
                // verifyCouponCode's callback reverts it.
                couponcode = et_coupon_code.getText() != null && !et_coupon_code.getText().toString().isEmpty()
                        ? et_coupon_code.getText().toString() : "";
                if (!couponcode.isEmpty()) {
                    apply_coupon_btn.startAnimation();
                    verifyCouponCode(couponcode.trim());
                }
            }
        });
    }


    /**
     * Asks the coupon endpoint whether the code is valid for this user and parcel type, then
     * updates the price display from the reply's code field: "0" rejects the coupon and "1"
     * accepts it. The call is asynchronous, so every UI change happens in the callback.
     */
    private void verifyCouponCode(String code) {
        int userId = XDropConstants.getUserId(this);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.courier-backend.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final API apiservice = retrofit.create(API.class);
        JsonObject postobject = new JsonObject();
        postobject.addProperty("user_id", userId);
        postobject.addProperty("coupon_code", code);
        final Call<JsonObject> orderdetail = apiservice.validatecoupon(String.valueOf(userId), code, parcel);
        Log.d("request", orderdetail.request().url().toString());
        orderdetail.enqueue(new Callback<JsonObject>() {
            String message;
            String code;
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Stops the apply animation before looking at the body; a null body leaves the
                // screen as it was.
                if(apply_coupon_btn.isAnimating())
                    apply_coupon_btn.revertAnimation();
                JsonObject getresponse = response.body();
                if (getresponse == null) return;
                Log.d("response", getresponse.toString());
                try {
                    code = getresponse.get("code").getAsString();
                    // Rejected: coupon state is cleared, the undiscounted cost is shown again, and
                    // the server's message appears as a toast.
                    if (code.equals("0")) {
                        Toast.makeText(DeliveryDetailActivity.this, getresponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        couponcode = "";
                        couponid = "";
                        add_coupon.setText("Apply Coupon");
                        coupon_des.setVisibility(View.GONE);
                        online.setEnabled(true);
                        costText.setText("" + cost);
                    } else if (code.equals("1")) {
                        // Accepted: the id and code the server returned replace the typed value,
                        // and these are what the order later sends.
                        couponbottomSheet.dismiss();
                        couponid= getresponse.get("id").getAsString();
                        couponcode = getresponse.get("coupon_code").getAsString();
                        discount = getresponse.get("coupon_percentage").getAsInt();
                        add_coupon.setText("Applied");
                        coupon_des.setVisibility(View.VISIBLE);
                        String couponDes = "Coupon " + couponcode;
                        coupon_des.setTextColor(Color.parseColor("#FF0000"));
                        coupon_des.setText(couponDes);

                        try {
                            if (cost != 0) {
                                // For example, discount 20 and cost 100 give (80 * 100) / 100.0 =
                                // 80.0. With cost 0, when no type has been chosen, amt and the
                                // text stay as they were.
                                amt = ((100 - discount) * cost) / 100.0;
                                costText.setText("" + amt);
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            return;
                        }
                        try{
                            // A fully discounted order leaves nothing to pay online, so the online
                            // card is disabled. Both cards are then drawn unselected, while
                            // paymetOption keeps its value.
                            if (amt==0)
                                online.setEnabled(false);
                            else
                                online.setEnabled(true);
                            changeCashOptionsBackground();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d(TAG, "onFailure: "+t.getMessage());
                // A network failure only stops the animation; coupon state is left unchanged.
                apply_coupon_btn.revertAnimation();
            }
        });
    }

    /**
     * Draws both payment cards in the unselected style.
     */
    private void changeCashOptionsBackground() {
        online.setBackgroundColor(getResources().getColor(R.color.white));
        onlineText.setTextColor(Color.BLACK);

        cod.setBackgroundColor(getResources().getColor(R.color.white));
        codText.setTextColor(Color.BLACK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the contacts request; on grant, the picker opens just as the click handler
        // would have opened it.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                Toast.makeText(this, "Permission needed for getting Contact", Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Uses the first row of the picked contact and queries its phone rows only
                    // when HAS_PHONE_NUMBER is 1.
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        int num = Integer.valueOf(hasNumber);

                        if (num == 1) {
                            Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            // Each phone row overwrites the name and number fields, so when a
                            // contact has several numbers the last one read is kept.
                            while (numbers.moveToNext()) {
                                String number = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                String contactName = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                deliverNameEdit.setText(contactName);

                                // Spaces are stripped first so the prefix cut below works on the
                                // compact form.
                                if(number.contains(" ")) {
                                    number = number.replaceAll("\\s", "");
                                }
                                // A number containing a plus sign loses its first three
                                // characters; for example, +001234567890 becomes 1234567890.
                                if(number.contains("+")) {
                                    deliverMobileEdit.setText(number.substring(3));
                                }else{
                                    deliverMobileEdit.setText(number);
                                }

                            }
                            numbers.close();
                        }

                    }
                    c.close();
                }
                break;
        }
    }

    /**
     * Restores the whole order when the screen is started from LoginActivity, reading the same
     * extra keys that sendDataToServer writes, so the form comes back filled in.
     */
    private void fromLoginActivity() {
        if ((getIntent() != null && getIntent().getStringExtra("from") != null &&
                !getIntent().getStringExtra("from").isEmpty())) {
            if (getIntent().getStringExtra("from").equals(LoginActivity.class.getSimpleName())) {
                address = getIntent().getStringExtra("address");
                desc = getIntent().getStringExtra("description");
                to_name = getIntent().getStringExtra("toName");
                to_mobile = getIntent().getStringExtra("toMobile");
                to_address = getIntent().getStringExtra("toAddress");
                parcel_type = getIntent().getStringExtra("parcelType");
                parcelType = getIntent().getStringExtra("parcelType");
                // The chained assignments fill both the boxed and the primitive coordinate fields;
                // missing extras default to 0.0.
                src_lat = src_latitude = getIntent().getDoubleExtra("sourceLat", 0.0);
                src_long = src_longitude = getIntent().getDoubleExtra("sourceLong", 0.0);
                des_lat = des_latitude = getIntent().getDoubleExtra("destLat", 0.0);
                des_long = des_longitude = getIntent().getDoubleExtra("desLong", 0.0);
                status = getIntent().getStringExtra("status");
                payment_option = getIntent().getStringExtra("paymentOption");
                paymetOption = getIntent().getStringExtra("paymentOption");
                // This is the cost placeOrder last read from costText, so it may already include a
                // coupon discount.
                cost = getIntent().getDoubleExtra("parcelCost", 0.0);
                des_building = getIntent().getStringExtra("deliverToBldng");
                des_landmark = getIntent().getStringExtra("landmark");
                des_address = getIntent().getStringExtra("deliverAddress");
                pickupLatLang = new LatLng(src_lat, src_long);
                drop = new LatLng(des_lat, des_long);
                updateUI();
            }
        }
    }

    /**
     * Pushes the restored values into the form; the spinner index comes from matching parcel_type
     * against spinnerData.
     */
    private void updateUI() {
        deliverNameEdit.setText(to_name);
        deliverMobileEdit.setText(to_mobile);
        parcelTypeSpinner.setSelection(spinnerData.indexOf(parcel_type));
        parcelDescriptionEdit.setText(desc);
        // Any value other than "COD" is drawn as online payment.
        if (payment_option.equals("COD")) {
            changeCOD();
        } else changeCredit();
        costText.setText(String.valueOf(cost));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                placeOrder();
                break;
            case R.id.online:
                // Only the selection and card colours change here; payment starts when confirm is
                // pressed.
                paymetOption = "CREDIT";
                changeCredit();
                break;
            case R.id.cod:
                paymetOption = "COD";
                // Cash orders send "N/A" as the payment detail.
                payment_detail = "N/A";
                changeCOD();
                break;
            case R.id.rb_yes:
            case R.id.rb_no:
                // Either radio re-reads rb_yes, so one case handles both buttons; "Yes" reveals
                // the tag row.
                saveTagStr = rb_yes.isChecked() ? "Yes" : "No";
                otherlinear.setVisibility(rb_yes.isChecked() ? View.VISIBLE : View.GONE);
                break;
            case R.id.home:
            case R.id.work:
            case R.id.other:
                // The clicked view is compared by reference; only Other shows the name field whose
                // text saveToRealm stores.
                selectedTag = v == home ? "Home" : v == work ? "Work" : "Other";
                other_ll.setVisibility(v == other ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Stores the drop point as a saved location when the user chose to save it and picked a tag.
     */
    private void saveToRealm() {
        if (saveTagStr.equals("Yes") && (selectedTag != null && !selectedTag.isEmpty())) {
            Realm realm = Realm.getDefaultInstance();
            SavedLocation savedLocation = new SavedLocation();
            // Ids continue from the highest stored one: a maximum of 4 gives 5, and an empty table
            // gives 1.
            Number maxId = realm.where(SavedLocation.class).max("id");
            if (maxId == null)
                savedLocation.setId(1);
            else
                savedLocation.setId(maxId.intValue() + 1);
            savedLocation.setStreet(des_address);
            savedLocation.setBuilding(des_building);
            savedLocation.setLandmark(des_landmark);
            // The name is read from the Other field whatever tag is selected.
            savedLocation.setName(Othername.getText().toString());
            savedLocation.setTag(selectedTag);
            savedLocation.setLatitude(drop.latitude);
            savedLocation.setLongitude(drop.longitude);
            // copyToRealm runs inside a write transaction, as Realm requires for writes.
            realm.beginTransaction();
            realm.copyToRealm(savedLocation);
            realm.commitTransaction();
        }
    }

    /**
     * Opens Checkout for the current cost; the result comes back through onPaymentSuccess or
     * onPaymentError.
     */
    private void startPayment() {
        final Checkout co = new Checkout();
        co.setImage(R.drawable.x_drop1);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Example Courier Company");
            options.put("currency", "INR");
            // The amount is given in INR subunits, so a cost of 80.0 becomes 8000.0.
            double amount = cost * 100;
            options.put("amount", amount);//pass amount in currency subunits
            JSONObject preFill = new JSONObject();
            preFill.put("email", email);
            preFill.put("contact", mobile_number);
            options.put("prefill", preFill);
            co.open(this, options);
        } catch (Exception e) {
            Log.e(TAG, "Error in starting Razorpay Checkout", e);
        }
    }

    /**
     * Highlights the online card and resets the cash card.
     */
    private void changeCredit() {
        online.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        onlineText.setTextColor(Color.WHITE);

        cod.setBackgroundColor(getResources().getColor(R.color.white));
        codText.setTextColor(Color.BLACK);
    }

    /**
     * Highlights the cash card and resets the online card.
     */
    private void changeCOD() {
        cod.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        codText.setTextColor(Color.WHITE);
        online.setBackgroundColor(getResources().getColor(R.color.white));
        onlineText.setTextColor(Color.BLACK);
    }

    /**
     * Checks the form in a fixed order and stops at the first problem, so each press shows at most
     * one message.
     */
    private void placeOrder() {
        getData();
        if (TextUtils.isEmpty(deliverName)) {
            deliverNameEdit.setError("Please provide the receiver's name");
            return;
        }
        if (TextUtils.isEmpty(deliverMobile)) {
            Toast.makeText(this,"Please provide the receiver's mobile number", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(parcelDescription)) {
            parcelDescriptionEdit.setError("Please provide the parcel description");
            return;
        } else if (parcelType.isEmpty() || parcelType.equals("Select Delivery Type")) {
            Toast.makeText(CONTEXT, "Select Parcel Type", Toast.LENGTH_SHORT).show();
            return;
        } else if (paymetOption.equals("")) {
            Toast.makeText(CONTEXT, "Select Payment Option", Toast.LENGTH_SHORT).show();
            return;
        }else if(deliverMobileEdit.getText().toString().length()<10){
            Toast.makeText(this, "Please provide valid mobile number", Toast.LENGTH_LONG).show();
            return;
        }else {
            // A null or empty weight is sent as "0".
            parcel_weight = parcel_weight == null ? "" : parcel_weight;
            if ( parcel_weight.isEmpty()) {
                parcel_weight = "0";
            }

            // Fields still empty were not restored from a login hand-off, so they are built from
            // the parts. Pickup parts are joined with "," and drop parts with ", "; for example,
            // building A, landmark B and address C give "A,B,C" and "A, B, C".
            if (address.isEmpty()) {
                address = src_building + "," + src_landmark + "," + src_address;
            }
            desc=parcelDescription;
            to_name=deliverName;
            to_mobile=deliverMobile;

            if (to_address.isEmpty()) {
                to_address = des_building + ", " + des_landmark + ", " + des_address;

            }

            // The spinner choice replaces any restored type that differs from it.
            if (parcel_type.isEmpty() || !parcel_type.equals(parcelType)) {
                parcel_type = parcelType;
            }
            status = "pending";
            payment_option = paymetOption;
            // The shown price, possibly discounted, becomes the cost that is charged and sent.
            // Each path that writes costText writes a number, so the parse has numeric text.
            cost=Double.parseDouble(costText.getText().toString());
            // Credit with a zero price skips Checkout, for example after a full discount.
            // Otherwise the order pauses here until onPaymentSuccess resumes it.
            if (payment_option.equals("CREDIT") && cost!=0.0) {
                startPayment();
                return;
            }
            sendDataToServer();

        }
    }

    /**
     * Ends the screen without placing an order.
     */
    public void close(View view) {
        finish();
    }

    /**
     * A stored user submits directly. Otherwise every order field goes to LoginActivity as extras,
     * with "from" naming this screen and checkStatus set to "final".
     */
    private void sendDataToServer() {
        if (userBean != null) {
            sendDetailsToServer();
        } else {

            Intent intent = new Intent(CONTEXT, LoginActivity.class);
            intent.putExtra("from", DeliveryDetailActivity.class.getSimpleName());
            intent.putExtra("checkStatus", "final");
            intent.putExtra("address", address);
            intent.putExtra("description", desc);
            intent.putExtra("toName", to_name);
            intent.putExtra("toMobile", to_mobile);
            intent.putExtra("toAddress", to_address);
            intent.putExtra("parcelType", parcel_type);
            intent.putExtra("sourceLat", src_latitude);
            intent.putExtra("sourceLong", src_longitude);
            intent.putExtra("destLat", des_latitude);
            intent.putExtra("desLong", des_longitude);
            intent.putExtra("status", status);
            intent.putExtra("paymentOption", payment_option);
            intent.putExtra("parcelCost", cost);
            intent.putExtra("deliverToBldng",des_building);
            intent.putExtra("landmark",des_landmark);
            intent.putExtra("deliverAddress",des_address);
            startActivity(intent);

        }
    }

    /**
     * Posts the full order, including coupon id and code. Confirm is hidden and the loading gif
     * shown during the request, so the order can't be submitted twice, and the callback restores
     * them on any failure.
     */
    private void sendDetailsToServer() {
        confirm.setVisibility(View.GONE);
        // Re-reads the stored user for its id; sendDataToServer calls this only when userBean is
        // set.
        UserBean userBean = new Gson().fromJson(XDropConstants.getSharedPreference(this, "USERDETAILS"), UserBean.class);
        int userId = userBean.getId();
        // Lenient Gson lets the converter accept loosely formed JSON replies.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.courier-backend.example/api/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        final API apiservice = retrofit.create(API.class);
        Call<JsonObject> orderdetail = apiservice.deliveryDetail(userId,parcel_weight,address, desc, to_name, to_mobile, to_address,
                parcel_type, src_latitude, src_longitude, des_latitude, des_longitude, status, payment_option,
                cost,payment_detail,src_username,src_mobileno,src_building,src_landmark,src_address,des_building,des_landmark,des_address,couponid,couponcode);
        Log.d("Delievery  URL - ", orderdetail.request().url().toString());
        gif.setVisibility(View.VISIBLE);
        orderdetail.enqueue(new Callback<JsonObject>() {
            String message;
            String code;
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject getresponse = response.body();
                // An empty body takes the failure path, with the HTTP status in the message, for
                // example "HTTP 500".
                if (getresponse == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                Log.d("register",getresponse.toString());

                try {
                    log("Delivery Detail"+getresponse.toString());
                    code =getresponse.get("code").getAsString();
                    // Code "0" means the order was placed; any other code shows the server's
                    // message and brings confirm back.
                    if (code.equals("0")) {

                        // Clears the OrderPrif pickup data so the next order starts without it.
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.clear();
                        editor.commit();
                        saveToRealm();
                        // The whole reply is parsed as the runner details that are passed to the
                        // next screen.
                        RunnerBean runnerBean=new Gson().fromJson(getresponse.toString(), RunnerBean.class);
                        gif.setVisibility(View.GONE);
                        confirm.setVisibility(View.GONE);
                        Intent intent = new Intent(CONTEXT,SearchPickUpActivity.class);
                        intent.putExtra("type",1);
                        intent.putExtra("runnerDetails",runnerBean);
                        intent.putExtra("address",to_address);
                        intent.putExtra("paymenttype",payment_option);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("pickupLatLang",new LatLng(src_latitude, src_longitude));
                        intent.putExtra("pickupBundle",bundle);
                        // finish then removes this screen, so going back does not return to the
                        // submitted form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }
                    else {
                        gif.setVisibility(View.GONE);
                        confirm.setVisibility(View.VISIBLE);
                        Toast.makeText(CONTEXT, getresponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, such as a missing code field, reuse the failure handling.
                    onFailure(call, e);
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                gif.setVisibility(View.GONE);
                confirm.setVisibility(View.VISIBLE);
                Log.d(TAG, "onFailure: "+t.getMessage());
                  Toast.makeText(CONTEXT, "Something went wrong,please try again" , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Snapshots the three text fields that placeOrder validates.
     */
    private void getData() {
        deliverName = deliverNameEdit.getText().toString();
        deliverMobile = deliverMobileEdit.getText().toString();
        parcelDescription = parcelDescriptionEdit.getText().toString();
    }

    /**
     * Dropdown adapter whose visible count leaves out the final hint entry.
     */
    private class HintAdapter extends ArrayAdapter<String> {


        private HintAdapter(Context context, List<String> data, int res) {
            super(context, res, data);
        }

        // the last entry is the hint, so it is left out of the list
        @Override
        public int getCount() {
            int count = super.getCount();
            // Three entries give 2; an empty list stays 0 rather than going to -1.
            return count > 0 ? count - 1 : count;
        }
    }

    /**
     * Sends a synchronous GET to the order endpoint with the order as query parameters and returns
     * the parsed reply, or null on encoding, network or JSON errors. It blocks the calling thread
     * while reading.
     */
    private JSONObject getJsonobject() {

        UserBean userBean = new Gson().fromJson(XDropConstants.getSharedPreference(this, "USERDETAILS"), UserBean.class);
        try {
            // Free-text fields are URL-encoded; ids, coordinates, cost and the mobile number are
            // appended as they are.
            URL url = new URL("https://www.courier-backend.example/api/postorder.php?userid="+userBean.getId()+
                    "&address="+ URLEncoder.encode(pickupAddress, "utf-8")+"&desc="+URLEncoder.encode(parcelDescription, "utf-8")+
                    "&to_name="+URLEncoder.encode(deliverName, "utf-8")+
                    "&to_mobile="+deliverMobile+"&to_address="+ URLEncoder.encode(deliverAddress, "utf-8")+
                    "&parcel_type="+ URLEncoder.encode(parcelType, "utf-8")+"&src_lat="+pickupLatLang.latitude
                    +"&src_long="+pickupLatLang.longitude+"&des_lat="+deliverLatLang.latitude+"&des_long="+deliverLatLang.longitude+
                    "&status=placed&payment_option="+paymetOption+"&cost="+cost);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line;

            // Lines are concatenated without separators.
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            String finalJson = buffer.toString();
            // Backslashes are removed and the outer characters dropped; for example, "{\"a\":1}"
            // with its surrounding quotes becomes {"a":1}.
            String removeSlash = finalJson.replaceAll("\\\\", "");
            String completeJson = removeSlash.substring(1, removeSlash.length() - 1);
            // A result that does not start with a brace is wrapped; for example, ["a":1] trims to
            // "a":1 and becomes {"a":1}.
            if (completeJson.charAt(0) != '{') {
                completeJson = "{" + completeJson + "}";
            }
            return new JSONObject(completeJson);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Sends the code and message held in the response field to the login-details endpoint. The
     * callback branches on its own code field: 0 opens SearchPickUpActivity with runner details,
     * pickup point and delivery address, and 1 shows its message.
     */
    public  void  GetLoginDetails(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.courier-backend.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final API apiservice = retrofit.create(API.class);
        // The response field must be set before this runs, because its code and message are read
        // here.
        final Call<JsonObject> loginDetails = apiservice.GetLoginDetails(response.get("code").getAsInt(),response.get("message").getAsString());
        Log.d("LoginDetails URL - ", loginDetails.request().url().toString());
        loginDetails.enqueue(new Callback<JsonObject>() {
            int code;
            String message;
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject getresponse = response.body();
                Log.d("register",getresponse.toString());

                try {
                    if(code == 0) {
                        RunnerBean runnerBean=new Gson().fromJson(response.toString(), RunnerBean.class);
                        gif.setVisibility(View.INVISIBLE);
                        confirm.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(CONTEXT,SearchPickUpActivity.class);
                        intent.putExtra("type",1);
                        intent.putExtra("runnerDetails",runnerBean);
                        intent.putExtra("address",deliverAddress);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("pickupLatLang",pickupLatLang);
                        intent.putExtra("pickupBundle",bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else if(code == 1) {
                        gif.setVisibility(View.INVISIBLE);
                        confirm.setVisibility(View.VISIBLE);

                        Toast.makeText(CONTEXT,message,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    // for tracing log //
    private void log(Object msg) {
        // msg must not be null, since toString is called on it.
        Log.d(TAG, msg.toString());
    }

    @Override
    public void onPaymentSuccess(String s) {
        Toast.makeText(this, "Payment Success", Toast.LENGTH_LONG).show();
        payment_detail= s;
        // Continues the order that placeOrder paused; without a stored user it still goes through
        // the login hand-off.
        sendDataToServer();
    }
    @Override
    public void onPaymentError(int i, String s) {
        Toast.makeText(this, "Payment Failed", Toast.LENGTH_LONG).show();
        online.setBackgroundColor(getResources().getColor(R.color.white));
        onlineText.setTextColor(Color.BLACK);
    }
}
