/*
 * Drives the browsing screens with real taps after registering, and checks which fragment appears
 * and which names its list shows. Each test starts from the home page returned by
 * registerThroughApp, opens screens by row taps or drawer entries, and waits for the next fragment
 * before reading its RecyclerView. The last test points request URLs at the login endpoint so
 * replies lack the expected list, checking that the category screens then fall back to the lone
 * All Products row.
 */
package net.talrolor.thagamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;

import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Fragments.CategoryListFragment;
import net.talrolor.thagamapp.Fragments.HomeFragment;
import net.talrolor.thagamapp.Fragments.IndividualCategoryListFragment;
import net.talrolor.thagamapp.Fragments.ProductListFragment;
import net.talrolor.thagamapp.Login.HomePageActivity;

import org.junit.Test;

/** Home, categories and subcategories down to a product list. */
public class BrowseTest extends ShopTestBase {

    @Test
    public void homeSubcategoryTapOpensItsProducts() throws Exception {
        HomePageActivity home = registerThroughApp();
        RecyclerView list = loaded(waitShown(home, HomeFragment.class), R.id.recyclerview_homeList);
        tapRow(list, 1); // "Millets" (573) of Basmati Rice, Millets, Ponni Rice
        ProductListFragment products = waitShown(home, ProductListFragment.class);
        assertEquals(Arrays.asList("Foxtail Millet 1 kg", "Kodo Millet 1 kg"),
                rows(loaded(products, R.id.recyclerview_ProductList), R.id.textview_productName));
    }

    @Test
    public void backOnHomeFinishesTheActivity() throws Exception {
        HomePageActivity home = registerThroughApp();
        View root = waitShown(home, HomeFragment.class).getView();
        // The home fragment's root view is expected to hold focus, so the back key events are
        // dispatched straight to it rather than through the activity's onBackPressed.
        View focused = home.getWindow().getDecorView().findFocus();
        assertSame(root, focused);
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Key-down goes first so the view sees a whole press; the assertion is that the key-up is
        // consumed, after which the activity must be finishing.
        assertTrue(focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(home.isFinishing());
    }

    @Test
    public void categoriesStartWithAllProductsWhoseTapOpensEveryProduct() throws Exception {
        HomePageActivity home = registerThroughApp();
        drawer(home, 1);
        RecyclerView list = loaded(waitShown(home, CategoryListFragment.class), R.id.recyclerview_categoryList);
        // Row 0 is All Products, ahead of the three categories, so tapping it opens all nine
        // products, 701 to 709, rather than one category's.
        assertEquals(Arrays.asList("All Products", "Rice and Grains", "Oils", "Spices"), rows(list, R.id.textview_categoryName));
        tapRow(list, 0);
        ProductListFragment products = waitShown(home, ProductListFragment.class);
        assertEquals(9, loaded(products, R.id.recyclerview_ProductList).getAdapter().getItemCount()); // 701..709
    }

    @Test
    public void categoryTapOpensItsSubcategoriesWhoseTapOpensTheirProducts() throws Exception {
        HomePageActivity home = registerThroughApp();
        drawer(home, 1);
        tapRow(loaded(waitShown(home, CategoryListFragment.class), R.id.recyclerview_categoryList), 2); // Oils (58)
        RecyclerView list = loaded(waitShown(home, IndividualCategoryListFragment.class), R.id.recyclerview_categoryList);
        assertEquals(Arrays.asList("All Products", "Sesame Oil", "Groundnut Oil"), rows(list, R.id.textview_categoryName));
        // Row 2 is Groundnut Oil, because All Products takes row 0 here too.
        tapRow(list, 2);
        ProductListFragment products = waitShown(home, ProductListFragment.class);
        assertEquals(Arrays.asList("Groundnut Oil 1 litre"),
                rows(loaded(products, R.id.recyclerview_ProductList), R.id.textview_productName));
    }

    @Test
    public void subcategoryAndCategoryRepliesWithoutTheirListShowOnlyAllProducts() throws Exception {
        HomePageActivity home = registerThroughApp();
        drawer(home, 1);
        // Changed after the category screen has already loaded, so only the next subcategory
        // request gets the error reply.
        UrlConstants.URL_FOR_GET_SUB_CATEGORY_LIST = UrlConstants.URL_FOR_GET_LOGIN; // an error reply, no list
        tapRow(loaded(waitShown(home, CategoryListFragment.class), R.id.recyclerview_categoryList), 2); // Oils
        RecyclerView list = loaded(waitShown(home, IndividualCategoryListFragment.class), R.id.recyclerview_categoryList);
        assertEquals(Arrays.asList("All Products"), rows(list, R.id.textview_categoryName));
        // Now the category request itself gets the error reply; reopening from the drawer reloads
        // it and still shows All Products alone.
        UrlConstants.URL_FOR_GET_CATEGORY_LIST = UrlConstants.URL_FOR_GET_LOGIN;
        drawer(home, 1);
        list = loaded(waitShown(home, CategoryListFragment.class), R.id.recyclerview_categoryList);
        assertEquals(Arrays.asList("All Products"), rows(list, R.id.textview_categoryName));
    }
}
