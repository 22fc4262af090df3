package com.cydatra.fiery.service;

public class Endpoints {

    /**
     * Base URL for the endpoints below; the system property app.root overrides it. serviceInitiate ends with a slash and the others do not.
     */
    public static String appRoot = System.getProperty("app.root", "https://www.service.example");

    public static String serviceInitiate  = appRoot+"/service/initiate/";

    /**
     * Built once when the class loads, so changing appRoot later does not update these URLs.
     */
    public static String variables        = appRoot+"/service/variables";

    public static String loginByGuest     = appRoot+"/login/guest";
}
