/*
 * A Volley request whose result is the body exactly as received. parseNetworkResponse passes
 * response.data through undecoded, and deliverResponse hands it to the listener given at
 * construction.
 */
package com.cydatra.fiery.custom;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that hands the raw body bytes to its listener. params may be null, which sends
 * no form parameters.
 */
public class Download extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    private final HashMap<String, String> params;

    public Download(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The cache entry is built from the response's own headers, so Volley's caching follows
        // what the server sends.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // The listener is not null-checked, so a request built with a null listener fails here on
        // delivery.
        listener.onResponse(response);
    }
}
