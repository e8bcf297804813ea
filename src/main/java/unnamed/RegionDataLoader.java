/*
 * Fetches reference data with Volley GET requests to baseUrl: categories, regions, custom field
 * definitions and settings. Each kind reports through its own callback interface. Each list loader
 * checks that status is 200, turns every element of the data array into a model object, appends it
 * to a list held in a field and passes that list to onLoaded. Settings are instead written pair by
 * pair into PrefStore before onSettingsLoaded. The loaders share no state with one another, so
 * their order does not matter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.obbetor.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionDataLoader {
    private Context context;
    private String baseUrl;
    PrefStore settingsStore;
    RelativeLayout splashLayout;
    /**
     * These lists are created once and never cleared. Calling a loader again on the same instance
     * appends a second copy of each item to the list it hands back.
     */
    List<Category> categories = new ArrayList<>();
    List<Place> regions = new ArrayList<>();
    List<CustomFieldDefinition> customFields = new ArrayList<>();

    public RegionDataLoader(Context c) {
        this.context = c;
        settingsStore = new PrefStore(c);
        // Throws ClassCastException if c is not an Activity. splashLayout is null if the current
        // layout has no rl_activity_splash view.
        splashLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.rl_activity_splash);
        baseUrl = AppUtils.BASE_URL;
    }

    public void loadCategories(final CategoryCallback callback) {
        String url = (baseUrl + "?method=category");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A numeric status converts to text, so 200 passes as well as "200".
                            // Any other value calls onFailure(403) with a fixed message and adds
                            // nothing to the list.
                            if (response.getString("status").equals("200")) {
                                JSONArray jsonArray = response.getJSONArray("data");

                                // Each element needs all nine keys. getInt also accepts numeric
                                // strings. On the first missing key the catch reports 403, and the
                                // items read before it stay in categories.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Category item = new Category();
                                    item.setId(jsonObject.getInt("id"));
                                    item.setName(jsonObject.getString("name"));
                                    item.setImage(jsonObject.getString("img"));
                                    item.setCount(jsonObject.getInt("count"));
                                    item.setParent(jsonObject.getInt("parent"));
                                    item.setSlug(jsonObject.getString("slug"));
                                    item.setDescription(jsonObject.getString("description"));
                                    item.setLast(jsonObject.getInt("last"));
                                    item.setLink(jsonObject.getString("link"));
                                    categories.add(item);
                                }
                                callback.onLoaded(categories);
                            } else {
                                callback.onFailure(403, "عدم دسترسی به اطلاعات دسته بندی ها");
                            }
                        } catch (JSONException e) {
                            callback.onFailure(403, "عدم دریافت دسته بندی ها");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500, "خطای سرور برای دریافت دسته بندی ها");
            }
        });
        // With multiplier 3 the timeout quadruples on each retry: 18000, 72000, 288000 and 1152000
        // ms over the four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(18000, 3, 3.0F));
        Volley.newRequestQueue(context).add(request);
    }

    public void loadRegions(final RegionCallback callback) {
        String url = (baseUrl + "?method=region");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equals("200")) {
                                JSONArray jsonArray = response.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // A Place carries only id, name, count, parent, slug and link,
                                    // with no image or description.
                                    Place item = new Place();
                                    item.setId(jsonObject.getInt("id"));
                                    item.setName(jsonObject.getString("name"));
                                    item.setCount(jsonObject.getInt("count"));
                                    item.setParent(jsonObject.getInt("parent"));
                                    item.setSlug(jsonObject.getString("slug"));
                                    item.setLink(jsonObject.getString("link"));
                                    regions.add(item);
                                }
                                callback.onLoaded(regions);
                            } else {
                                callback.onFailure(403, "عدم دسترسی به اطلاعات استان و شهرها");
                            }
                        } catch (JSONException e) {
                            callback.onFailure(403, "عدم دریافت استان و شهرها");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(403, "خطای سرور برای دریافت استان ها");
            }
        });
        // Starts at 10000 ms and, with multiplier 3, waits 40000, 160000 and 640000 ms on the
        // three retries. loadCustomFields and loadSettings use the same schedule.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 3.0F));
        Volley.newRequestQueue(context).add(request);
    }

    public void loadCustomFields(final CustomFieldCallback callback) {
        String url = (baseUrl + "?method=custom_fields");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equals("200")) {
                                JSONArray jsonArray = response.getJSONArray("data");

                                // Every value, id and sort included, is read with getString, so
                                // CustomFieldDefinition holds them all as strings.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    CustomFieldDefinition item = new CustomFieldDefinition();
                                    item.setFieldId(jsonObject.getString("id"));
                                    item.setName(jsonObject.getString("name"));
                                    item.setType(jsonObject.getString("type"));
                                    item.setOptions(jsonObject.getString("options"));
                                    item.setRequired(jsonObject.getString("required"));
                                    item.setSearchable(jsonObject.getString("searchable"));
                                    item.setCategoryId(jsonObject.getString("category_id"));
                                    item.setSort(jsonObject.getString("sort"));
                                    customFields.add(item);
                                }
                                callback.onLoaded(customFields);
                            } else {
                                callback.onFailure(403, "عدم دسترسی به اطلاعات فیلدها");
                            }
                        } catch (JSONException e) {
                            callback.onFailure(403, "عدم دریافت فیلدها");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(403, "خطای سرور برای دریافت فیلدها");
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 3.0F));
        Volley.newRequestQueue(context).add(request);
    }

    public void loadSettings(final SettingsCallback callback) {
        String url = (baseUrl + "?method=setting");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Here data is an object whose setting member holds the array, unlike
                            // the other loaders, where data is the array itself.
                            if (response.getString("status").equals("200")) {
                                JSONObject jsonObject = response.getJSONObject("data");
                                JSONArray jsonArray = jsonObject.getJSONArray("setting");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Pairs are stored as they are read. If a later element lacks
                                    // key or value, the earlier pairs remain in PrefStore and
                                    // onFailure is still called.
                                    settingsStore.putString(object.getString("key"), object.getString("value"));
                                }
                                callback.onSettingsLoaded();
                            } else {
                                callback.onFailure(403, "عدم دسترسی به تنظیمات");
                            }
                        } catch (JSONException e) {
                            callback.onFailure(403, "عدم دریافت اطلاعات");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500, "خطای سرور");
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 3.0F));
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * errorCode is 500 from the network error handler and 403 from a bad status or a JSON error.
     * message is a fixed text for each case.
     */
    public interface CategoryCallback {
        void onLoaded(List<Category> data);

        void onFailure(int errorCode, String message);
    }

    public interface RegionCallback {
        void onLoaded(List<Place> data);

        void onFailure(int errorCode, String message);
    }

    public interface CustomFieldCallback {
        void onLoaded(List<CustomFieldDefinition> data);

        void onFailure(int errorCode, String message);
    }

    /**
     * onSettingsLoaded carries no data. The loaded values exist only in PrefStore.
     */
    public interface SettingsCallback {
        void onSettingsLoaded();

        void onFailure(int errorCode, String message);
    }
}
