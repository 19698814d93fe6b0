/*
 * Holds shared constants for the app: a tag string, a login request code, and several dotted
 * string names.
 */
package net.talrolor.aquapoint.Constants;

public class Myconstants {

    public static final String TAG = "Provision Store";
    public static final int finish_request_code_login  =   0x1;
    /**
     * Unlike the two fields above, these static strings are not final, so their values can be
     * changed at runtime.
     */
    public static String PREFS_NAME ="pref.name";
    public static String userId ="user.id";
    public static String cartCount ="cart.count";
    public static String userName ="user.name";
    public static String providerId ="provider.id";

}
