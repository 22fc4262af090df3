/*
 * Shares static OpenTok call values: a fixed API key and mutable session strings.
 */
package com.cydatra.fiery.call;

public class OpenTok {

    public final static String apiKey = "YOUR_OPENTOK_API_KEY";
    public  static  int duration = 0;
    public static String CALL_KEY = "", SESSION_ID = "", TOKEN="", LIVE_ID="";

}
