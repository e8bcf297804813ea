/*
 * Wraps the app's ad backend: each public method builds one request to baseUrl, chosen by a
 * "method" query parameter, and queues it with Volley. Listing calls send a GET and map the "data"
 * array into Ads with Gson. Search sends a JSON POST, and upload and payment options send form
 * POSTs. Pay, add and edit send a JSON POST carrying the session token. Every answer reaches the
 * caller only through ResultCallback, on the thread Volley delivers responses to, so nothing
 * returns directly. The caller must supply a Context that can open preferences, the database and a
 * request queue.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.obbetor.app.datamodel.Ads;
import com.obbetor.app.modules.panel.model.Login;
import com.obbetor.app.modules.panel.model.PlanAds;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method here reports through its callback in the same way. onSuccess gets the
 * parsed payload. onError(403) means the server answered with a "status" other than "200".
 * onError(500) means the request itself failed or its answer could not be read. These two codes
 * are set here and are not taken from the HTTP response.
 */
public class AdsService<T> {
    /**
     * Session map from AppUtils.getSession, reloaded at the start of payAds, addAds and editAds;
     * only its "token" entry is read.
     */
    private  HashMap<String, String> session;
    /**
     * One Gson instance shared by the listing listeners; payAds, addAds and editAds build their
     * own through GsonBuilder instead.
     */
    private Gson gson=new Gson();
    /**
     * Copied from AppUtils.BASE_URL once in the constructor, so a later change to that value does
     * not reach an existing instance.
     */
    private String baseUrl;
    private Context context;
    public AdsService(Context context) {
        this.context=context;
        baseUrl= AppUtils.BASE_URL;
    }

    /**
     * onSuccess and onError are alternatives: each listener below calls exactly one of them, once
     * per request.
     */
    public interface ResultCallback<T>{
        public void onSuccess(T result);
        public void onError(int code);
    }

