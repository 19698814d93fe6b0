/*
 * Checks the My Orders list and the order details screen after an order is placed through the app.
 * historyAfterAnOrder registers, fills the cart, goes from checkout to placing the order and back
 * to home, then opens My Orders from drawer entry 3. details taps the first order and waits for
 * its product list. The self pickup test makes its booking by posting JSON straight to the
 * place-order URL. The details tests either repoint the details URL at the login endpoint or go
 * back to the details screen from home.
 */
package net.talrolor.thagamapp;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Fragments.BookingSummaryFragment;
import net.talrolor.thagamapp.Fragments.HomeFragment;
import net.talrolor.thagamapp.Fragments.OrderHistoryDetailsFragment;
import net.talrolor.thagamapp.Fragments.OrderHistoryFragment;
import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Order history of an order of Ponni Rice 5 kg (701: 320, tax 16.00) and Groundnut Oil 1 litre
 * (706: 210.75, tax 25.29) delivered home: subtotal 530.75, tax 41.29, delivery 60.00, total 632.04.
 */
public class OrderHistoryTest extends ShopTestBase {

    /**
     * Set by historyAfterAnOrder, or directly by tests that build their own state, before myOrders
     * or details use it.
     */
    private HomePageActivity home;

    private OrderHistoryFragment historyAfterAnOrder() throws Exception {
        home = registerThroughApp();
        addToCart(home, PONNI_5KG, GROUNDNUT_OIL);
        checkout(home).getView().findViewById(R.id.button_submit).performClick();
        BookingSummaryFragment summary = waitShown(home, BookingSummaryFragment.class);
        loaded(summary, R.id.recyclerview_summary);
        summary.getView().findViewById(R.id.textview_placeOrder).performClick();
        waitShown(home, HomeFragment.class);
        return myOrders();
    }

    private OrderHistoryFragment myOrders() throws Exception {
        drawer(home, 3);
        OrderHistoryFragment history = waitShown(home, OrderHistoryFragment.class);
        // Waiting on the progress layout rather than on rows lets this helper also serve a history
        // with no orders, where rows never appear.
        waitFor(() -> visibility(history, R.id.progressLayout) == View.GONE);
        return history;
    }

    private RecyclerView list(OrderHistoryFragment history) throws Exception {
        return loaded(history, R.id.recyclerview_orderHistory);
    }

    private OrderHistoryDetailsFragment details(OrderHistoryFragment history) throws Exception {
        tapRow(list(history), 0);
        OrderHistoryDetailsFragment details = waitShown(home, OrderHistoryDetailsFragment.class);
        loaded(details, R.id.recyclerview_summary);
        return details;
    }

    @Test
    public void placedOrderIsListedAndTapOpensItsDetails() throws Exception {
        OrderHistoryFragment history = historyAfterAnOrder();
        RecyclerView list = list(history);
        assertEquals(1, list.getAdapter().getItemCount());
        // The single row shows the booking type, two items, the total 632.04, the address joined
        // as on the summary screen, and a Pending payment status.
        assertEquals(Arrays.asList("Home Delivery"), rows(list, R.id.textview_bookingType));
        assertEquals(Arrays.asList("2"), rows(list, R.id.textview_totalItems));
        assertEquals(Arrays.asList("Rs.632.04"), rows(list, R.id.textview_grandTotal));
        assertEquals(Arrays.asList("12 Beach Road,Besant Nagar,Chennai,600090"), rows(list, R.id.textview_deliveryAddress));
        assertEquals(Arrays.asList("Pending"), rows(list, R.id.textview_paymentStaus));
        OrderHistoryDetailsFragment details = details(history);
        RecyclerView products = details.getView().findViewById(R.id.recyclerview_summary);
        assertEquals(Arrays.asList("Ponni Rice 5 kg", "Groundnut Oil 1 litre"), rows(products, R.id.textview_productName));
        assertEquals(Arrays.asList("\u20B9 320.00", "\u20B9 210.75"), rows(products, R.id.textview_amount));
        // The details screen prefixes its totals with Rs., unlike its product rows, and repeats
        // 530.75 + 41.29 + 60.00 = 632.04.
        assertEquals("Rs.530.75", text(details, R.id.textview_subTotal));
        assertEquals("Rs.41.29", text(details, R.id.textview_taxAmount));
        assertEquals("Rs.60.00", text(details, R.id.textview_totalDeliveryCharge));
        assertEquals("Rs.632.04", text(details, R.id.textview_grandTotal));
    }

