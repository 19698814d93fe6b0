/*
 * Holds the API endpoint urls and a provider id as process-wide static strings that every screen
 * reads through the getters. All of them start null except the config-file url. parseConfigJson
 * fills them from a downloaded JSON config, so code that reads an endpoint before that parse
 * succeeds gets null. The setters and the parser write the same fields, and whichever runs last
 * wins, except that the parser leaves a field alone when its key is absent. There is no locking:
 * reads and writes are plain static field accesses.
 */
package net.talrolor.thagamapp.Constants;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlConstants {


	private static String apiBaseUrl = "http://api.example/API/";
	//URL
    public static String URL_FOR_GET_STATE_LIST;
	/**
	 * Each endpoint field has a config key spelled exactly like the field, odd spellings included.
	 * Renaming a field without also changing its key in parseConfigJson and in the config file
	 * breaks that endpoint silently: the key is not found and the field keeps its old value.
	 */
	public static String URL_FOR_GET_REGISTARTION;
	public static String URL_FOR_GET_LOGIN;
	public static String URL_FOR_GET_COUNTRY_LIST;
	public static String URL_FOR_GET_CATEGORY_LIST;
	public static String URL_FOR_GET_SUB_CATEGORY_LIST;
	public static String URL_FOR_GET_PRODUCTS;
	public static String URL_FOR_GET_PRODUCTS_DETAILS;
	public static String URL_FOR_UPDATE_CART_LIST;
	public static String URL_FOR_GET_CART_ITEM;
	public static String URL_FOR_DELETE_CART_ITEM;
	public static String URL_FOR_GET_CLEAR_CART;
	public static String URL_FOR_GET_UPDATE_CART;
	public static String URL_FOR_GET_PROMO_CODE;
	public static String URL_FOR_APPLY_PROMO_CODE;
	public static String URL_FOR_GET_DELIVERY_ADDRESS;
	public static String URL_FOR_GET_SUMMARY_DETAILS;
	public static String URL_FOR_GET_PLACE_ORDER;
	public static String URL_FOR_GET_FORGOT_PASSWORD;
	public static String URL_FOR_GET_CHANGE_PASSWORD;
	public static String URL_FOR_GET_ABOUTUS;
	public static String URL_FOR_GET_CART_INFO;
	public static String URL_FOR_GET_ODER_HISTORY;
	public static String URL_FOR_GET_ODER_HISTORY_DETAILS;
	public static String URL_FOR_GET_CART_INCREMENT_DECREMENT;
	public static String URL_FOR_GET_PAYMENT_INFO;
	public static String URL_FOR_GET_DESCLAIMER;

	public static ArrayList<String> opcode = new ArrayList<String>();

	/**
	 * Holds a preference key name, not a url; parseConfigJson does not touch it.
	 */
	public static String PREF_CONFIG_JSON = "configValue";

	/**
	 * The one url with a built-in value, since it is fetched before any config exists.
	 * parseConfigJson reads no key for it, so only setUrlOfCofigFile can change it, and that call
	 * must come before the splash screen builds its request.
	 */
	public static String URL_OF_COFIG_FILE = "https://config.example/app_config_file.txt";

	/**
	 * The getters return the field as it stands at call time, so a caller that caches the result
	 * keeps the old url after a later parse or setter call.
	 */
	public static String getUrlForGetStateList() {
		return URL_FOR_GET_STATE_LIST;
	}

	/**
	 * A setter value lasts only until the next parseConfigJson whose section has the matching key.
	 * For example, after setting a/x, a section mapping that key to b/x leaves b/x, while a
	 * section without the key leaves a/x.
	 */
	public static void setUrlForGetStateList(String urlForGetStateList) {
		URL_FOR_GET_STATE_LIST = urlForGetStateList;
	}

	public static String getUrlForGetRegistartion() {
		return URL_FOR_GET_REGISTARTION;
	}

	public static void setUrlForGetRegistartion(String urlForGetRegistartion) {
		URL_FOR_GET_REGISTARTION = urlForGetRegistartion;
	}

	public static String getUrlForGetLogin() {
		return URL_FOR_GET_LOGIN;
	}

	public static void setUrlForGetLogin(String urlForGetLogin) {
		URL_FOR_GET_LOGIN = urlForGetLogin;
	}

	public static String getUrlForGetCountryList() {
		return URL_FOR_GET_COUNTRY_LIST;
	}

	public static void setUrlForGetCountryList(String urlForGetCountryList) {
		URL_FOR_GET_COUNTRY_LIST = urlForGetCountryList;
	}

	public static String getUrlForGetCategoryList() {
		return URL_FOR_GET_CATEGORY_LIST;
	}

	public static void setUrlForGetCategoryList(String urlForGetCategoryList) {
		URL_FOR_GET_CATEGORY_LIST = urlForGetCategoryList;
	}

	public static String getUrlForGetSubCategoryList() {
		return URL_FOR_GET_SUB_CATEGORY_LIST;
	}

	public static void setUrlForGetSubCategoryList(String urlForGetSubCategoryList) {
		URL_FOR_GET_SUB_CATEGORY_LIST = urlForGetSubCategoryList;
	}

	public static String getUrlForGetProducts() {
		return URL_FOR_GET_PRODUCTS;
	}

	public static void setUrlForGetProducts(String urlForGetProducts) {
		URL_FOR_GET_PRODUCTS = urlForGetProducts;
	}

	public static String getUrlForGetProductsDetails() {
		return URL_FOR_GET_PRODUCTS_DETAILS;
	}

	public static void setUrlForGetProductsDetails(String urlForGetProductsDetails) {
		URL_FOR_GET_PRODUCTS_DETAILS = urlForGetProductsDetails;
	}

	public static String getUrlForUpdateCartList() {
		return URL_FOR_UPDATE_CART_LIST;
	}

	public static void setUrlForUpdateCartList(String urlForUpdateCartList) {
		URL_FOR_UPDATE_CART_LIST = urlForUpdateCartList;
	}

	public static String getUrlForGetCartItem() {
		return URL_FOR_GET_CART_ITEM;
	}

	public static void setUrlForGetCartItem(String urlForGetCartItem) {
		URL_FOR_GET_CART_ITEM = urlForGetCartItem;
	}

	public static String getUrlForDeleteCartItem() {
		return URL_FOR_DELETE_CART_ITEM;
	}

	public static void setUrlForDeleteCartItem(String urlForDeleteCartItem) {
		URL_FOR_DELETE_CART_ITEM = urlForDeleteCartItem;
	}

	public static String getUrlForGetClearCart() {
		return URL_FOR_GET_CLEAR_CART;
	}

	public static void setUrlForGetClearCart(String urlForGetClearCart) {
		URL_FOR_GET_CLEAR_CART = urlForGetClearCart;
	}

	public static String getUrlForGetUpdateCart() {
		return URL_FOR_GET_UPDATE_CART;
	}

	public static void setUrlForGetUpdateCart(String urlForGetUpdateCart) {
		URL_FOR_GET_UPDATE_CART = urlForGetUpdateCart;
	}

	public static String getUrlForGetPromoCode() {
		return URL_FOR_GET_PROMO_CODE;
	}

	public static void setUrlForGetPromoCode(String urlForGetPromoCode) {
		URL_FOR_GET_PROMO_CODE = urlForGetPromoCode;
	}

	public static String getUrlForApplyPromoCode() {
		return URL_FOR_APPLY_PROMO_CODE;
	}

	public static void setUrlForApplyPromoCode(String urlForApplyPromoCode) {
		URL_FOR_APPLY_PROMO_CODE = urlForApplyPromoCode;
	}

	public static String getUrlForGetDeliveryAddress() {
		return URL_FOR_GET_DELIVERY_ADDRESS;
	}

	public static void setUrlForGetDeliveryAddress(String urlForGetDeliveryAddress) {
		URL_FOR_GET_DELIVERY_ADDRESS = urlForGetDeliveryAddress;
	}

	public static String getUrlForGetSummaryDetails() {
		return URL_FOR_GET_SUMMARY_DETAILS;
	}

	public static void setUrlForGetSummaryDetails(String urlForGetSummaryDetails) {
		URL_FOR_GET_SUMMARY_DETAILS = urlForGetSummaryDetails;
	}

	public static String getUrlForGetPlaceOrder() {
		return URL_FOR_GET_PLACE_ORDER;
	}

	public static void setUrlForGetPlaceOrder(String urlForGetPlaceOrder) {
		URL_FOR_GET_PLACE_ORDER = urlForGetPlaceOrder;
	}

	public static String getUrlForGetForgotPassword() {
		return URL_FOR_GET_FORGOT_PASSWORD;
	}

	public static void setUrlForGetForgotPassword(String urlForGetForgotPassword) {
		URL_FOR_GET_FORGOT_PASSWORD = urlForGetForgotPassword;
	}

	public static String getUrlForGetChangePassword() {
		return URL_FOR_GET_CHANGE_PASSWORD;
	}

	public static void setUrlForGetChangePassword(String urlForGetChangePassword) {
		URL_FOR_GET_CHANGE_PASSWORD = urlForGetChangePassword;
	}

	public static String getUrlForGetCartInfo() {
		return URL_FOR_GET_CART_INFO;
	}

	public static void setUrlForGetCartInfo(String urlForGetCartInfo) {
		URL_FOR_GET_CART_INFO = urlForGetCartInfo;
	}

	public static String getUrlForGetOderHistory() {
		return URL_FOR_GET_ODER_HISTORY;
	}

	public static void setUrlForGetOderHistory(String urlForGetOderHistory) {
		URL_FOR_GET_ODER_HISTORY = urlForGetOderHistory;
	}

	public static String getUrlForGetOderHistoryDetails() {
		return URL_FOR_GET_ODER_HISTORY_DETAILS;
	}

	public static void setUrlForGetOderHistoryDetails(String urlForGetOderHistoryDetails) {
		URL_FOR_GET_ODER_HISTORY_DETAILS = urlForGetOderHistoryDetails;
	}

	public static String getUrlForGetCartIncrementDecrement() {
		return URL_FOR_GET_CART_INCREMENT_DECREMENT;
	}

	public static void setUrlForGetCartIncrementDecrement(String urlForGetCartIncrementDecrement) {
		URL_FOR_GET_CART_INCREMENT_DECREMENT = urlForGetCartIncrementDecrement;
	}

	public static String getUrlForGetPaymentInfo() {
		return URL_FOR_GET_PAYMENT_INFO;
	}

	public static void setUrlForGetPaymentInfo(String urlForGetPaymentInfo) {
		URL_FOR_GET_PAYMENT_INFO = urlForGetPaymentInfo;
	}

	/**
	 * Read by SplashActivity when it builds its request.
	 */
	public static String getUrlOfCofigFile() {
		return URL_OF_COFIG_FILE;
	}

	public static void setUrlOfCofigFile(String urlOfCofigFile) {
		URL_OF_COFIG_FILE = urlOfCofigFile;
	}

	public static String getUrlForGetDesclaimer() {
		return URL_FOR_GET_DESCLAIMER;
	}

	public static void setUrlForGetDesclaimer(String urlForGetDesclaimer) {
		URL_FOR_GET_DESCLAIMER = urlForGetDesclaimer;
	}

	public static String getUrlForGetAboutus() {
		return URL_FOR_GET_ABOUTUS;
	}

	public static void setUrlForGetAboutus(String urlForGetAboutus) {
		URL_FOR_GET_ABOUTUS = urlForGetAboutus;
	}

	/**
	 * Filled by the same parser under the key PROVIDER_ID, and null until then, like the endpoint
	 * fields.
	 */
	public static String PROVIDER_ID;

	public static String getProviderId() {
		return PROVIDER_ID;
	}

	public static void setProviderId(String providerId) {
		PROVIDER_ID = providerId;
	}

	// Reads the section named by "mode" and overrides each URL that section provides.
	public static void parseConfigJson(String responseOfconfig) throws JSONException
	{
		// The whole raw config text goes to the log at info level before any parsing.
		Log.i("Provision Store", "Parsing config : "+responseOfconfig);
		// Malformed text throws JSONException here, before any field is touched, so a failed parse
		// leaves every url as it was; SplashActivity catches the exception and stays on its
		// screen.
		JSONObject jsonObject = new JSONObject(responseOfconfig);
		
		// Two steps: the top-level string under mode names a sibling object that holds the urls.
		// For {"mode":"test","test":{...}} the test object is read. A missing mode key, or a name
		// with no object beside it, throws JSONException, and again nothing is assigned.
		JSONObject newJsonObject = jsonObject.getJSONObject(jsonObject.getString("mode"));

		// optString falls back to the value the field already holds, so a key the section lacks
		// keeps the old value (null on a first parse), and a number in the JSON is stored as its
		// text. Adding an endpoint needs a field, its accessors and a line here.
		URL_FOR_GET_STATE_LIST = newJsonObject.optString("URL_FOR_GET_STATE_LIST",URL_FOR_GET_STATE_LIST);
		// Logs the state-list url after the merge, under the same tag as the raw config.
		Log.i("Provision Store", "URL of get access token : "+URL_FOR_GET_STATE_LIST);
		URL_FOR_GET_REGISTARTION = newJsonObject.optString("URL_FOR_GET_REGISTARTION",URL_FOR_GET_REGISTARTION);
		URL_FOR_GET_COUNTRY_LIST = newJsonObject.optString("URL_FOR_GET_COUNTRY_LIST",URL_FOR_GET_COUNTRY_LIST);
		URL_FOR_GET_LOGIN = newJsonObject.optString("URL_FOR_GET_LOGIN",URL_FOR_GET_LOGIN);
		URL_FOR_GET_CATEGORY_LIST = newJsonObject.optString("URL_FOR_GET_CATEGORY_LIST",URL_FOR_GET_CATEGORY_LIST);
		URL_FOR_GET_SUB_CATEGORY_LIST = newJsonObject.optString("URL_FOR_GET_SUB_CATEGORY_LIST",URL_FOR_GET_SUB_CATEGORY_LIST);
		URL_FOR_GET_PRODUCTS = newJsonObject.optString("URL_FOR_GET_PRODUCTS",URL_FOR_GET_PRODUCTS);
		URL_FOR_GET_PRODUCTS_DETAILS = newJsonObject.optString("URL_FOR_GET_PRODUCTS_DETAILS",URL_FOR_GET_PRODUCTS_DETAILS);
		URL_FOR_UPDATE_CART_LIST = newJsonObject.optString("URL_FOR_UPDATE_CART_LIST",URL_FOR_UPDATE_CART_LIST);
		URL_FOR_GET_CART_ITEM = newJsonObject.optString("URL_FOR_GET_CART_ITEM",URL_FOR_GET_CART_ITEM);
		URL_FOR_DELETE_CART_ITEM = newJsonObject.optString("URL_FOR_DELETE_CART_ITEM",URL_FOR_DELETE_CART_ITEM);
		URL_FOR_GET_CLEAR_CART = newJsonObject.optString("URL_FOR_GET_CLEAR_CART",URL_FOR_GET_CLEAR_CART);
		URL_FOR_GET_UPDATE_CART = newJsonObject.optString("URL_FOR_GET_UPDATE_CART",URL_FOR_GET_UPDATE_CART);
		URL_FOR_GET_PROMO_CODE = newJsonObject.optString("URL_FOR_GET_PROMO_CODE",URL_FOR_GET_PROMO_CODE);
		URL_FOR_APPLY_PROMO_CODE = newJsonObject.optString("URL_FOR_APPLY_PROMO_CODE",URL_FOR_APPLY_PROMO_CODE);
		URL_FOR_GET_DELIVERY_ADDRESS = newJsonObject.optString("URL_FOR_GET_DELIVERY_ADDRESS",URL_FOR_GET_DELIVERY_ADDRESS);
		URL_FOR_GET_SUMMARY_DETAILS = newJsonObject.optString("URL_FOR_GET_SUMMARY_DETAILS",URL_FOR_GET_SUMMARY_DETAILS);
		URL_FOR_GET_PLACE_ORDER = newJsonObject.optString("URL_FOR_GET_PLACE_ORDER",URL_FOR_GET_PLACE_ORDER);
		URL_FOR_GET_FORGOT_PASSWORD = newJsonObject.optString("URL_FOR_GET_FORGOT_PASSWORD",URL_FOR_GET_FORGOT_PASSWORD);
		URL_FOR_GET_CHANGE_PASSWORD = newJsonObject.optString("URL_FOR_GET_CHANGE_PASSWORD",URL_FOR_GET_CHANGE_PASSWORD);
		URL_FOR_GET_CART_INFO = newJsonObject.optString("URL_FOR_GET_CART_INFO",URL_FOR_GET_CART_INFO);
		URL_FOR_GET_ODER_HISTORY = newJsonObject.optString("URL_FOR_GET_ODER_HISTORY",URL_FOR_GET_ODER_HISTORY);
		URL_FOR_GET_ODER_HISTORY_DETAILS = newJsonObject.optString("URL_FOR_GET_ODER_HISTORY_DETAILS",URL_FOR_GET_ODER_HISTORY_DETAILS);
		URL_FOR_GET_CART_INCREMENT_DECREMENT = newJsonObject.optString("URL_FOR_GET_CART_INCREMENT_DECREMENT",URL_FOR_GET_CART_INCREMENT_DECREMENT);
		URL_FOR_GET_PAYMENT_INFO = newJsonObject.optString("URL_FOR_GET_PAYMENT_INFO",URL_FOR_GET_PAYMENT_INFO);
		URL_FOR_GET_DESCLAIMER = newJsonObject.optString("URL_FOR_GET_DESCLAIMER", URL_FOR_GET_DESCLAIMER);
		URL_FOR_GET_ABOUTUS = newJsonObject.optString("URL_FOR_GET_ABOUTUS",URL_FOR_GET_ABOUTUS);
		// PROVIDER_ID follows the same fallback rule. URL_OF_COFIG_FILE has no line here, so the
		// config cannot change where the config itself is loaded from.
		PROVIDER_ID = newJsonObject.optString("PROVIDER_ID", PROVIDER_ID);

	}

}