    /**
     * Reads region and city from the "pref" store. A key that was never stored becomes an empty
     * parameter. For example, page 2 with type "x" and no stored region gives
     * "?page=2&cat_id=0&method=all-ads&type=x&region_id=&city_id=".
     */
    public void loadAdsPage(int page,String type,final ResultCallback<List<Ads>> callback){
        // Region and city are read again on every call, so a change saved between two page loads
        // applies to the next request.
        PrefStore prefStore=new PrefStore(context);
        String region_id=prefStore.getString("REGION_ID","");
        String city_id=prefStore.getString("CITY_ID","");
        String url=baseUrl+"?page="+page+"&cat_id=0&method=all-ads&type="+type+"&region_id="+region_id+"&city_id="+city_id;
        // A null body with GET sends no payload; Volley runs both listeners on its delivery thread
        // after parsing the body as a JSONObject.
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws when "status" is absent, which lands in the catch
                            // as 500; a numeric 200 also matches because org.json returns
                            // non-string values as text.
                            if(response.getString("status").equals("200")){
                                JSONArray data=response.getJSONArray("data");
                                Log.i("getAdsList",data.toString());
                                // The TypeToken keeps the generic List<Ads> type at runtime, which
                                // Gson needs to build Ads elements rather than generic maps.
                                Type typeObjectType = new TypeToken<List<Ads>>() {}.getType();
                                // An empty "data" array gives an empty list, so onSuccess can
                                // receive a list with no items.
                                List<Ads> list=gson.fromJson(data.toString(),typeObjectType);
                                callback.onSuccess(list);
                            }else{
                                callback.onError(403);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(500);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley calls this only after the retry policy below has used up its
                        // attempts, or at once for errors it does not retry.
                        callback.onError(500);
                    }
                });

        // The first attempt gets 16000 ms; with the default multiplier of 1, each retry doubles
        // the timeout: 16 s, 32 s, 64 s and 128 s across up to four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new request queue is created for this single request rather than reusing one held by
        // the class.
        Volley.newRequestQueue(context).add(request);
    }
    /**
     * Builds the same URL as loadAdsPage, but with the caller's cat_id in place of 0; for example,
     * page 1, type "x" and cat_id "7" give
     * "?page=1&cat_id=7&method=all-ads&type=x&region_id=...&city_id=..." with the stored region
     * and city.
     */
    public void loadAdsByCategory(int page,String type,String cat_id,final ResultCallback<List<Ads>> callback){
        PrefStore prefStore=new PrefStore(context);
        String region_id=prefStore.getString("REGION_ID","");
        String city_id=prefStore.getString("CITY_ID","");
        String url=baseUrl+"?page="+page+"&cat_id="+cat_id+"&method=all-ads&type="+type+"&region_id="+region_id+"&city_id="+city_id;
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("status").equals("200")){
                                JSONArray data=response.getJSONArray("data");
                                Type typeObjectType = new TypeToken<List<Ads>>() {}.getType();
                                List<Ads> list=gson.fromJson(data.toString(),typeObjectType);
                                callback.onSuccess(list);
                            }else{
                                callback.onError(403);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(500);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(500);
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Volley.newRequestQueue(context).add(request);
    }

    /**
     * Unlike the other listing calls, the filters travel as a JSON body on a POST, and region and
     * city come from the caller, not from PrefStore.
     */
    public void searchAds(int page,String category,String region_id,String city_id,
                          String priceMax,String priceMin,String key,String image_status,
                          final ResultCallback<List<Ads>> callback){

        String url=baseUrl+"?method=search";
        JSONObject postData=new JSONObject();
        try {
            postData.put("cat_id",category);
            postData.put("region_id",region_id);
            postData.put("city_id", city_id);
            postData.put("priceMax",priceMax);
            postData.put("priceMin",priceMin);
            postData.put("pattern",key);
            postData.put("image_status",image_status);
            // page is put as a JSON number while every other filter is sent as the string it was
            // given.
            postData.put("page",page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passing postData makes Volley send it as the request body with a JSON content type.
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("status").equals("200")){
                                JSONArray data=response.getJSONArray("data");
                                Type typeObjectType = new TypeToken<List<Ads>>() {}.getType();
                                List<Ads> list=gson.fromJson(data.toString(),typeObjectType);
                                callback.onSuccess(list);

                            }else{
                               callback.onError(403);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(500);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(500);
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        Volley.newRequestQueue(context).add(request);

    }

    /**
     * Sends the ids of the ads stored as favorites in the local database and returns fresh copies
     * of those ads from the server.
     */
    public void loadFavoriteAds(final ResultCallback<List<Ads>> callback){
        List<Ads> ads = new ArrayList<>();
        AppDatabaseHelper db = new AppDatabaseHelper(context);
        StringBuilder favoriteIds=new StringBuilder();
        List<Ads> favoriteAdsList=db.getFavorites();
        if(!favoriteAdsList.isEmpty()){
            // Each id is followed by a comma, so ids 5 and 9 produce "5,9,".
            for(int i=0;i<favoriteAdsList.size();i++){
                favoriteIds.append(favoriteAdsList.get(i).getId().toString()).append(",");
            }
        }
        // With no favorites the builder is empty and the request is sent as
        // "?method=get-ads-by-id&id=".
        String url=baseUrl+"?method=get-ads-by-id&id="+favoriteIds;
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("status").equals("200")){
                                JSONArray data=response.getJSONArray("data");
                                Type typeObjectType = new TypeToken<List<Ads>>() {}.getType();
                                List<Ads> list=gson.fromJson(data.toString(),typeObjectType);
                                callback.onSuccess(list);
                            }else{
                                callback.onError(403);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(500);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(500);
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Volley.newRequestQueue(context).add(request);
    }

    public void loadRelatedAds(long id,String category,final ResultCallback<List<Ads>> callback){
        String url="";
        // category must not be null, because equals is called on it; for example, id 42 with
        // "premium" gives "?method=related-premium-ads&id=42", and any other value gives the
        // related-ads method.
        if(category.equals("premium")){
            url= baseUrl+"?method=related-premium-ads&id="+id;
        }else{
            url= baseUrl+"?method=related-ads&id="+id;
        }
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("status").equals("200")){
                                JSONArray data=response.getJSONArray("data");
                                Type typeObjectType = new TypeToken<List<Ads>>() {}.getType();
                                List<Ads> list=gson.fromJson(data.toString(),typeObjectType);
                                callback.onSuccess(list);
                            }else{
                                callback.onError(403);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(500);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(500);
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Volley.newRequestQueue(context).add(request);
    }

    /**
     * Fetches one content page by type and returns only its "content" text instead of a list.
     */
    public void loadPage(String type,final ResultCallback<String> callback){

        String url= baseUrl+"?method=get-page&type="+type;
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("status").equals("200")){
                                // Here "data" is an object rather than an array, and a missing
                                // "content" key throws, which reports 500.
                                JSONObject data=response.getJSONObject("data");
                                String content=data.getString("content");
                                callback.onSuccess(content);
                            }else{
                                callback.onError(403);
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            callback.onError(500);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(500);
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Volley.newRequestQueue(context).add(request);

    }

    /**
     * Lists the ads belonging to userId, which is appended to the URL as the id parameter.
     */
    public void loadUserAds(String userId,final ResultCallback<List<Ads>> callback){

        String url= baseUrl+"?method=get-ads&id="+userId;
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("status").equals("200")){
                                JSONArray data=response.getJSONArray("data");
                                Type typeObjectType = new TypeToken<List<Ads>>() {}.getType();
                                List<Ads> list=gson.fromJson(data.toString(),typeObjectType);
                                callback.onSuccess(list);

                            }else{
                                callback.onError(403);
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            callback.onError(500);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(500);
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Volley.newRequestQueue(context).add(request);

    }

    /**
     * Posts one bitmap as a form field and returns a two-item list: index 0 is the server's
     * image_name and index 1 is ads_id. ads_id is not sent to the server; it is only passed
     * through into that list.
     */
    public void uploadImage(final Bitmap bitmap,final String ads_id, final ResultCallback<ArrayList> callback){

        String url= baseUrl+"?method=upload-img";
        StringRequest request=new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // StringRequest hands over raw text, so it is parsed here; a body that is not
                    // JSON throws and reports 500.
                    JSONObject mainObject=new JSONObject(response);
                    if(mainObject.getString("status").equals("200")){
                        JSONObject object=mainObject.getJSONObject("data");
                        // The list is built in a fixed order, and callers read the name at 0 and
                        // the ad id at 1.
                        ArrayList<String> data=new ArrayList<>();
                        data.add(object.getString("image_name"));
                        data.add(ads_id);
                        callback.onSuccess(data);

                    }else{
                        callback.onError(403);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(500);
                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(500);
                    }
                }){
            // form parameters of the POST request
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> data = new HashMap<>();
                // Volley calls getParams when it builds the body on its network thread, so the
                // bitmap is encoded at send time, and again on each retry.
                data.put("image", AppUtils.encodeBitmap(bitmap));
                return data;
            }

        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(request);

    }

    /**
     * Posts the ad id as a form field and maps the "data" array into payment plans.
     */
    public void loadPaymentOptions(final String id,final ResultCallback<List<PlanAds>> callback){

        String url= baseUrl+"?method=ads-payment-option";
        StringRequest request=new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObject=new JSONObject(response);
                    if(mainObject.getString("status").equals("200")){
                        JSONArray array=mainObject.getJSONArray("data");
                        Type typeObjectType = new TypeToken<List<PlanAds>>() {}.getType();
                        List<PlanAds> list=gson.fromJson(array.toString(),typeObjectType);
                        Log.i("getAdsPlanOption1",array.toString());
                        // get(0) on an empty list would throw, so the first plan's type is logged
                        // only when at least one plan came back.
                        if(!list.isEmpty())
                            Log.i("getAdsPlanOption",list.get(0).getType());
                        callback.onSuccess(list);
                    }else{
                        callback.onError(403);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(500);
                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(500);
                    }
                }){
            // form parameters of the POST request
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> data = new HashMap<>();
                // The id is sent form-encoded in the body, not in the query string.
                data.put("id", id);
                return data;
            }

        };


        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Volley.newRequestQueue(context).add(request);

    }

    /**
     * Sends the chosen paid options for one ad, together with the session token.
     */
    public void payAds(String id,String premium,String top,String highlight,
                       String renew,String pay_per_post,final ResultCallback<Login> callback) {
        // The session must already exist: get is called on the returned map, so a null session
        // would throw here.
        session= AppUtils.getSession(context);
        String url=baseUrl+"?method=payment-ads";
        JSONObject postData=new JSONObject();
        try {
            postData.put("adsId",id);
            postData.put("premium",premium);
            postData.put("top",top);
            postData.put("renew", renew);
            postData.put("highlight",highlight);
            postData.put("payPerPost",pay_per_post);
            // String.valueOf turns a missing token into the text "null", so the key is still sent.
            postData.put("token",String.valueOf(session.get("token")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // No status check is made here: any answer Volley parses as JSON reaches
                        // onSuccess as a Login, and onError comes only from Volley failures.
                        Login data=new GsonBuilder().create().fromJson(response.toString(),Login.class);
                        callback.onSuccess(data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(500);
                    }
                });

        // Not retried: a second POST would pay or add again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Volley.newRequestQueue(context).add(request);

    }

    /**
     * Sends a new ad built from item's fields, together with the image codes and the session
     * token.
     */
    public void addAds(Ads item,List<ImageItem> images_code,
                       final ResultCallback<Login> callback) {
        session= AppUtils.getSession(context);
        String url=baseUrl+"?method=add-ads";
        JSONArray ads_images=new JSONArray();
        JSONObject postData=new JSONObject();
        try {
            postData.put("title",item.getTitle());
            postData.put("content",item.getDescription());
            postData.put("phone",item.getTelephone());
            postData.put("price",item.getPrice());
            postData.put("address", item.getAddress());
            postData.put("cityId",item.getCityId());
            postData.put("regionId",item.getRegionId());
            postData.put("category",item.getCategoryId());
            postData.put("token",String.valueOf(session.get("token")));
            // Codes are added in list order, so the server receives images in the order the caller
            // listed them; images_code must not be null.
            if(images_code.size()>0){
                for(int i=0;i<images_code.size();i++){
                    ads_images.put(images_code.get(i).getCode());
                }
            }
            // The "images" key is always present, as an empty array when no images were given.
            postData.put("images",ads_images);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Login data=new GsonBuilder().create().fromJson(response.toString(),Login.class);
                        callback.onSuccess(data);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(500);
                    }
                });

        // Not retried: a second POST would pay or add again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Volley.newRequestQueue(context).add(request);

    }

    /**
     * Sends the same fields as addAds plus "id", and the response is handled the same way.
     */
    public void editAds(Ads item,List<ImageItem> images_code,String adsId,
                        final ResultCallback<Login> callback) {
        session= AppUtils.getSession(context);
        String url=baseUrl+"?method=edit-ads";
        JSONArray ads_images=new JSONArray();
        JSONObject postData=new JSONObject();
        try {
            // The ad id in the body is taken from item.
            postData.put("id",item.getId());
            postData.put("title",item.getTitle());
            postData.put("content",item.getDescription());
            postData.put("phone",item.getTelephone());
            postData.put("price",item.getPrice());
            postData.put("address",item.getAddress());
            postData.put("cityId",item.getCityId());
            postData.put("regionId",item.getRegionId());
            postData.put("category",item.getCategoryId());
            postData.put("token",String.valueOf(session.get("token")));
            if(images_code.size()>0){
                for(int i=0;i<images_code.size();i++){
                    ads_images.put(images_code.get(i).getCode());
                }
            }
            postData.put("images",ads_images);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Login data=new GsonBuilder().create().fromJson(response.toString(),Login.class);
                        callback.onSuccess(data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(500);
                    }
                });

        // Unlike payAds and addAds, this POST uses the retrying policy of the read requests.
        request.setRetryPolicy(new DefaultRetryPolicy(
                16000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Volley.newRequestQueue(context).add(request);

    }


}
