/*
 * Checks the product details screen opened by a tap on an "All Products" row. It checks the name,
 * price and description shown, one image page and one slider dot per image, and the cart count
 * that the add button stores and the toolbar badge draws. Every test registers through the app
 * first and reaches the screen through openDetails. Two tests cover details with no images, one
 * from the catalogue and one from an error reply. The last test leaves the screen while its
 * replies are still on their way.
 */
package net.talrolor.thagamapp;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Fragments.ProductDetailsFragment;
import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.junit.Test;

public class ProductDetailsTest extends ShopTestBase {

    /**
     * Waits on the name text and not on the fragment alone: waitShown returns as soon as the
     * fragment has a view, while the name stays empty until the details reply has been shown.
     */
    private ProductDetailsFragment openDetails(HomePageActivity home, int allProductsRow) throws Exception {
        tapRow(openAllProducts(home).getView().findViewById(R.id.recyclerview_ProductList), allProductsRow);
        ProductDetailsFragment details = waitShown(home, ProductDetailsFragment.class);
        waitFor(() -> text(details, R.id.textview_productName).length() > 0);
        return details;
    }

    /**
     * Counts the children of the dots layout, so for a consistent slider it must equal pages().
     */
    private int dots(ProductDetailsFragment details) {
        return ((LinearLayout) details.getView().findViewById(R.id.SliderDots)).getChildCount();
    }

    /**
     * The tests below expect an adapter even when there are no images, so that this returns 0
     * rather than failing on a null adapter.
     */
    private int pages(ProductDetailsFragment details) {
        return ((ViewPager) details.getView().findViewById(R.id.viewPager)).getAdapter().getCount();
    }

    @Test
    public void showsTheProductWithItsImagesAndAddToCartUpdatesTheBadge() throws Exception {
        HomePageActivity home = registerThroughApp();
        ProductDetailsFragment details = openDetails(home, PONNI_5KG); // 701: 320, two images
        assertEquals("Ponni Rice 5 kg", text(details, R.id.textview_productName));
        assertEquals("Rs.320", text(details, R.id.textview_productAmount));
        assertEquals("Five kilogram bag of ponni rice.", text(details, R.id.textview_description));
        assertEquals(2, pages(details));
        assertEquals(2, dots(details));
        // The click sends the add request. The toast confirms the reply, after which a new user's
        // first product gives "1" both in the stored preference and on the badge.
        details.getView().findViewById(R.id.button_addToCart).performClick();
        waitForToast("Product added to cart");
        assertEquals("1", PreferenceHandler.getPreferenceFromString(home, Myconstants.cartCount));
        assertEquals("1", badge());
    }

    @Test
    public void productWithoutImagesShowsNoPagesAndNoDots() throws Exception {
        ProductDetailsFragment details = openDetails(registerThroughApp(), 3); // 704 has no images
        assertEquals("Foxtail Millet 1 kg", text(details, R.id.textview_productName));
        assertEquals(0, pages(details));
        assertEquals(0, dots(details));
    }

    @Test
    public void detailsReplyWithoutImagesShowsNoPagesAndNoDots() throws Exception {
        HomePageActivity home = registerThroughApp();
        RecyclerView list = openAllProducts(home).getView().findViewById(R.id.recyclerview_ProductList);
        // Changed after the list has loaded, so only the details request below is sent to the
        // other url.
        UrlConstants.URL_FOR_GET_PRODUCTS_DETAILS = UrlConstants.URL_FOR_GET_LOGIN; // an error reply, no "Images"
        tapRow(list, PONNI_5KG);
        ProductDetailsFragment details = waitShown(home, ProductDetailsFragment.class);
        // Waits for the overlay to hide, which marks the reply as handled, instead of waiting on
        // the product name as openDetails does.
        waitFor(() -> visibility(details, R.id.progressLayout) == View.GONE);
        assertEquals(0, pages(details));
        assertEquals(0, dots(details));
    }

    @Test
    public void leavingBeforeTheDetailsOrCartReplyArrivesDoesNotCrash() throws Exception {
        HomePageActivity home = registerThroughApp();
        // Unlike tapRow, touchRow does not idle the looper, so the replace of the screen is still
        // pending when back is pressed.
        touchRow(openAllProducts(home).getView().findViewById(R.id.recyclerview_ProductList), PONNI_5KG);
        home.onBackPressed(); // runs the pending replace, whose details request is sent, and pops it again
        // If a reply handler touched the removed screen's views, the test would fail here.
        letRepliesArrive();
        // Second case: the add request is sent, and the details screen is left before its reply
        // arrives.
        openDetails(home, PONNI_5KG).getView().findViewById(R.id.button_addToCart).performClick();
        home.onBackPressed();
        letRepliesArrive();
    }
}
