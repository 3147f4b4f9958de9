/*
 * Fetches the runners near the last stored location and replaces the locally cached AllRunners
 * objects in Realm with the server's list. vinay reads the coordinates from preferences and sends
 * them with Retrofit. When the reply arrives, it clears the table and writes each runner in its
 * own transaction. The static listener set through setRunnerResponse is notified once per request,
 * whether the request succeeds, returns no body, fails partway through parsing or fails outright.
 * For that reason setRunnerResponse has to be called before vinay.
 */
package com.selvato.x_drop.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvato.x_drop.model.AllRunners;
import com.selvato.x_drop.request.API;

import io.realm.Realm;
import io.realm.RealmResults;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class GetRunners {
    String runnersURL;
    Context context;
    AllRunners runners;
    SharedPreferences prefs;
    /**
     * Shared by every instance; whichever listener was set last receives each notification.
     */
    static RunnerResponse runnerListener;



    public void vinay(Context context){

        this.context = context;
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.parcelapp.example/api/").addConverterFactory(GsonConverterFactory.create()).build();
        prefs = context.getSharedPreferences("XDROPPREFS",Context.MODE_PRIVATE);
        // Coordinates are stored as floats and widened to double. A missing key gives 0, so the
        // request is then sent with "0.0".
        double latitude = prefs.getFloat("LAT",0);
        double longitude = prefs.getFloat("LONG",0);

        API api = retrofit.create(API.class);
        Call<JsonArray> call = api.GetRunners(String.valueOf(latitude),String.valueOf(longitude));
        Log.d("GetRunners URL - ", call.request().url().toString() );

        call.enqueue(new Callback<JsonArray>() {

            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {


                JsonArray jsonArray = response.body();
                Log.d("Get Runners",String.valueOf(jsonArray));

                if(jsonArray != null){

                    //clear realm here
                    Realm realm = Realm.getDefaultInstance();
                    // The table is emptied before inserting, so it ends up holding only the
                    // runners in this reply.
                    RealmResults result = realm.where(AllRunners.class).findAll();
                    realm.beginTransaction();
                    result.deleteAllFromRealm();
                    realm.commitTransaction();

                    try{

                        // Each runner is committed in its own transaction. If a later element
                        // lacks a member, obj.get returns null and the getter throws, but the
                        // runners already written stay stored.
                        for(int i=0;i<jsonArray.size();i++){
                            AllRunners runners = new AllRunners();
                            JsonObject obj = jsonArray.get(i).getAsJsonObject();
                            runners.setId(obj.get("id").getAsInt());
                            runners.setName(obj.get("name").getAsString());
                            runners.setEmail(obj.get("email").getAsString());
                            runners.setMobile(obj.get("mobile").getAsString());
                            runners.setLatitude(obj.get("latitude").getAsDouble());
                            runners.setLongitude(obj.get("longitude").getAsDouble());
                            runners.setPhoto(obj.get("photo").getAsString());

                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(runners);
                            realm.commitTransaction();
                        }


                        runnerListener.onRunnerResponse();

                    }catch (RuntimeException e){
                        e.printStackTrace();
                        runnerListener.onRunnerResponse();//notify listener with the runners stored so far
                    }
                    // Closes the Realm instance opened above; it runs after either the loop or the
                    // catch.
                    realm.close();


                }else{
                    runnerListener.onRunnerResponse();//notify listener without new data
                }

            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                runnerListener.onRunnerResponse();//notify listener without new data
                t.printStackTrace();
            }
        });

    }


    /**
     * Carries no data; the result is whatever AllRunners objects are in Realm at the time of the
     * call.
     */
    public interface RunnerResponse{
        void onRunnerResponse();
    }

    public static void  setRunnerResponse(RunnerResponse rResponse){
        runnerListener = rResponse;
    }
}
