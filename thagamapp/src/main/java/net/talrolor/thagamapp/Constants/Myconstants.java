/*
 * Holds names shared across the app: preference keys such as userId, which the adapters pass to
 * PreferenceHandler, along with a request code and a log tag.
 */
package net.talrolor.thagamapp.Constants;

public class Myconstants {

    public static String PREFS_NAME = "pref.name";
    public static String userId = "user.id";
    public static String cartCount = "cart.count";
    public static String userName = "user.name";
    public static String providerId = "provider.id";
    public static final int finish_request_code_login = 1;
    public static final String TAG = "Provision Store";

}
