/*
 * Tests of the My Orders list and the booking details, after a self pickup order placed by
 * orderedSelfPickup. That helper runs the whole checkout through the promo screen and the summary,
 * and returns on Home. myOrders then opens the list from the drawer. The details show offer prices
 * per row, unlike the booking summary, but the same totals. Two further tests cover coming back to
 * the details and a booking the server refuses.
 */
package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Arrays;

import net.talrolor.aquapoint.Fragments.ApplyPromocodeFragment;
import net.talrolor.aquapoint.Fragments.HomeFragment;
import net.talrolor.aquapoint.Fragments.OrderHistoryDetailsFragment;
import net.talrolor.aquapoint.Fragments.OrderHistoryFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;

import org.junit.Test;

/**
 * Jobs 13 and 14 after a self pickup order of 501 (120, offer, tax 6.00) and 502 (250, tax 30.00)
 * with AQUA15 (15% of 120 = 18.00 off): 352.00 + 36.00 tax, no delivery = 388.00.
 */
public class OrderHistoryTest extends ShopTestBase {

    @Test
    public void selfPickupOrderRowShowsDashesAndNoPaymentRow() throws Exception {
        HomePageActivity home = orderedSelfPickup();
        View row = row(myOrders(home), 0);
        // This is the first transaction, so its id ends in 000001.
        assertEquals("TXN000001", text(row, R.id.textview_transactionId));
        assertEquals("Self Pickup", text(row, R.id.textview_bookingType));
        assertEquals("2", text(row, R.id.textview_totalItems));
        assertEquals("Rs.388.00", text(row, R.id.textview_grandTotal));
        // A self pickup order has no delivery time or address, so dashes are shown.
        assertEquals("----", text(row, R.id.textview_time));
        assertEquals("----", text(row, R.id.textview_deliveryAddress));
        // The payment status row stays hidden for self pickup.
        assertEquals(View.GONE, row.findViewById(R.id.layout_paymentStatus).getVisibility());
    }

    @Test
    public void tapOpensTheBookingsRowsAndTotals() throws Exception {
        HomePageActivity home = orderedSelfPickup();
        tapRow(myOrders(home), 0);
        OrderHistoryDetailsFragment details = shown(home, OrderHistoryDetailsFragment.class);
        RecyclerView rows = rows(details, R.id.recyclerview_summary, 2);
        assertEquals(Arrays.asList("Twenty Litre Can Refill", "Twenty Litre Can New"), column(rows, R.id.textview_productName));
        assertEquals(Arrays.asList("₹ 6.00", "₹ 30.00"), column(rows, R.id.textview_tax));
        assertEquals(Arrays.asList("1", "1"), column(rows, R.id.textview_qty));
        assertEquals(Arrays.asList("₹ 102.00", "₹ 250.00"), column(rows, R.id.textview_amount)); // offer prices
        View view = details.getView();
        // 102.00 + 250.00 = 352.00, the same subtotal as the summary, with 36.00 tax and no
        // delivery.
        assertEquals("Rs.352.00", text(view, R.id.textview_subTotal));
        assertEquals("Rs.36.00", text(view, R.id.textview_taxAmount));
        assertEquals("Rs.0.00", text(view, R.id.textview_totalDeliveryCharge));
        assertEquals("Rs.388.00", text(view, R.id.textview_grandTotal));
    }

    @Test
    public void comingBackToTheDetailsShowsTheRowsOnce() throws Exception {
        HomePageActivity home = orderedSelfPickup();
        tapRow(myOrders(home), 0);
        OrderHistoryDetailsFragment details = shown(home, OrderHistoryDetailsFragment.class);
        rows(details, R.id.recyclerview_summary, 2);
        drawerClick(home, 0);
        rows(shown(home, HomeFragment.class), R.id.recyclerview_homeList, 3);
        // Popping back rebuilds the details view on top of the fragment's earlier rows.
        home.getSupportFragmentManager().popBackStackImmediate();
        // A count of 2, not 4, shows the rows are not added a second time.
        rows(shown(home, OrderHistoryDetailsFragment.class), R.id.recyclerview_summary, 2);
    }

    @Test
    public void detailsOfABookingTheShopDoesNotKnowShowNoRows() throws Exception {
        HomePageActivity home = registerThroughApp();
        OrderHistoryDetailsFragment details = new OrderHistoryDetailsFragment();
        Bundle args = new Bundle();
        args.putString("bookingId", "99"); // an error reply, without the products
        details.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, details).commit();
        idle();
        answered();
        // The error reply has no products, so the adapter ends empty.
        assertEquals(0, ((RecyclerView) details.getView().findViewById(R.id.recyclerview_summary)).getAdapter().getItemCount());
    }

    private HomePageActivity orderedSelfPickup() throws Exception {
        HomePageActivity home = withCart("501", "502");
        ApplyPromocodeFragment promo = checkout(home, 2);
        pickPromo(promo, 1);
        // Waiting for 352.00 makes sure the promo has been applied before the summary is opened.
        expectText("   Rs.352.00", promo.getView().findViewById(R.id.textview_subTotal));
        placeOrder(selfPickupSummary(home, promo));
        expectToast("Order placed successfully");
        shown(home, HomeFragment.class);
        return home;
    }

    private RecyclerView myOrders(HomePageActivity home) throws Exception {
        drawerClick(home, 3);
        // The single order placed by orderedSelfPickup gives exactly one row.
        return rows(shown(home, OrderHistoryFragment.class), R.id.recyclerview_orderHistory, 1);
    }
}
