/*
 * Checks the product details screen end to end through the app's own UI. Each test registers a
 * fresh user, then opens a ProductDetailsFragment either by tapping a product row or by pushing
 * one with details(). It then checks the name, price, description, image pager, slider dots and
 * the toolbar cart badge. All waiting goes through the base class helpers, which run the main
 * looper until ShopServer's replies have been handled.
 */
package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Fragments.ProductDetailsFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.junit.Test;

/** Job 7: product details and add to cart. */
public class ProductDetailsTest extends ShopTestBase {

    @Test
    public void tappedProductShowsDetailsAndAddToCartCountsOnTheBadge() throws Exception {
        HomePageActivity home = registerThroughApp();
        // Home grid row 2 is expected to list two products. The first of them (row 0) is the
        // product whose details are checked below.
        tapRow(rows(homeProducts(home, 2, 2), R.id.recyclerview_ProductList, 2), 0);
        View details = shown(home, ProductDetailsFragment.class).getView();
        expectText("Rs.120", details.findViewById(R.id.textview_productAmount));
        assertEquals("Twenty Litre Can Refill", text(details, R.id.textview_productName));
        assertEquals("Refill of a twenty litre can of purified water.", text(details, R.id.textview_description));
        assertEquals(2, ((ViewPager) details.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) details.findViewById(R.id.SliderDots)).getChildCount());
        assertEquals("0", badge());
        details.findViewById(R.id.button_addToCart).performClick();
        expectToast("Product added to cart");
        assertEquals("1", badge());
        assertEquals("1", PreferenceHandler.getPreferenceFromString(home, Myconstants.cartCount));
    }

    @Test
    public void productTheShopDoesNotKnowShowsNoImages() throws Exception {
        // ShopServer.productDetails answers product 999 with code "0" and no Images key.
        // answered() runs the looper until that reply is handled, so the empty pager and dot row
        // seen below are the reply's effect and not a screen still loading.
        View details = details(registerThroughApp(), "999").getView(); // an error reply, without images
        answered();
        assertEquals(0, ((ViewPager) details.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(0, ((LinearLayout) details.findViewById(R.id.SliderDots)).getChildCount());
    }

    @Test
    public void backBeforeTheDetailsOrAddToCartReplyArrivesKeepsTheAppRunning() throws Exception {
        // The test passes when replies reaching a fragment that was already popped throw nothing.
        // It pops twice: first before the details reply, then right after the add-to-cart click.
        // The final openCart still expects one row, so the add request must reach the server even
        // though its screen is gone.
        HomePageActivity home = registerThroughApp();
        details(home, "501");
        home.getSupportFragmentManager().popBackStackImmediate();
        answered();
        View details = details(home, "501").getView();
        expectText("Rs.120", details.findViewById(R.id.textview_productAmount));
        details.findViewById(R.id.button_addToCart).performClick();
        home.getSupportFragmentManager().popBackStackImmediate();
        answered();
        openCart(home, 1);
    }
}
