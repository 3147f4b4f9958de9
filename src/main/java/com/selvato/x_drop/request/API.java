/*
 * Declares the Retrofit endpoints the app calls. Each method maps to a POST on a path relative to
 * the client's base URL and returns a Call that sends nothing until it is executed or enqueued.
 * Arguments marked @Query go into the URL query string, @Field into a form-encoded body and @Part
 * into a multipart body. Replies come back as raw Gson trees (JsonObject or JsonArray) or are
 * bound straight to model classes by the converter.
 */
package com.selvato.x_drop.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvato.x_drop.model.ClaimReward;
import com.selvato.x_drop.model.NotificationModel;
import com.selvato.x_drop.model.RewardData;
import com.selvato.x_drop.model.SubscriptionDataModel;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface API {
    //retrofit main code
    //registration page
    @FormUrlEncoded
    @POST("registration.php?")
    Call<JsonObject> register(@Query("name") String name,
                              @Query("surname") String surname,
                              @Query("email") String email,
                              @Field("pass") String pass,
                              @Query("mob") String mob,
                              @Query("refid") String referal);


    //login page
    @FormUrlEncoded
    @POST("login.php?")
    Call<JsonObject> login(@Query("email") String username,
                           @Field("pass") String password,
                           @Query("fcm_id") String fcm_id);

    /**
     * Sends the address text and sensor flag as query parameters; the reply is left as a raw JSON
     * object, so callers pick out the fields they need.
     */
    @POST("json?")
    Call<JsonObject> getLocationFromName(@Query("address") String address,
                                         @Query("sensor") String sensor);

    /**
     * Retrofit writes each double in its string form, so a latitude of 12.5 is sent as
     * dest_lat=12.5. Destination arguments come before source arguments in the parameter list.
     */
    @POST("get_cost.php?")
    Call<JsonObject> GetCostandCheckAddress(@Query("dest_lat") double dest_latitude,
                                            @Query("dest_lon") double dest_longitude,
                                            @Query("src_lat") double src_latitude,
                                            @Query("src_lon") double src_longitude);

    /**
     * The user fields stay in the query string and only the picture goes in the multipart body. An
     * unnamed MultipartBody.Part is sent exactly as built, so the caller must give it its own
     * form-data name.
     */
    @Multipart
    @POST("update_user.php")
    Call<JsonObject> update(@Query("runnerid") String id,
                            @Query("email") String email,
                            @Query("username") String username,
                            @Query("surname") String surname,
                            @Query("profile_picture") String profile_picture,
                            @Part MultipartBody.Part file);
    /**
     * Same endpoint and query names as update, but with no body part and no profile_picture
     * parameter, so no image is sent.
     */
    @POST("update_user.php")
    Call<JsonObject> updateWithoutImage(@Query("runnerid") String id,
                            @Query("email") String email,
                            @Query("username") String username,
                            @Query("surname") String surname);



    /**
     * The reply is read as a top-level JSON array rather than an object.
     */
    @POST("get_orders.php")
    Call<JsonArray> GetOrderData(@Query("id") int userId);

    /**
     * Despite its name, this posts a numeric code and a message to postorder.php and returns a
     * plain JSON object.
     */
    @POST("postorder.php?")
    Call<JsonObject> GetLoginDetails(@Query("code") int code,
                                     @Query("message") String message);

    /**
     * Creates a delivery order entirely through 26 query parameters. Many sender and recipient
     * arguments are Strings next to each other, so swapping two still compiles and must be caught
     * by following the declared order. A null String such as coupon_id drops that key from the
     * URL. The key names here are src_long and des_lat, not the src_lon and dest_lat used by
     * get_cost.php.
     */
    @POST("postorder_new.php?")
    Call<JsonObject> deliveryDetail(@Query("userid") int userid,
                                    @Query("parcel_weight") String parcelWeightText,
                                    @Query("address") String addressData,
                                    @Query("desc") String descriptionData,
                                    @Query("to_name") String recipientsNameText,
                                    @Query("to_mobile") String mobileNumberText,
                                    @Query("to_address") String dropAddressText,
                                    @Query("parcel_type") String parcelType,
                                    @Query("src_lat") double source_latitude,
                                    @Query("src_long") double source_longitude,
                                    @Query("des_lat") double destination_latitude, @Query("des_long") double destination_longitude,
                                    @Query("status") String status,
                                    @Query("payment_option") String payment_option,
                                    @Query("cost") double cost,
                                    @Query("payment_detail") String payment_details,
                                    @Query("from_name") String from_name,
                                    @Query("from_mobile") String from_mobile,
                                    @Query("from_building") String from_building,
                                    @Query("from_landmark") String from_landmark,
                                    @Query("from_street") String from_street,
                                    @Query("to_building") String to_building,
                                    @Query("to_landmark") String to_landmark,
                                    @Query("to_street") String to_street,
                                    @Query("coupon_id") String coupon_id,
                                    @Query("coupon_code") String coupon_code

    );


    /**
     * Coordinates are passed as Strings here, unlike the doubles of the cost call, so the caller
     * controls their formatting.
     */
    @POST("get_all_runner.php?")//get_all_runner
    Call<JsonArray> GetRunners(@Query("lat") String latitude,
                               @Query("lon") String longitude);

    @POST("get_runner_location.php?")//get_runner_location
    Call<JsonObject> getRunnerLocation(@Query("runnerid") String runnerid);

    @POST("cancel_order.php")
    Call<JsonObject> cancel(@Query("order_id") int order_id,
                            @Query("reason") String reason);

    @POST("dropper_available_pincode.php")
    Call<JsonObject> locationArea(@Query("location") String location,
                                  @Query("status") String status);


    @POST("getuser_rating.php")
    Call<JsonObject> getRating(@Query("userid") int userid);


    @POST("forget_password.php")
    Call<JsonObject> forgetPassword(@Query("username") String username);


    /**
     * A float rating of 4.5 is sent as ratings=4.5, and Retrofit URL-encodes the comment text into
     * the query.
     */
    @POST("insert_ratings.php")
    Call<JsonObject> SubmitData(@Query("user_id") int user_id,
                                @Query("order_id") int order_id,
                                @Query("ratings") float ratings,
                                @Query("comments") String comment);


    /**
     * Unlike most calls, the reply is bound directly to RewardData instead of a raw JSON tree.
     */
    @POST("user_reward.php")
    Call<RewardData> reward(@Query("referral_code") String referral_code);

    @POST("claim_reward.php?")
    Call<JsonObject> claim_reward(@Query("referral_code") String referral_code,
                                  @Query("user_id") int user_id,
                                  @Query("id") int id);


    /**
     * user_id is a String here, while the other calls take an int user id.
     */
    @POST("validate_coupon.php")
    Call<JsonObject> validatecoupon(@Query("user_id") String user_id,
                                    @Query("coupon_code") String coupon_code,
                                    @Query("parcel_type") String parcel_type);


    /**
     * Only the file part is sent; no user id or other field goes with the upload.
     */
    @Multipart
    @POST("upload_image.php")
    Call<JsonObject> uploadImage(@Part MultipartBody.Part file);


    /**
     * The notification list is bound directly to NotificationModel.
     */
    @POST("show_notifications.php?")
    Call<NotificationModel> show_notification(@Query("user_id") int user_id);


    @POST("delete_notifications.php?")
    Call<JsonObject> delete_notification(@Query("user_id") int user_id);


    @POST("insert_subscribed_data.php?")
    Call<JsonObject> insert_subscrrbed_data(@Query("user_id") int user_id,
                                            @Query("sub_id") String sub_id,
                                            @Query("payment_details") String payment_details);


    /**
     * The reply is bound directly to SubscriptionDataModel.
     */
    @POST("subscription_data.php?")
    Call<SubscriptionDataModel> subscription_data(@Query("user_id") int user_id);

    @POST("edit_order_details.php")
    Call<JsonObject> editorder(@Query("orderid") int id,
                               @Query("pickup_address") String pickupaddress,
                               @Query("recipients_name") String recipientsname,
                               @Query("mobile_no") String mobileno,
                               @Query("drop_address") String dropaddress,
                               @Query("runner_id") int runnerid);

    @POST("view_reward.php?")
    Call<ClaimReward> view_reward(@Query("user_id") int user_id);



    /**
     * The app key and new password go in the form body, while the username goes in the URL.
     */
    @FormUrlEncoded
    @POST("change_password.php")
    Call<JsonObject> reset(@Field("appkey") String key,
                           @Query("username") String username,
                           @Field("password") String pass);


    @POST("mobile_no_verification.php")
    Call<JsonObject> numberverification(@Query("mobile_no") String mobile_number);

}
