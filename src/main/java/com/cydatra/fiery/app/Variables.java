/*
 * Holds the cancellation reason object from the server's start-up reply, starting as an empty
 * object; a null argument to the setter keeps the current one.
 */
package com.cydatra.fiery.app;

import org.json.JSONObject;

/**
 * Values the server hands out at start-up.
 */
public class Variables {

    private static JSONObject cancellationReason = new JSONObject();

    public static JSONObject getCancellationReason() {
        return cancellationReason;
    }

    public static void setCancellationReason(JSONObject cancellationReason) {
        if (cancellationReason != null) Variables.cancellationReason = cancellationReason;
    }

}
