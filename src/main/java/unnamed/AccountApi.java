/*
 * Wraps the server's account endpoints. Each public method builds a Volley POST to baseUrl plus a
 * method query, fills the form body in getParams and answers later through ResultCallback. Every
 * call creates its own request queue from the stored Context and returns at once. All handlers
 * except getUserAds parse the whole body into Login and call onSuccess without looking at its
 * content. getUserAds checks a status field and maps the data array to a list of Ads. A
 * VolleyError always becomes onFailure(500).
 */
package unnamed;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.obbetor.app.datamodel.Ads;
import com.obbetor.app.modules.panel.model.Login;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi<T> {
    /**
     * Set once in the constructor from AppUtils.BASE_URL. Each endpoint URL is this value followed
     * by a query such as ?method=forgot-password.
     */
    private String baseUrl;
    private Context context;
    /**
     * Used only by getUserAds. The Login handlers each build a fresh Gson from GsonBuilder
     * instead.
     */
    private Gson jsonMapper = new Gson();

    /**
     * The context is held for the object's lifetime and is what every call passes to
     * Volley.newRequestQueue.
     */
    public AccountApi(Context context) {
        this.context = context;
        this.baseUrl = AppUtils.BASE_URL;
    }

    /**
     * Sends the user's input under the key param. This method, registerUser, resendActivation,
     * changePassword and deleteAds call setShouldCache(false) and use DefaultRetryPolicy(0, 0,
     * 1.0F). The others use DefaultRetryPolicy(16000, 3, 1.0F).
     */
    public void requestPasswordReset(final String param, final ResultCallback<Login> callback) {
        String url = (baseUrl + "?method=forgot-password");

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Every response reaching this handler is parsed into Login and passed to
                // onSuccess, so whether the server accepted the request must be read from that
                // Login. onFailure only ever gets 500, from the handler that takes a VolleyError.
                Login result = new GsonBuilder().create().fromJson(response, Login.class);
                callback.onSuccess(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("param", param);
                return params;
            }
        };
        strReq.setShouldCache(false);
        // With zero retries the request goes out once, and a timeout or connection error goes
        // straight to the error handler.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(strReq);
    }

    /**
     * Sends the phone under the same key, param, that requestPasswordReset uses, together with the
     * code. The parsed Login is passed on unchecked.
     */
    public void verifyPasswordReset(final String phone, final String code, final ResultCallback<Login> callback) {
        String url = (baseUrl + "?method=forgot-password-verify");

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Login result = new GsonBuilder().create().fromJson(response, Login.class);
                        callback.onSuccess(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("param", phone);
                params.put("code", code);
                return params;
            }
        };
        // Volley adds timeout times multiplier to the timeout on each retry. The four attempts
        // therefore wait 16000, 32000, 64000 and 128000 ms before the error handler runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(16000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(strReq);
    }

    /**
     * Posts only the phone number under param. The client treats every reply the same way and
     * passes the parsed Login straight through.
     */
    public void registerOrLogin(final String phone, final ResultCallback<Login> callback) {
        String url = (baseUrl + "?method=register-or-login");

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Gson returns null for an empty body, so onSuccess may receive null here
                        // and in the other Login handlers.
                        Login result = new GsonBuilder().create().fromJson(response, Login.class);
                        callback.onSuccess(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("param", phone);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(16000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(strReq);
    }

    /**
     * Posts phone and password and sends them once. A timeout therefore reaches the caller as
     * onFailure(500) rather than being repeated.
     */
    public void registerUser(final String phone, final String password, final ResultCallback<Login> callback) {
        String url = (baseUrl + "?method=register-user");

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Login result = new GsonBuilder().create().fromJson(response, Login.class);
                        callback.onSuccess(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("param", phone);
                params.put("password", password);
                return params;
            }
        };
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(strReq);
    }

    /**
     * The credentials travel in the form body under username and password, not in the URL. A
     * transport error reaches the caller only as the code 500, without the VolleyError.
     */
    public void login(final String username, final String pass, final ResultCallback<Login> callback) {
        String url = (baseUrl + "?method=login");

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Login result = new GsonBuilder().create().fromJson(response, Login.class);
                        callback.onSuccess(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", pass);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(16000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(strReq);
    }

    /**
     * Posts only username and passes the response through as Login with no status check.
     */
    public void resendActivation(final String username, final ResultCallback<Login> callback) {
        String url = (baseUrl + "?method=resend-activation");

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Login result = new GsonBuilder().create().fromJson(response, Login.class);
                        callback.onSuccess(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                return params;
            }
        };
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(strReq);
    }

    /**
     * Mind the argument order: newPass comes first and is sent as newPassword, oldPass as
     * oldPassword, and userToken under token.
     */
    public void changePassword(final String newPass, final String oldPass, final String userToken, final ResultCallback<Login> callback) {
        String url = (baseUrl + "?method=change-password");

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Login result = new GsonBuilder().create().fromJson(response, Login.class);
                        callback.onSuccess(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", userToken);
                params.put("oldPassword", oldPass);
                params.put("newPassword", newPass);
                return params;
            }
        };
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(strReq);
    }

    /**
     * Unlike changePassword it sends no old password, only token and newPassword, to
     * change-password-2, and it uses the retrying policy.
     */
    public void changePasswordWithToken(final String newPass, final String token, final ResultCallback<Login> callback) {
        String url = (baseUrl + "?method=change-password-2");

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Login result = new GsonBuilder().create().fromJson(response, Login.class);
                        callback.onSuccess(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("newPassword", newPass);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(16000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(strReq);
    }

    /**
     * The parameter names differ from the keys sent. userName becomes name, mainWebsite website,
     * mainArea address, regionsId region_id and citiesId city_id, all posted with the token.
     */
    public void updateProfile(final String userName, final String phone, String mainWebsite, String mainArea, String regionsId, String citiesId, final String userToken, final ResultCallback<Login> callback) {
        String url = (baseUrl + "?method=profile-update");

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Login result = new GsonBuilder().create().fromJson(response, Login.class);
                        callback.onSuccess(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", userToken);
                params.put("name", userName);
                params.put("phone", phone);
                params.put("website", mainWebsite);
                params.put("region_id", regionsId);
                params.put("city_id", citiesId);
                params.put("address", mainArea);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(16000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(strReq);
    }

    public void getUserAds(final String userToken, final ResultCallback<List<Ads>> callback) {
        String url = (baseUrl + "?method=get-user-ads");
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.toString());
                            // getString turns a numeric status into text, so both 200 and "200"
                            // match. Any other value gives onFailure(403). A missing status or
                            // data key throws JSONException and ends in onFailure(500).
                            if (jsonObject.getString("status").equals("200")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // The TypeToken keeps the generic element type, so Gson builds Ads
                                // objects. The org.json array is turned back into a string first
                                // because Gson reads JSON text.
                                Type listType = new TypeToken<List<Ads>>() {
                                }.getType();
                                List<Ads> userAdsList = jsonMapper.fromJson(jsonArray.toString(), listType);
                                callback.onSuccess(userAdsList);
                            } else {
                                callback.onFailure(403);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(500);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", userToken);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(16000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(strReq);
    }

    /**
     * Posts the token and the ad id under id. The request is sent once with no retry, and the
     * parsed Login is returned unchecked.
     */
    public void deleteAds(final String userToken, final String adsId, final ResultCallback<Login> callback) {
        String url = (baseUrl + "?method=delete-ads");

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Login result = new GsonBuilder().create().fromJson(response, Login.class);
                        callback.onSuccess(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(500);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", userToken);
                params.put("id", adsId);
                return params;
            }
        };
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(strReq);
    }

    /**
     * Volley's default queue calls both methods on the main thread. errorCode is 500 for transport
     * errors and for JSON errors in getUserAds, and 403 only when getUserAds sees a status other
     * than 200.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(int errorCode);
    }
}
