package com.cydatra.fiery.app;

/**
 * App-wide settings. With fixRequests on, RequestHandler adds the device fields to every request.
 */
public class Setting {

    public static boolean fixRequests = false;

    /**
     * Fallbacks for users without a video; "" means none.
     */
    public static String defaultVideo = "";
    public static String defaultVideoThumb = "";

}
