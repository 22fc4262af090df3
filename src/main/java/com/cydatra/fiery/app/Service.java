package com.cydatra.fiery.app;

import org.json.JSONObject;

/**
 * The endpoint URLs by key, as the server's start-up reply gives them.
 */
public class Service {

    private static JSONObject endpoints = new JSONObject();

    public static void setEndpoints(JSONObject endpoints) {
        if (endpoints != null) Service.endpoints = endpoints;
    }

    public static String getEndpoint(String key) {
        return endpoints.optString(key, "");
    }

}
