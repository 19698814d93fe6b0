/*
 * Checks the product list screen. The bottom tabs restore catalogue order, sort by price either
 * way or keep only offers. The search box filters by name without regard to case and shows a "no
 * products" text when nothing matches. A tap opens the details of the product the row shows, even
 * after a tab reordered or filtered the rows. Expected rows are read through rows(), which binds
 * every adapter position, so rows off screen count too. ALL and LOW_TO_HIGH hold the names and
 * amounts the full catalogue is expected to show.
 */
package net.talrolor.thagamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.talrolor.thagamapp.Adapter.AdapterForProductList;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Fragments.CategoryListFragment;
import net.talrolor.thagamapp.Fragments.HomeFragment;
import net.talrolor.thagamapp.Fragments.ProductDetailsFragment;
import net.talrolor.thagamapp.Fragments.ProductListFragment;
import net.talrolor.thagamapp.Login.HomePageActivity;

import org.junit.Test;

/** The product list: tabs, search, and a tap opening the details of the row's product. */
public class ProductListTest extends ShopTestBase {

    /** Catalogue products 701..709 in catalogue order, and their prices from low to high. */
    private static final List<String> ALL = Arrays.asList("Ponni Rice 5 kg", "Ponni Rice 25 kg", "Basmati Rice 1 kg",
            "Foxtail Millet 1 kg", "Sesame Oil 1 litre", "Groundnut Oil 1 litre", "Turmeric Powder 200 g",
            "Chilli Powder 250 g", "Kodo Millet 1 kg");
    /**
     * Compared as the amount view shows them, "Rs." prefix included. Reversed, the same list gives
     * the high-low order.
     */
    private static final List<String> LOW_TO_HIGH = Arrays.asList("Rs.60", "Rs.75.5", "Rs.110", "Rs.125", "Rs.145.25",
            "Rs.210.75", "Rs.320", "Rs.380", "Rs.1499.5");

    /**
     * Tab positions passed to tab(), which clicks the navigation's view at that position.
     */
    private static final int RESET = 0, LOW_HIGH = 1, HIGH_LOW = 2, OFFERS = 3;

    /**
     * Looked up again on every call, so it always reads the fragment's current view.
     */
    private RecyclerView list(ProductListFragment products) {
        return products.getView().findViewById(R.id.recyclerview_ProductList);
    }

    /**
     * Clicks the tab's own view, so the tab's selection handling runs as it would for a finger.
     */
    private void tab(ProductListFragment products, int position) {
        ((AHBottomNavigation) products.getView().findViewById(R.id.bottom_navigation)).getViewAtPosition(position).performClick();
    }

    /**
     * The second argument false sets the text without submitting, so filtering must follow the
     * text change alone.
     */
    private void search(ProductListFragment products, String text) {
        ((SearchView) products.getView().findViewById(R.id.searchView)).setQuery(text, false);
    }

    /** Home -> "Millets" (573): Foxtail Millet (704, 110, no offer), Kodo Millet (709, 125, offer). */
    private ProductListFragment openMillets(HomePageActivity home) throws Exception {
        // The first loaded() waits for the home rows before the tap. The second waits for the
        // product rows, so callers get a filled list.
        tapRow(loaded(waitShown(home, HomeFragment.class), R.id.recyclerview_homeList), 1);
        ProductListFragment products = waitShown(home, ProductListFragment.class);
        loaded(products, R.id.recyclerview_ProductList);
        return products;
    }

    /**
     * Returns the name the details screen shows once its reply has arrived. The tests compare it
     * with the product the row was expected to show.
     */
    private String detailsOfRow(HomePageActivity home, ProductListFragment products, int row) throws Exception {
        tapRow(list(products), row);
        ProductDetailsFragment details = waitShown(home, ProductDetailsFragment.class);
        waitFor(() -> text(details, R.id.textview_productName).length() > 0);
        return text(details, R.id.textview_productName);
    }

    @Test
    public void tabsSortByPriceBothWaysShowOffersAndReset() throws Exception {
        ProductListFragment products = openAllProducts(registerThroughApp());
        assertEquals(ALL, rows(list(products), R.id.textview_productName));
        tab(products, LOW_HIGH);
        assertEquals(LOW_TO_HIGH, rows(list(products), R.id.textview_productAmount));
        tab(products, HIGH_LOW);
        // Copies before reversing: Arrays.asList is backed by the shared constant array, so
        // reversing it in place would change LOW_TO_HIGH for later use.
        List<String> highToLow = new java.util.ArrayList<>(LOW_TO_HIGH);
        Collections.reverse(highToLow);
        assertEquals(highToLow, rows(list(products), R.id.textview_productAmount));
        tab(products, OFFERS); // the "Y" products, in the high-low order just shown
        assertEquals(Arrays.asList("Sesame Oil 1 litre", "Ponni Rice 5 kg", "Basmati Rice 1 kg", "Kodo Millet 1 kg",
                "Turmeric Powder 200 g"), rows(list(products), R.id.textview_productName));
        // Reset must bring back catalogue order after both sorts and the offers filter.
        tab(products, RESET);
        assertEquals(ALL, rows(list(products), R.id.textview_productName));
    }

