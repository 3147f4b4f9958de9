/*
 * Shows and edits the signed-in user's profile. onCreate parses the user JSON stored under
 * "USERDETAILS" into userBean, copies its fields into the form and starts Retrofit calls for the
 * user's invites and rating; coupons are fetched only when the view text is tapped. Saving
 * validates the three text fields and sends either a text-only update or a multipart upload,
 * depending on whether mCurrentPhotoPath is empty; the reply is written back to preferences and
 * redrawn through updateShared, getDataFromShared and showData. A new picture comes from the
 * camera, which writes into a file from createImageFile, or from the gallery, resolved by getPath;
 * either source is offered only after a permission check and a popup. Claiming an invite removes
 * it from rewList by adapter position and shows its coupon in a dialog that can copy the code to
 * the clipboard.
 */
package com.selvato.x_drop.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.selvato.x_drop.R;
import com.selvato.x_drop.adapters.CouponAdaptor;
import com.selvato.x_drop.adapters.RewardAdapter;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.helper.ImageCompress;
import com.selvato.x_drop.helper.ImagePicker;
import com.selvato.x_drop.model.ClaimReward;
import com.selvato.x_drop.model.Invite;
import com.selvato.x_drop.model.RewardData;
import com.selvato.x_drop.model.UserBean;
import com.selvato.x_drop.request.API;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the camera intent, matched in onActivityResult. The permission request also
     * uses 1, but its answer arrives through onRequestPermissionsResult, so the two never meet in
     * the same callback.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private static final int PICK_IMAGE_ID = 234;
    private CircularProgressButton btn;
    /**
     * Path of the picture waiting to be uploaded. An empty string means none, and updateData then
     * sends only the text fields. It is set by createImageFile and by the gallery branch of
     * onActivityResult, and it is cleared after a successful save or a cancelled capture.
     */
    String mCurrentPhotoPath = "";
    private EditText usernameText;
    private EditText userlastnameText;
    private EditText emailText;
    private TextView mobileNumberText;
    private String profileURL;
    private int userId;
    private String userName;
    private String userLastname;
    private String userEmail;
    private String userMobile;
    private float rating;
    /**
     * The single source for every field shown. It is parsed in onCreate, replaced by getRating's
     * reply and changed by updateShared, and each time getDataFromShared copies it into the fields
     * below.
     */
    UserBean userBean;
    /**
     * Kept so the camera and gallery branches of onClick can dismiss the popup that createPopUp
     * opened.
     */
    private PopupWindow mpopup;
    private RelativeLayout camera;
    private RelativeLayout gallery;
    private TextView claimReward;
    private TextView noInvites;
    private String referalCode;
    private EditText referralText;
    private RatingBar ratingBar;
    ProgressBar profile_progressBar;

    private TextView viewText;
    SharedPreferences sharedPreferences;
    Uri photoURI;

    private RewardAdapter mAdapter;
    private RecyclerView reward_recyclerView;
    /**
     * Invites from getRewardUser. claim indexes this list by the position the adapter reports, so
     * the list and the rows must change together.
     */
    private List<Invite> rewList = new ArrayList<>();

    TextView coupon_code;
    ImageView cancel, copy;
    private CircleImageView profileImageView;
    private List<String> couponList = new ArrayList<>();

    /**
     * Must run after setContentView and before any drawing, because showData writes into the views
     * looked up here.
     */
    private void initCreate()
    {
        usernameText = findViewById(R.id.userText);
        userlastnameText = findViewById(R.id.surnameText);
        emailText = findViewById(R.id.emailText);
        mobileNumberText = findViewById(R.id.mobileText);
        mobileNumberText.requestFocus();
        referralText = findViewById(R.id.referralText);
        profileImageView = findViewById(R.id.profile);
        reward_recyclerView = findViewById(R.id.userlist);
        claimReward = findViewById(R.id.claim_Reward);
        viewText = findViewById(R.id.view);
        noInvites = findViewById(R.id.no_invites);
        ratingBar = findViewById(R.id.ratingBar);
        profile_progressBar = findViewById(R.id.pro_prgbar);
        // The bar only displays the stored rating; the user cannot change it.
        ratingBar.setEnabled(false);

        // Keeps the keyboard closed when the screen opens, even though it holds edit fields.
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btn = findViewById(R.id.btn_id);
        btn.setOnClickListener(this);

        viewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewReward();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initCreate();
        // userBean must exist before getDataFromShared draws it and before getRewardUser reads its
        // referral code, so this parse comes first.
        String userObj = XDropConstants.getSharedPreference(ProfileActivity.this,"USERDETAILS");
        userBean = new Gson().fromJson(userObj, UserBean.class);
        getDataFromShared();
        showData();
        // Both requests run asynchronously. Retrofit on Android delivers their callbacks on the
        // main thread, so they may touch views directly.
        getRewardUser();
        getRating();
        profileImageView.setOnClickListener(this);

    }

    /**
     * Loads the invites tied to the user's referral code and shows them as rows, or shows the
     * no-invites text instead. The progress bar is hidden on every outcome, including an exception
     * inside the callback.
     */
    private void getRewardUser()
    {
        profile_progressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.parcel-service.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        API req = retrofit.create(API.class);
        Call<RewardData> call = req.reward(userBean.getReferral_code());
        call.enqueue(new Callback<RewardData>() {
            @Override
            public void onResponse(Call<RewardData> call, Response<RewardData> response) {
                try {
                    profile_progressBar.setVisibility(View.GONE);
                    // A missing body makes getStatus throw a NullPointerException. The catch below
                    // handles it, so the screen just stays without a list.
                    RewardData rewardData = response.body();
                    String code = rewardData.getStatus();
                    // Worked cases: status "1" with three invites gives three rows; status "1"
                    // with an empty list, or status "0", shows the no-invites text; any other
                    // status shows neither.
                    if(code.equals("1"))
                    {
                        rewList = rewardData.getInvites();
                        Log.d("reward", String.valueOf(rewList));
                            if(rewList.size()>0)
                                generateDataList(rewList);
                        else
                                noInvites.setVisibility(View.VISIBLE);

                    }
                    else if(code.equals("0"))
                    {
                        noInvites.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    profile_progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<RewardData> call, Throwable t) {
                profile_progressBar.setVisibility(View.GONE);
            }
        });
    }



        /**
         * Builds a new adapter over the given list on each call. Claim taps come back as a row
         * position, which is forwarded to claim.
         */
        private void generateDataList(List<Invite> invites) {
        mAdapter = new RewardAdapter(this,invites);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        reward_recyclerView.setLayoutManager(mLayoutManager);
        reward_recyclerView.setAdapter(mAdapter);

        mAdapter.setOnRewardClaimClickListener(new RewardAdapter.RewardClaimClickListener() {
            @Override
            public void onClaimClickListener(int position) {
                claim(position);
            }
        });

    }

    /**
     * Fetches the user's coupons by user id and opens them in a list dialog, or shows a toast when
     * there are none.
     */
    private void viewReward()
    {
        profile_progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.parcel-service.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        API req = retrofit.create(API.class);
        Call<ClaimReward> call = req.view_reward(userBean.getId());
        call.enqueue(new Callback<ClaimReward>() {
            @Override
            public void onResponse(Call<ClaimReward> call, Response<ClaimReward> response) {
                try{
                    profile_progressBar.setVisibility(View.GONE);
                    ClaimReward rewardData = response.body();
                    String code = rewardData.getCode();
                    if(code.equals("1")){
                        couponList = rewardData.getCoupon();
                        // A null list gives the toast. An empty but non-null list still opens the
                        // dialog, with no rows.
                        if(couponList!=null){
                            showCouponList(couponList);
                        }
                        else{
                            Toast.makeText(ProfileActivity.this, "No Coupons Found",Toast.LENGTH_LONG).show();
                        }

                    }else if(code.equals("0")){
                        Toast.makeText(ProfileActivity.this,"No Coupons Found",Toast.LENGTH_LONG).show();

                    }

                }catch (Exception e){
                    profile_progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ClaimReward> call, Throwable t) {
                profile_progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * The parameter shadows the field of the same name. The copy listener reads the same list that
     * was handed to the adapter, so a tapped position always indexes the coupon shown in that row.
     */
    private void showCouponList(List<String> couponList)
    {

        // The content view is passed only so the inflated layout gets its layout parameters.
        // attachToRoot is false, so the dialog, not the activity, hosts the view.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_coupon_list, viewGroup, false);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        //Finally finding the cancel button from that custom view
        ImageView close = dialogView.findViewById(R.id.close_dialog);
        RecyclerView coupon_recycler_list = dialogView.findViewById(R.id.coupon_recycler);

        //Now at the last we will set a click listener for the cancel button and will simply hide the dialog
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        CouponAdaptor couponAdaptor = new CouponAdaptor(this,couponList);
        coupon_recycler_list.setLayoutManager(new LinearLayoutManager(ProfileActivity.this));
        coupon_recycler_list.setAdapter(couponAdaptor);

        alertDialog.show();


        // Attaching the listener after show still works, because a copy tap can only come later.
        couponAdaptor.setOnCopyClickListener(new CouponAdaptor.CopyClickListener() {
            @Override
            public void onCopyClickListener(int position) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text",couponList.get(position));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"Code Copied to Clipboard",Toast.LENGTH_LONG).show();

            }
        });
    }



    /**
     * Claims the invite at the given adapter position. position is final so the callback can use
     * it to remove that same row.
     */
    private void claim(final int position)
    {
        profile_progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.parcel-service.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        API req = retrofit.create(API.class);
                    // The request carries the referral code, the user id and the invite's id
                    // parsed from its string to an int.
                    Call<JsonObject> call = req.claim_reward(userBean.getReferral_code(),
                    userBean.getId(),Integer.parseInt(rewList.get(position).getId()));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        profile_progressBar.setVisibility(View.GONE);
                        JsonObject jsonObject = response.body();
                        Log.d("response1", String.valueOf(jsonObject));
                        // A body with no "code" member makes get return null and getAsString
                        // throw. The catch hides the bar and nothing else changes.
                        String code = jsonObject.get("code").getAsString();
                        if(code.equals("1"))
                        {
                            String couponCode = jsonObject.get("coupon_code").getAsString();
                            // The entry leaves rewList, the list handed to RewardAdapter, before
                            // the adapter is told which row went. Later rows move up by one, so
                            // the next claim uses the new positions.
                            rewList.remove(position);
                            mAdapter.notifyItemRemoved(position);
                            showAlertDialog(couponCode);
                        }
                        else if(code.equals("0"))
                        {
                            String message = jsonObject.get("message").getAsString();
                            Toast.makeText(ProfileActivity.this,message,Toast.LENGTH_LONG).show();
                        }

                    }catch (Exception e){
                        profile_progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                profile_progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Shows the coupon just claimed. The views are stored in fields, so the copy button reads
     * whatever coupon_code currently shows.
     */
    private void showAlertDialog(String coupon)
    {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.reward_dialog, viewGroup, false);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        //Finally finding the cancel button from that custom view
        cancel = dialogView.findViewById(R.id.close_dialog);
        copy = dialogView.findViewById(R.id.copy);
        coupon_code = dialogView.findViewById(R.id.couponCode);
        coupon_code.setText(coupon);

        //Now at the last we will set a click listener for the cancel button and will simply hide the dialog
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text of the TextView, which is the coupon passed in above.
                ClipData clip = ClipData.newPlainText("text",coupon_code.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"Code Copied to Clipboard",Toast.LENGTH_LONG).show();
            }
        });

        alertDialog.show();
    }

    /**
     * Refreshes the stored user from the server. The user id comes from XDropConstants rather than
     * from userBean. No progress bar is shown, and a failure is ignored.
     */
    private void getRating() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.parcel-service.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        int userId = XDropConstants.getUserId(getApplicationContext());
        API request = retrofit.create(API.class);
        Call<JsonObject> call = request.getRating(userId);
        Log.d("Logout URL - ", call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            String code, message;

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject JsonObj = response.body();
                Log.d("Login", "login url : " + JsonObj);
                try {
                    code = JsonObj.get("code").getAsString();
                    // Only code "0" is handled. The whole reply is parsed as a UserBean, saved
                    // along with the user id and the logged-in flag, and then redrawn. Any other
                    // code leaves everything unchanged.
                    if (code.equals("0")) {
                        Gson gson = new Gson();
                        userBean = gson.fromJson(JsonObj.toString(), UserBean.class);
                        XDropConstants.putSharedPreferenceForObject(ProfileActivity.this, "USERDETAILS", userBean);
                        XDropConstants.putUserId(ProfileActivity.this, "USERID", userBean.getId());
                        XDropConstants.putSharedPreferenceForString(ProfileActivity.this, "LOGGEDIN", "Yes");
                        getDataFromShared();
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


    /**
     * Writes the cached fields into the views. The avatar URL is read again from userBean.
     */
    private void showData(){
        usernameText.setText(userName);
        userlastnameText.setText(userLastname);
        emailText.setText(userEmail);
        mobileNumberText.setText(userMobile);
        ratingBar.setRating(rating);
        profileURL = userBean.getProfile_img();
        // An empty URL leaves the avatar as the layout draws it. Otherwise the placeholder is
        // shown until Picasso finishes loading.
        if(!profileURL.equals("")) {
            Picasso.get().load(profileURL).placeholder(R.drawable.profile_header).into(profileImageView);
        }

        // A null or empty referral code leaves the field as it is, rather than clearing it.
        if(!(referalCode == null || referalCode.isEmpty())) {
            referralText.setText(referalCode);
        }
    }

    /**
     * Copies userBean into the fields and then redraws. onCreate, getRating's callback and
     * updateShared all end here, so every change to userBean reaches the screen through this path.
     */
    private void getDataFromShared(){
        userId = userBean.getId();
        userName = userBean.getName();
        userLastname = userBean.getLastname();
        userEmail = userBean.getEmail();
        userMobile = userBean.getMobile();
        profileURL = userBean.getProfile_img();
        rating = userBean.getRating();
        referalCode = userBean.getReferral_code();

        showData();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_id :
                userEmail = emailText.getText().toString();
                userName = usernameText.getText().toString();
                userLastname = userlastnameText.getText().toString();
                // Checks run in the order first name, last name, email, and only the first empty
                // field gets an error. For example, with the last name and email both empty, only
                // the last name is flagged and nothing is sent.
                if (!userName.equals("")) {
                    if (!userLastname.equals("")) {
                        if (!userEmail.equals("")) {
                            updateData();
                        } else
                            emailText.setError("Enter Email");
                    }
                    else
                        userlastnameText.setError("Enter Last Name");
                }
                else
                    usernameText.setError("Enter First Name");
                break;
            case R.id.profile:
                final int WRITE_PERMISSION_GRANTED = ContextCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                final int READ_PERMISSION_GRANTED = ContextCompat.checkSelfPermission (this, Manifest.permission.READ_EXTERNAL_STORAGE );
                final int CAMERA_PERMISSION_GRANTED = ContextCompat.checkSelfPermission (this, Manifest.permission.CAMERA);
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // all three are granted. One denial gives -1, and then all three are requested
                // again.
                int grant = WRITE_PERMISSION_GRANTED+READ_PERMISSION_GRANTED+CAMERA_PERMISSION_GRANTED;
                if (grant != PackageManager.PERMISSION_GRANTED ) {
                    String[] permission_list = new String[3];
                    permission_list[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    permission_list[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
                    permission_list[2] = Manifest.permission.CAMERA;
                    // The answer comes to onRequestPermissionsResult, which opens the popup if
                    // everything was granted.
                    ActivityCompat.requestPermissions( this, permission_list, 1);
                } else {
                    createPopUp();
                }
                break;
            case R.id.camera:
                // The camera is launched before the popup closes. If no camera app exists, nothing
                // starts, but the popup still closes.
                dispatchTakePictureIntent();
                mpopup.dismiss();
                break;
            case R.id.gallery:
                // Opens the gallery over external images. The result arrives under PICK_IMAGE_ID.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, PICK_IMAGE_ID);
                mpopup.dismiss();
        }
    }

    /**
     * Takes the extension from the end of the string and maps it through MimeTypeMap, which
     * returns null for an unknown extension.
     */
    private String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        System.out.println("----Extension----" + extension);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Sends the edited profile. The fields and the avatar are disabled while the request runs, and
     * are enabled again when it ends, whatever its outcome. The timestamp is 14 digits, running
     * from the year down to the second, and goes only with the image upload.
     */
    private void updateData(){
        emailText.setEnabled(false);
        usernameText.setEnabled(false);
        userlastnameText.setEnabled(false);
        profileImageView.setEnabled(false);
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        Gson gson = new GsonBuilder().setLenient().create();

        Call<JsonObject> call;
        API request = new Retrofit.Builder().baseUrl("https://api.parcel-service.example/api/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(API.class);

        // The upload path runs only when a picture was chosen since the last successful save.
        if (mCurrentPhotoPath.equals("")) {

            // The text-only request reads the fields directly. These match userEmail, userName and
            // userLastname, which the caller has just set from the same fields.
            call = request.updateWithoutImage(String.valueOf(userId), emailText.getText().toString(),
                    usernameText.getText().toString(),userlastnameText.getText().toString());
            Log.d("WithoutImage URL - ", call.request().url().toString());

        } else{

            File f = new File(mCurrentPhotoPath);
            getMimeType(mCurrentPhotoPath);
            // The compressed file is the body that gets sent, but the part keeps the original
            // file's name.
            File file = ImageCompress.compressImage(f);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part image = MultipartBody.Part.createFormData("profile_picture" , f.getName(), requestFile);
            call = request.update(String.valueOf(userId), userEmail,userName,userLastname,timeStamp,image);
            Log.d("WithImage URL - ", call.request().url().toString());
        }

        call.enqueue(new Callback<JsonObject>() {
            String code, message;
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject JsonObj = response.body();
                // An HTTP error brings no body: the save failed.
                if (JsonObj == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                Log.d("login", JsonObj.toString());

                // The server returns only a file name, and updateShared prefixes it with the
                // uploads URL. Without "profile_img", null is passed and the stored picture URL
                // stays as it is.
                String profileImg = null;
                if (JsonObj.has("profile_img")) {
                    profileImg = JsonObj.get("profile_img").getAsString();
                }
                updateShared(userEmail,userName,userLastname,profileImg);
                // Saved: the next save sends only the text unless a new picture is chosen.
                mCurrentPhotoPath = "";
                emailText.setEnabled(true);
                usernameText.setEnabled(true);
                userlastnameText.setEnabled(true);
                profileImageView.setEnabled(true);

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                // Stops the button's progress animation so it can be pressed again.
                btn.revertAnimation();
                toast("Error while uploading");
                emailText.setEnabled(true);
                usernameText.setEnabled(true);
                userlastnameText.setEnabled(true);
                profileImageView.setEnabled(true);
            }
        });

    }

    /**
     * Applies a saved edit to userBean, persists it under "USERDETAILS" and redraws. Saving before
     * redrawing means a reopened screen shows the same values.
     */
    private void updateShared(String email, String name, String lastname, String profileImg){
        userBean.setEmail(email);
        userBean.setName(name);
        userBean.setLastname(lastname);
        // For example, "a.jpg" becomes the uploads URL followed by a.jpg, while null or "" keeps
        // the old picture URL.
        if(profileImg!=null && !profileImg.isEmpty())
            userBean.setProfile_img("https://api.parcel-service.example/api/uploads/"+profileImg);
        XDropConstants.putSharedPreferenceForObject(this, "USERDETAILS", userBean);
        getDataFromShared();
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a full-screen, focusable popup offering the camera or the gallery. Its two rows are
     * wired to this activity's onClick.
     */
    private void createPopUp(){
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.image_pickup_popup, null);
        // Focusable true lets the popup take key events, so the back key dismisses it.
        mpopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        camera = popupView.findViewById(R.id.camera);
        gallery = popupView.findViewById(R.id.gallery);

        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);

    }

    /**
     * Resolves a content URI to a file path through the "_data" column. If the query throws or
     * returns no row, a file URI falls back to its own path component; any other URI has no file
     * path, and URISyntaxException is thrown.
     */
    public String getPath(Context context, Uri uri) throws URISyntaxException {
        String[] projection = {"_data"};
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // A null cursor throws a NullPointerException here. The catch absorbs it, and the
            // scheme check below decides the result.
            int column_index = cursor.getColumnIndexOrThrow("_data");
            if (cursor.moveToFirst()) {
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            // Eat it
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!"file".equals(uri.getScheme())) {
            throw new URISyntaxException(uri.toString(), "No file path for this image");
        }
        return uri.getPath();
    }

    public static void uploadImage(String picturePath){
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A gallery result sets mCurrentPhotoPath and shows a preview,
        // or reloads the old picture when no bitmap comes back; an image with no file path is
        // refused with a toast. Other request codes simply reload
        // the current picture.
        switch(requestCode) {
            case PICK_IMAGE_ID:
                // A null intent, as when the picker is closed without a choice, changes nothing.
                if(data!=null) {
                    try {
                        Uri uri = data.getData();
                        // The path is resolved before it is stored. A URI with no file path
                        // throws, which leaves mCurrentPhotoPath at its previous value.
                        String path = getPath(getApplicationContext(), uri);
                        mCurrentPhotoPath = path;
                        // When ImagePicker returns no bitmap, the current remote picture is
                        // reloaded instead.
                        Bitmap thumbnail = ImagePicker.getImageFromResult(this, resultCode, data);
                        if(thumbnail==null){
                            Picasso.get()
                                    .load(profileURL)
                                    .placeholder(R.drawable.profile_header)
                                    .into(profileImageView);
                        }else {
                            profileImageView.setImageBitmap(thumbnail);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        toast("Could not use this image");
                    }
                }
                break;
            // The camera wrote straight into the file made by createImageFile, so
            // mCurrentPhotoPath already points to it. A cancelled capture left that file empty:
            // the avatar stays and the next save sends no picture.
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode != RESULT_OK) {
                    mCurrentPhotoPath = "";
                    break;
                }
                galleryAddPic();
                setPic();
                break;
            // Both this case and default reload the stored picture URL into the avatar.
            case 0:
                Picasso.get().load(profileURL).into(profileImageView);
                break;
            default:
                Picasso.get().load(profileURL).into(profileImageView);
        }
    }

    /**
     * Creates a uniquely named JPEG in the app's own pictures directory. It also sets
     * mCurrentPhotoPath, which switches the next save to the upload path unless the capture is
     * cancelled.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format( new Date());
        // createTempFile adds digits between this prefix and ".jpg", so two captures in the same
        // second still get different names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for decoding and upload later
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // Any IOException is swallowed and photoFile stays null, so no capture starts.
                // mCurrentPhotoPath is set only after createTempFile returns, so it is unchanged
                // too.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Wraps the file in a content URI from the FileProvider, which the camera app can
                // be granted to write.
                photoURI = FileProvider.getUriForFile(this,
                        "com.xdrop.android.fileprovider",
                        photoFile);
                // With EXTRA_OUTPUT, the camera writes the full-size image into the file instead
                // of returning a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void galleryAddPic() {
        // Asks the media scanner to index the new photo so it shows up in the device's gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Decodes the captured file at a reduced size to fit the avatar. For example, a 4000x3000
     * photo and a 200x200 view give min(20, 15) = 15. The decoder rounds that down to a power of
     * two, 8, which yields 500x375, still at least the view's size in both directions.
     */
    private void setPic() {
        // Get the dimensions of the View
        int targetW = profileImageView.getWidth();
        int targetH = profileImageView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This first pass reads only the image's dimensions and allocates no pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        profileImageView.setImageBitmap(bitmap);
    }

    /**
     * Ends the activity. The View parameter gives it the click-handler signature.
     */
    public void close(View view) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // The same sum rule as in onClick: the three results follow permission_list's order,
            // and they total 0 only when all three were granted.
            if (grantResults.length > 0 && grantResults[0]+grantResults[1]+grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                createPopUp();
            } else {
                Toast.makeText(this, "Permissions denied.You Can not access Camera and Gallary Images", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Runs the same validation and save as the btn_id branch of onClick.
     */
    public void save(View view) {
        userEmail = emailText.getText().toString();
        userName = usernameText.getText().toString();
        userLastname = userlastnameText.getText().toString();
            if (!userName.equals("")) {
                if (!userLastname.equals("")) {
                    if (!userEmail.equals("")) {
                        updateData();
                    } else
                        emailText.setError("Enter Email");
                }
                else
                    userlastnameText.setError("Enter Last Name");
            }
            else
                usernameText.setError("Enter First Name");
    }
}
