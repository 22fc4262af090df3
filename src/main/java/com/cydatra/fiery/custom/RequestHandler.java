/*
 * Sends HTTP requests described by CustomRequest through a Volley queue owned by each
 * RequestHandler and routes their responses. request checks connectivity, adds device and app
 * fields when Setting.fixRequests is on, shows the loading indicator and optional overlay, and
 * then queues a StringRequest. The success listener hides those again, syncs the global User from
 * any "user" field, and passes the parsed JSON to the caller's callback or to handle. download
 * separately fetches raw bytes and writes them to a private app file.
 */
package com.cydatra.fiery.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.NoConnectionActivity;
import com.cydatra.fiery.app.App;
import com.cydatra.fiery.app.Device;
import com.cydatra.fiery.app.Setting;
import com.cydatra.fiery.user.User;
import com.cydatra.fiery.utility.AppUtil;
import com.cydatra.fiery.utility.Logger;

import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandler {
    public RequestQueue requestQueue;
    public Activity activity;
    public String packageName;
    public RelativeLayout overlay;

    public RequestHandler(Activity mActivity) {
        this.activity = mActivity;
        // With a null activity the package name falls back to a fixed string.
        this.packageName = this.activity != null ? this.activity.getPackageName() : "com.cydatra.fiery";
        try {
            // Without an activity the queue is built on the current screen.
            requestQueue = Volley.newRequestQueue(this.activity != null ? this.activity : BaseActivity.getInstance());
        } catch (Exception e) {
            // A failure to create the queue is only printed, leaving requestQueue null.
            System.out.println("RequestHandler e.getMessage() = " + e.getMessage());
        }
        System.out.println("activity = " + this.activity);
    }

    /**
     * Requires a non-null activity, since getPackageName is called on it directly; the overlay is
     * shown while each request is in flight.
     */
    public RequestHandler(Activity mActivity, RelativeLayout overlay) {
        this.activity = mActivity;
        this.overlay = overlay;
        this.packageName = this.activity.getPackageName();
        try {
            requestQueue = Volley.newRequestQueue(this.activity);
        } catch (Exception e) {
            System.out.println("RequestHandler e.getMessage() = " + e.getMessage());
        }
        System.out.println("activity = " + this.activity);
    }

    public void setOverlay(RelativeLayout overlay) {
        this.overlay = overlay;
    }

    public void request(final CustomRequest request) {
        this.request(request, null);
    }

    public void request(final CustomRequest request, final CustomRequestCallback<JSONObject> callbackHandler) {
        // When offline nothing is sent and no callback runs; noConnectionType only decides what
        // the user sees, and NONE shows nothing.
        if (!AppUtil.isConnected()) {
            if (request.noConnectionType == CustomRequest.NoConnectionType.ACTIVITY) {
                Intent intentNoConnection = new Intent(activity, NoConnectionActivity.class);
                activity.startActivity(intentNoConnection);
            } else if (request.noConnectionType == CustomRequest.NoConnectionType.VIEW) {
                AppUtil.flash_message_no_internet();
            } else if (request.noConnectionType == CustomRequest.NoConnectionType.NONE) {

            }
            return;
        }

        // When the request has parameters that same object is used, so the fields added below also
        // appear in request.parameters.
        final JSONObject requestParameters = request.parameters != null ? request.parameters : new JSONObject();

        // Both version and build are filled from App.getBuild().
        if (Setting.fixRequests) {
            try {
                requestParameters.put("platform", Device.getPlatform());
                requestParameters.put("platformid", Device.getPlatformid());
                requestParameters.put("token", Device.getToken());
                requestParameters.put("pushToken", Device.getPushToken());
                requestParameters.put("version", App.getBuild());
                requestParameters.put("build", App.getBuild());
                requestParameters.put("lang", App.getLanguage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each show here has a matching hide in both the success and error listeners below.
        if (request.isLoading() && BaseActivity.getInstance() != null) {
            BaseActivity.getInstance().showLoading();
        }

        if (this.overlay != null) {
            this.overlay.setVisibility(View.VISIBLE);
        }

        // For a GET, parameters are appended to the URL with "&" and their values URL-encoded, so
        // the URL must already contain a "?". request.url itself is extended by this loop.
        if (request.method == Request.Method.GET) {
            Iterator<String> keys = requestParameters.keys();
            while(keys.hasNext() ) {
                String key = keys.next();
                try {
                    request.url += "&" + key + "=" + URLEncoder.encode(requestParameters.getString(key), "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        Logger.getInstance().debug("RequestHandler New Request", request.url);

        // Logs every parameter after the URL is final.
        Iterator<String> keys = requestParameters.keys();

        while(keys.hasNext() ) {
            String key = keys.next();
            try {
                // Token values are masked in the log.
                String value = key.equals("token") || key.equals("pushToken") ? "***" : requestParameters.getString(key);
                Logger.getInstance().debug("RequestHandler", "requestParameters: " + key + "=" + value);
            } catch (Exception e) {

            }
        }

        StringRequest stringRequest = new StringRequest(request.method, request.url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                if (RequestHandler.this.overlay != null) {
                    RequestHandler.this.overlay.setVisibility(View.GONE);
                }
                if (request.isLoading() && BaseActivity.getInstance() != null) {
                    BaseActivity.getInstance().hideLoading();
                }

                // The raw body goes to request.response before any parsing, so it is delivered
                // even when the body is not JSON.
                request.response(resp);

                Logger.getInstance().debug("RequestHandler Response", resp);

                JSONObject response = null;
                try {
                    response = new JSONObject(resp);
                    // A "user" value of [] or {} clears the stored user; any other value must be a
                    // JSON object, otherwise getJSONObject throws and the callback is skipped.
                    if (response.has("user")) {
                        String userString = response.get("user").toString();
                        if (userString.equals("[]") || userString.equals("{}")) {
                            User.reset();
                        } else {
                            User.prepare(response.getJSONObject("user"));
                        }
                    }

                    // A caller's callback replaces the default handle entirely.
                    if (callbackHandler != null) {
                        callbackHandler.onResponse(response);
                    } else {
                        handle(response);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (RequestHandler.this.overlay != null) {
                    RequestHandler.this.overlay.setVisibility(View.GONE);
                }
                if (request.isLoading() && BaseActivity.getInstance() != null) {
                    BaseActivity.getInstance().hideLoading();
                }
                Logger.getInstance().debug("RequestHandler", "error = " + error);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                Iterator<String> keys = requestParameters.keys();

                while(keys.hasNext() ) {
                    String key = keys.next();
                    try {
                        params.put(key, requestParameters.getString(key));
                    } catch (Exception e) {

                    }
                }

                return params;
            }
        };

        // A 30-second timeout with zero retries, so each request is attempted once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Each call builds a new queue with HurlStack and writes the downloaded bytes to destination
     * in app-private storage, replacing any existing file of that name.
     */
    public static void download(final String path, final String destination) {
        Download downloadRequest = new Download(Request.Method.GET, path,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // A null body is ignored without any message.
                        if (response!=null) {
                            try {
                                FileOutputStream outputStream = BaseActivity.getInstance().openFileOutput(destination, Context.MODE_PRIVATE);
                                outputStream.write(response);
                                outputStream.close();

                                AppUtil.flash_message_success("Download complete.");
                            } catch (Exception e) {
                                Logger.getInstance().debug("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() { @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }}, null);

        Volley.newRequestQueue(BaseActivity.getInstance(), new HurlStack()).add(downloadRequest);
    }

    /**
     * Default response handler used when request gets no callback; it only logs the response.
     */
    public void handle(JSONObject response) {
        Logger.getInstance().debug("RequestHandler", "Common Response Handler: " + response);
    }
}