    @Test
    public void noOrdersShowsTheNoOrdersText() throws Exception {
        home = registerThroughApp();
        OrderHistoryFragment history = myOrders();
        // With no orders, the list is hidden and the no-products text is shown instead.
        assertEquals(View.VISIBLE, visibility(history, R.id.textview_noProducts));
        assertEquals(View.GONE, visibility(history, R.id.recyclerview_orderHistory));
    }

    @Test
    public void selfPickupBookingShowsDashesAndNoPaymentRow() throws Exception {
        home = registerThroughApp();
        addToCart(home, PONNI_5KG);
        // T books home delivery only: this self pickup booking is made at the shop's API.
        JSONObject order = new JSONObject().put("UserId", PreferenceHandler.getPreferenceFromString(home, Myconstants.userId))
                .put("ProviderId", "7").put("BookingType", "S");
        // The booking goes as a JSON body to the place-order URL, and a 200 reply is required
        // before the history is opened.
        HttpURLConnection post = (HttpURLConnection) new URL(UrlConstants.getUrlForGetPlaceOrder()).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        // try-with-resources closes the stream, so the body is complete before getResponseCode
        // sends the request and reads the status.
        try (OutputStream out = post.getOutputStream()) {
            out.write(order.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        RecyclerView list = list(myOrders());
        assertEquals(Arrays.asList("Self Pickup"), rows(list, R.id.textview_bookingType));
        // A self pickup has no delivery time or address, so both show four dashes, and the payment
        // status row is hidden.
        assertEquals(Arrays.asList("----"), rows(list, R.id.textview_time));
        assertEquals(Arrays.asList("----"), rows(list, R.id.textview_deliveryAddress));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_paymentStatus).getVisibility());
    }

    @Test
    public void detailsShownAgainAfterBackKeepTheirRows() throws Exception {
        OrderHistoryDetailsFragment details = details(historyAfterAnOrder());
        drawer(home, 0);
        loaded(waitShown(home, HomeFragment.class), R.id.recyclerview_homeList);
        home.onBackPressed();
        // Back from home returns to the details screen, which must show its two product rows again
        // once its progress layout hides.
        OrderHistoryDetailsFragment again = waitShown(home, OrderHistoryDetailsFragment.class);
        waitFor(() -> visibility(again, R.id.progressLayout) == View.GONE);
        assertEquals(2, loaded(again, R.id.recyclerview_summary).getAdapter().getItemCount());
    }

    @Test
    public void detailsReplyWithoutProductsShowsNoRows() throws Exception {
        OrderHistoryFragment history = historyAfterAnOrder();
        // Changed after the history list has loaded, so only the details request gets the error
        // reply.
        UrlConstants.URL_FOR_GET_ODER_HISTORY_DETAILS = UrlConstants.URL_FOR_GET_LOGIN; // an error reply, no "Products"
        tapRow(list(history), 0);
        OrderHistoryDetailsFragment details = waitShown(home, OrderHistoryDetailsFragment.class);
        // No rows will come, so the progress layout hiding marks the reply as handled.
        waitFor(() -> visibility(details, R.id.progressLayout) == View.GONE);
        RecyclerView products = details.getView().findViewById(R.id.recyclerview_summary);
        assertEquals(0, products.getAdapter().getItemCount());
    }
}