    @Test
    public void searchFiltersByNameAndShowsNoProductsTextWhenNothingMatches() throws Exception {
        ProductListFragment products = openAllProducts(registerThroughApp());
        // The upper-case query still matches "Millet" in both names, so matching ignores case.
        search(products, "MILLET");
        assertEquals(Arrays.asList("Foxtail Millet 1 kg", "Kodo Millet 1 kg"), rows(list(products), R.id.textview_productName));
        assertEquals(View.GONE, visibility(products, R.id.textview_noProducts));
        // No name contains this, so the adapter holds zero rows and the no products text replaces
        // the list.
        search(products, "saffron");
        assertEquals(0, list(products).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visibility(products, R.id.textview_noProducts));
    }

    @Test
    public void tapOpensTheDetailsOfTheProductInTheTappedRow() throws Exception {
        HomePageActivity home = registerThroughApp();
        // Row 1 of the Millets list is Kodo Millet in catalogue order.
        assertEquals("Kodo Millet 1 kg", detailsOfRow(home, openMillets(home), 1));
    }

    @Test
    public void tapOnTheResetTabOpensTheProductShownInTheRow() throws Exception {
        HomePageActivity home = registerThroughApp();
        ProductListFragment products = openMillets(home);
        tab(products, HIGH_LOW); // Kodo, Foxtail
        tab(products, RESET);    // Foxtail, Kodo again
        // Row 0 must open Foxtail, the product now shown, and not Kodo, which sat in that row
        // under the high-low order.
        assertEquals("Foxtail Millet 1 kg", detailsOfRow(home, products, 0));
    }

    @Test
    public void tapOnTheOffersTabOpensTheProductShownInTheRow() throws Exception {
        HomePageActivity home = registerThroughApp();
        ProductListFragment products = openMillets(home);
        tab(products, OFFERS); // Kodo only
        // With only Kodo left, row 0 must open Kodo and not Foxtail, row 0 of the unfiltered list.
        assertEquals("Kodo Millet 1 kg", detailsOfRow(home, products, 0));
    }

    @Test
    public void productWithoutImagesHasNoImageUrlEvenAfterOneWithAnImage() throws Exception {
        // Reads the adapter's items directly instead of the row views, to see the image url each
        // item holds.
        AdapterForProductList adapter = (AdapterForProductList) list(openAllProducts(registerThroughApp())).getAdapter();
        assertEquals("703", adapter.getItem(2).getProductId());
        // 703 has an image and 704 follows it with none. A value carried over from the previous
        // item would show up below as a non-null url.
        assertTrue(adapter.getItem(2).getProductImage().endsWith("/images/p703.png"));
        assertEquals("704", adapter.getItem(3).getProductId());
        assertNull(adapter.getItem(3).getProductImage());
    }

    @Test
    public void typingInTheSearchBeforeTheListLoadsDoesNotCrash() throws Exception {
        HomePageActivity home = registerThroughApp();
        touchRow(loaded(waitShown(home, HomeFragment.class), R.id.recyclerview_homeList), 1); // Millets
        // Runs only the fragment transaction: the screen exists, but with no looper run its
        // product request is unanswered, so the adapter is still null.
        home.getSupportFragmentManager().executePendingTransactions(); // the main looper has not run: no reply yet
        ProductListFragment products = (ProductListFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNull(list(products).getAdapter());
        // Typing before any adapter exists must not fail. The expected rows show that the list,
        // once loaded, is not filtered by the text typed earlier.
        search(products, "kodo");
        assertEquals(Arrays.asList("Foxtail Millet 1 kg", "Kodo Millet 1 kg"),
                rows(loaded(products, R.id.recyclerview_ProductList), R.id.textview_productName));
    }

    @Test
    public void productReplyWithoutTheListShowsTheNoProductsText() throws Exception {
        HomePageActivity home = registerThroughApp();
        // Opens Categories; its row 0 is "All Products", as in openAllProducts.
        drawer(home, 1);
        UrlConstants.URL_FOR_GET_PRODUCTS = UrlConstants.URL_FOR_GET_LOGIN; // an error reply, no "productlist"
        tapRow(loaded(waitShown(home, CategoryListFragment.class), R.id.recyclerview_categoryList), 0);
        ProductListFragment products = waitShown(home, ProductListFragment.class);
        // With no rows to wait for, the hidden overlay is what marks the reply as handled.
        waitFor(() -> visibility(products, R.id.progressLayout) == View.GONE);
        assertEquals(View.VISIBLE, visibility(products, R.id.textview_noProducts));
    }
}
