/*
 * Describes one HTTP request as a mutable holder with chainable setters. Callers chain url,
 * parameters, method and flags, then pass the object to RequestHandler, as CustomDialog does.
 * Defaults are POST, unique, a limit of 3, a count of 0 and the VIEW no-connection mode. The
 * fields completed, count, background and noConnectionType have no chainable setter and are
 * changed through the public fields.
 */
package com.cydatra.fiery.custom;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomRequest {

    /**
     * key, name and errorHandler are stored and returned exactly as given; this class does not
     * interpret them.
     */
    public String key, name, url;
    public String errorHandler;
    public JSONObject parameters;
    public int method = Request.Method.POST;
    public boolean completed = false;
    public boolean unique = true;
    public boolean noToken = false;
    /**
     * Starts as an empty string rather than null.
     */
    public String response = "";
    public boolean background = false;
    public boolean loading = false;
    public int count = 0;
    /**
     * limit(Integer) replaces this default of 3, while count starts at 0.
     */
    public int limit = 3;
    public int noConnectionType = NoConnectionType.VIEW;

    /**
     * Plain int constants rather than an enum, so noConnectionType can hold any int, not only
     * these three.
     */
    public interface NoConnectionType {

        int ACTIVITY = 1;
        int VIEW = 2;
        int NONE = 3;

    }

    public CustomRequest() {}

    public CustomRequest key(String key) {

        this.key = key;
        return this;

    }

    public CustomRequest response(String response) {

        this.response = response;
        return this;

    }

    public CustomRequest noToken(boolean noToken) {

        this.noToken = noToken;
        return this;

    }

    public CustomRequest unique(boolean unique) {

        this.unique = unique;
        return this;

    }

    public CustomRequest name(String name) {

        this.name = name;
        return this;

    }

    public CustomRequest url(String url) {

        this.url = url;
        return this;

    }

    public CustomRequest errorHandler(String errorHandler) {

        this.errorHandler = errorHandler;
        return this;

    }

    /**
     * Copies the map into a new JSONObject, inserting keys in reverse alphabetical order. For
     * example, comment, email, phone and title go in as title, phone, email, comment. Any
     * exception, such as from a null map, is swallowed: parameters keeps its previous value and
     * the builder still returns this.
     */
    public CustomRequest parameters(Map<String, String> parameters) {

        try {

            JSONObject jsonObject = new JSONObject();

            List<String> sortedKeys = new ArrayList<>(parameters.keySet());
            Collections.sort(sortedKeys, Collections.reverseOrder());

            for ( int i = 0; i < sortedKeys.size(); i++ ) {

                String key = sortedKeys.get(i);
                String value = parameters.get(sortedKeys.get(i));
                jsonObject.put(key, value);

            }

            this.parameters = jsonObject;

            return this;

        } catch (Exception e) {
            return this;
        }

    }

    /**
     * Unboxes the Integer into the int field; values are Volley's Request.Method constants, such
     * as the POST default.
     */
    public CustomRequest method(Integer method) {

        this.method = method;
        return this;

    }

    public CustomRequest limit(Integer limit) {

        this.limit = limit;
        return this;

    }

    public CustomRequest loading(boolean loading) {

        this.loading = loading;
        return this;

    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getErrorHandler() {
        return errorHandler;
    }

    public JSONObject getParameters() {
        return parameters;
    }

    public int getMethod() {
        return method;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isNoToken() {
        return noToken;
    }

    public String getResponse() {
        return response;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public int getNoConnectionType() {
        return noConnectionType;
    }

}
