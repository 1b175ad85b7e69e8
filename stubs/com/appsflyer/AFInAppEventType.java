package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's event names that the app uses.
 */
public class AFInAppEventType {

    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String LOGIN = "af_login";
    public static final String PURCHASE = "af_purchase";

}
