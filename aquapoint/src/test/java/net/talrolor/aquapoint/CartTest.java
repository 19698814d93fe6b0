/*
 * Tests of CartFragment inside HomePageActivity, using a cart of 501 and 502 built by withCart.
 * They cover the rows, the totals, the quantity stepper, delete, update and clear, and going back
 * while a cart reply is still pending. Each action is followed by checks of the displayed total
 * strings and of the toolbar badge. The local helpers plus, stepper and back tap a row's "+", read
 * its stepper, and pop the cart off the back stack before the server answers.
 */
package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import net.talrolor.aquapoint.Fragments.CartFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;

import org.junit.Test;

/**
 * Job 8: the cart of 501 (120, offer) and 502 (250); delivery 20 per line, so subtotal 370.00,
 * delivery 40.00 and grand total (subtotal + delivery) 410.00.
 */
public class CartTest extends ShopTestBase {

    @Test
    public void rowsAndTotalsShowAndTheStepperSendsTheNewQuantity() throws Exception {
        HomePageActivity home = withCart("501", "502");
        View cart = openCart(home, 2).getView();
        RecyclerView list = rows(shown(home), R.id.recyclerview_cartList, 2);
        assertEquals(Arrays.asList("Twenty Litre Can Refill", "Twenty Litre Can New"), column(list, R.id.textview_productName));
        assertEquals(Arrays.asList("Rs.120.00", "Rs.250.00"), column(list, R.id.textview_productAmount));
        expectText("Rs.370.00", cart.findViewById(R.id.textview_subTotal));
        expectText("Delivery charge for each product - Rs.20.00", cart.findViewById(R.id.textview_deliveryCharge));
        expectText("Rs.40.00", cart.findViewById(R.id.textview_totalDeliveryCharge));
        expectText("Rs.410.00", cart.findViewById(R.id.textview_grandTotal));
        plus(list, 0); // 2 x 120 + 250 = 490.00, + 40.00 delivery
        expectText("Rs.490.00", cart.findViewById(R.id.textview_subTotal));
        expectText("Rs.530.00", cart.findViewById(R.id.textview_grandTotal));
        // The stepper itself shows the new quantity of 2 straight after the tap.
        assertEquals("2", stepper(list, 0).getNumber());
        // Leaving for Home and reopening the cart shows that the quantity 2 was kept beyond the
        // row on screen, not lost with the old view.
        drawerClick(home, 0);
        RecyclerView reopened = rows(openCart(home, 2), R.id.recyclerview_cartList, 2);
        assertEquals("2", stepper(reopened, 0).getNumber());
    }

    @Test
    public void deleteRemovesTheRowAndUpdatesBadgeAndTotals() throws Exception {
        HomePageActivity home = withCart("501", "502");
        CartFragment cart = openCart(home, 2);
        // Row 0 is 501, so only 502 should remain.
        onScreen(rows(cart, R.id.recyclerview_cartList, 2), 0).findViewById(R.id.textview_delete).performClick();
        expectToast("Product removed from cart");
        RecyclerView list = rows(cart, R.id.recyclerview_cartList, 1);
        assertEquals(Arrays.asList("Twenty Litre Can New"), column(list, R.id.textview_productName));
        // The badge drops from 2 to 1 with the removed line.
        assertEquals("1", badge());
        // One line left: subtotal 250.00, one delivery charge of 20.00, grand total 250.00 + 20.00
        // = 270.00.
        expectText("Rs.250.00", cart.getView().findViewById(R.id.textview_subTotal));
        expectText("Rs.270.00", cart.getView().findViewById(R.id.textview_grandTotal));
        expectText("Rs.20.00", cart.getView().findViewById(R.id.textview_totalDeliveryCharge));
    }

    @Test
    public void updateSendsTheShownQuantitiesAndReloadsTheTotals() throws Exception {
        HomePageActivity home = withCart("501", "502");
        CartFragment cart = openCart(home, 2);
        plus(rows(cart, R.id.recyclerview_cartList, 2), 1); // 120 + 2 x 250 = 620.00, + 40.00 delivery
        // The shown quantities, 1 for 501 and 2 for 502, are sent only by this tap.
        cart.getView().findViewById(R.id.textview_update).performClick();
        expectToast("Cart updated");
        settle(cart.getView()); // the list reloaded from the server
        RecyclerView list = rows(cart, R.id.recyclerview_cartList, 2);
        // After the reload, the quantities 1 and 2 come back from the server and match what was
        // sent.
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(stepper(list, 0).getNumber(), stepper(list, 1).getNumber()));
        assertEquals("2", badge());
        // 120.00 + 2 x 250.00 = 620.00; delivery stays 40.00 because it is charged per line, not
        // per unit, giving 660.00.
        expectText("Rs.620.00", cart.getView().findViewById(R.id.textview_subTotal));
        expectText("Rs.40.00", cart.getView().findViewById(R.id.textview_totalDeliveryCharge));
        expectText("Rs.660.00", cart.getView().findViewById(R.id.textview_grandTotal));
    }

    @Test
    public void clearEmptiesTheCartAndShowsTheEmptyCartText() throws Exception {
        HomePageActivity home = withCart("501", "502");
        View cart = openCart(home, 2).getView();
        cart.findViewById(R.id.textview_clear).performClick();
        expectToast("Cart cleared");
        waitFor(() -> cart.findViewById(R.id.textview_noProducts).getVisibility() == View.VISIBLE);
        assertEquals("Your cart is empty", text(cart, R.id.textview_noProducts));
        // When the cart is empty, the whole totals block is hidden and only the empty text
        // remains.
        assertEquals(View.GONE, cart.findViewById(R.id.layout_main).getVisibility());
        // The badge counts lines, so clearing both lines brings it to 0.
        assertEquals("0", badge());
    }

    @Test
    public void backBeforeTheCartListUpdateOrClearReplyArrivesKeepsTheAppRunning() throws Exception {
        HomePageActivity home = withCart("501", "502");
        // The menu tap only schedules the cart fragment, and executePendingTransactions commits it
        // at once so that back can pop it while its load is still pending.
        shadowOf(home).clickMenuItem(R.id.ic_cart);
        home.getSupportFragmentManager().executePendingTransactions();
        // Each back leaves a request unanswered as its fragment goes away: first the load, then
        // the update, then the clear.
        back(home);
        openCart(home, 2).getView().findViewById(R.id.textview_update).performClick();
        back(home);
        openCart(home, 2).getView().findViewById(R.id.textview_clear).performClick();
        back(home);
        shadowOf(home).clickMenuItem(R.id.ic_cart);
        View cart = shown(home, CartFragment.class).getView();
        // The cart ends up empty, so the clear sent just before the last back still took effect
        // even though its screen was gone.
        waitFor(() -> cart.findViewById(R.id.textview_noProducts).getVisibility() == View.VISIBLE);
    }

    /** Back before the cart's reply arrives. */
    private void back(HomePageActivity home) throws Exception {
        // popBackStackImmediate removes the cart synchronously, so answered() runs with the
        // fragment that sent the request already detached.
        home.getSupportFragmentManager().popBackStackImmediate();
        answered();
    }

    private com.cepheuen.elegantnumberbutton.view.ElegantNumberButton stepper(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.number_button);
    }

    /** A tap on the stepper's "+" of the row. */
    private void plus(RecyclerView list, int position) throws Exception {
        ((ViewGroup) onScreen(list, position).findViewById(R.id.number_button)).getChildAt(2).performClick();
        idle();
    }
}
