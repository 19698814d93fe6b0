/*
 * Shared base for the aquapoint Robolectric tests. Before each test it points the app at one
 * ShopServer per JVM and empties that server, so every test registers its first user with id 1 on
 * empty carts. After each test it cancels Volley requests still in flight. Its helpers drive the
 * real screens: they start the splash and register activities, tap drawer entries, menu items and
 * list rows, and walk the flow from product details through cart and checkout to the summary. They
 * wait by running the main looper in short steps until a condition holds or 10 seconds pass. Most
 * helpers build on shown(), rows() and settle(), so a screen is used only after its fragment is in
 * the content frame and its progress overlay is hidden.
 */
package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Fragments.ApplyPromocodeFragment;
import net.talrolor.aquapoint.Fragments.BookingSummaryFragment;
import net.talrolor.aquapoint.Fragments.CartFragment;
import net.talrolor.aquapoint.Fragments.CategoryListFragment;
import net.talrolor.aquapoint.Fragments.DeliveryAddressFragment;
import net.talrolor.aquapoint.Fragments.HomeFragment;
import net.talrolor.aquapoint.Fragments.ProductDetailsFragment;
import net.talrolor.aquapoint.Fragments.ProductListFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Login.SplashActivity;
import net.talrolor.aquapoint.Network.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Starts the shop stand-in once, empties it before each test and points the app's config url at
 * it; helpers wait for the app's network replies and tap list rows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    /**
     * The same ShopServer object in every test, because startOnce keeps one per JVM; only its
     * state is cleared by reset().
     */
    protected ShopServer server;

    @Before
    public void pointAppAtShopStandIn() {
        // The data folder is resolved against the working directory the tests run from. reset()
        // clears users, carts, applied promos, bookings and both id counters, so registration ids
        // and booking numbers start at 1 again.
        server = ShopServer.startOnce(new File("../stubs/shop"));
        server.reset();
        // Provider 5's config file lists every API url on this server, so everything the app loads
        // after the splash goes to it.
        UrlConstants.setUrlOfCofigFile(server.configUrl("5"));
        HomePageActivity.menu = null; // static: a previous test's menu must not count as ready
    }

    /** Replies still on their way when a test ends must not reach the next test's screens. */
    @After
    public void cancelRepliesStillOnTheirWay() throws Exception {
        // The filter accepts every request, so everything still queued or in flight is cancelled
        // and its reply is never delivered.
        queue().cancelAll(request -> true);
    }

    private RequestQueue queue() throws Exception {
        // Reaches VolleySingleton's private requestQueue by reflection. Renaming that field makes
        // every test fail here.
        Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Runs the main looper until every request of this test has had its reply handled. */
    @SuppressWarnings("unchecked")
    protected void answered() throws Exception {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        // Volley removes a request from this set when it finishes, so the wait below ends once
        // only cancelled leftovers remain. It synchronises on the set because Volley's network
        // threads change it under the same lock.
        Set<Request<?>> requests = (Set<Request<?>>) current.get(queue()); // earlier tests' are cancelled
        waitFor(() -> { synchronized (requests) { return requests.stream().allMatch(Request::isCanceled); } });
    }

    /** Runs the main looper until the condition holds, as replies arrive from the stand-in. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out waiting", eventually(condition));
    }

    /** Like waitFor, but answers false after 10 s instead of failing, so a test can assert what it got. */
    protected boolean eventually(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, while idleFor advances the looper's virtual clock by 20
        // ms per round. The 10 ms sleep gives Volley's real threads time to deliver a reply
        // between rounds. The condition is checked only after an idle, so even a condition that
        // already holds runs one round. Checked exceptions from the condition propagate out of
        // this method.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (RuntimeException notYet) {
                // views not there yet
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the view shows the text (a reply may still be on its way), then asserts it. */
    protected void expectText(String expected, View view) throws Exception {
        final TextView text = (TextView) view;
        // The result is ignored on purpose: when the wait runs out, the assertion below reports
        // the expected text and the text actually shown.
        eventually(() -> expected.equals(text.getText().toString()));
        assertEquals(expected, text.getText().toString());
    }

    protected void expectToast(String expected) throws Exception {
        // String.valueOf turns "no toast yet" (null) into the text "null" instead of a
        // NullPointerException.
        eventually(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(expected, String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the registration form; country and state take the first real entry. */
    protected void fillRegistration(Activity register, String email) throws Exception {
        final Spinner country = register.findViewById(R.id.spinner_country);
        // The wait needs more than one entry because entry 0 is the "Select State" style
        // placeholder. Selection 1 is therefore the first real country and, after the state list
        // reloads for it, the first real state.
        waitFor(() -> country.getAdapter() != null && country.getAdapter().getCount() > 1);
        country.setSelection(1);
        final Spinner state = register.findViewById(R.id.spinner_sate);
        waitFor(() -> state.getAdapter() != null && state.getAdapter().getCount() > 1);
        state.setSelection(1);
        // Runs the spinner selection listeners before the text fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) register.findViewById(R.id.edittext_name)).setText("Asha");
        ((TextView) register.findViewById(R.id.edittext_emailId)).setText(email);
        ((TextView) register.findViewById(R.id.edittext_password)).setText("secret");
        ((TextView) register.findViewById(R.id.editext_phoneNumber)).setText("9876543210");
        ((TextView) register.findViewById(R.id.editext_address1)).setText("12 Beach Road");
        ((TextView) register.findViewById(R.id.edittext_address2)).setText("Besant Nagar");
        ((TextView) register.findViewById(R.id.editext_city)).setText("Chennai");
        ((TextView) register.findViewById(R.id.edittext_pincode)).setText("600090");
    }

    /** Starts the app, registers a new user through its own screen and returns the home page. */
    protected HomePageActivity registerThroughApp() throws Exception {
        final Activity register = startApp();
        fillRegistration(register, "asha@mail.com");
        register.findViewById(R.id.button_register).performClick();
        // Robolectric records the intent of startActivity but does not open the activity. launch()
        // builds the activity from that recorded intent.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        HomePageActivity home = (HomePageActivity) launch(shadowOf(register).getNextStartedActivity());
        // HomePageActivity.menu is static and set when the options menu is created.
        // pointAppAtShopStandIn cleared it, so this wait cannot be satisfied by a previous test's
        // menu, and badge() can rely on it afterwards.
        waitFor(() -> HomePageActivity.menu != null);
        settle(home.getWindow().getDecorView());
        return home;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a fragment of that type in the content frame and returns it. */
    protected <T extends Fragment> T shown(HomePageActivity home, Class<T> type) throws Exception {
        // The failure message calls shown(home) once more, so it names whichever fragment was in
        // the frame when the wait ran out.
        assertTrue("expected " + type.getSimpleName() + " but was " + shown(home), eventually(() -> type.isInstance(shown(home))));
        return type.cast(shown(home));
    }

    /** The fragment now shown in the home page's content frame. */
    protected Fragment shown(HomePageActivity home) {
        // Idles first so that committed but not yet executed fragment transactions have replaced
        // the frame's content.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts the launcher and returns the activity it opens once the config is loaded. */
    protected Activity startApp() throws Exception {
        // setup() takes the splash through create, start and resume. The splash starts the next
        // activity only after its config request has been answered, which is what the wait watches
        // for.
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return launch(next);
    }

    protected Activity launch(Intent intent) throws Exception {
        // The activity class is taken from the intent's component name, so the intent must be
        // explicit.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list in the fragment's view, once its adapter holds the given number of rows. */
    protected RecyclerView rows(Fragment fragment, int listId, int count) throws Exception {
        final RecyclerView list = fragment.getView().findViewById(listId);
        eventually(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Reports the actual row count, 0 when no adapter was ever set, in place of a bare
        // timeout.
        assertEquals(count, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
        return list;
    }

    /** The row view at the position as the list shows it (bound afresh when it is off screen). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // A row the layout manager has placed is returned as shown. For any other position a new
        // holder is created and bound but never added to the list, so it is good for reading texts
        // and not for clicks.
        View shownRow = list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(position);
        if (shownRow != null) {
            return shownRow;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The row view at the position once the list has laid it out on screen, for taps on its buttons. */
    protected View onScreen(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected String text(View parent, int textId) {
        return ((TextView) parent.findViewById(textId)).getText().toString();
    }

    /** The text with that id in every row of the list, in order. */
    protected List<String> column(RecyclerView list, int textId) {
        List<String> out = new ArrayList<String>();
        // Reads the item count once per loop check. Call it after rows() has waited, or it may see
        // a list still loading.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(text(row(list, i), textId));
        }
        return out;
    }

    /** Waits, as a user would, until the screen's requests are answered (its progress overlay is hidden). */
    protected void settle(View anyView) throws Exception {
        waitFor(() -> {
            View progress = anyView.getRootView().findViewById(R.id.progressLayout);
            // A screen without a progressLayout counts as settled at once.
            return progress == null || progress.getVisibility() != View.VISIBLE;
        });
    }

    /** A click on the navigation drawer's entry (0 Home, 1 Categories, 2 Cart, 3 My Orders). */
    protected void drawerClick(HomePageActivity home, int position) throws Exception {
        settle(home.getWindow().getDecorView());
        ListView drawer = home.findViewById(R.id.drawer_list);
        // The row view passed to performItemClick is freshly built by the adapter and used only as
        // the click's view argument. The id passed is the position.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The count drawn on the toolbar cart icon's badge. */
    protected String badge() throws Exception {
        // Needs HomePageActivity.menu to be set (registerThroughApp waits for it). It reads
        // CountDrawable's private count field by reflection, so renaming that field breaks every
        // badge check.
        LayerDrawable icon = (LayerDrawable) HomePageActivity.menu.findItem(R.id.ic_cart).getIcon();
        Field count = CountDrawable.class.getDeclaredField("count");
        count.setAccessible(true);
        return (String) count.get(icon.findDrawableByLayerId(R.id.ic_group_count));
    }

    /** Home page -> tap a subcategory of the grid -> its product list, loaded with that many rows. */
    protected ProductListFragment homeProducts(HomePageActivity home, int position, int count) throws Exception {
        HomeFragment homeFragment = shown(home, HomeFragment.class);
        // The home grid is expected to hold three rows. position picks one of them.
        tapRow(rows(homeFragment, R.id.recyclerview_homeList, 3), position);
        ProductListFragment products = shown(home, ProductListFragment.class);
        rows(products, R.id.recyclerview_ProductList, count);
        return products;
    }

    /** Drawer -> Categories -> "All Products": the product list of the whole catalogue (10 products). */
    protected ProductListFragment allProducts(HomePageActivity home) throws Exception {
        drawerClick(home, 1);
        // Categories list row 0 is "All Products"; the list it opens must reach all ten catalogue
        // products.
        tapRow(rows(shown(home, CategoryListFragment.class), R.id.recyclerview_categoryList, 4), 0);
        ProductListFragment products = shown(home, ProductListFragment.class);
        rows(products, R.id.recyclerview_ProductList, 10);
        return products;
    }

    /** Registers, then adds each product through its details screen's "Add to cart" button. */
    protected HomePageActivity withCart(String... productIds) throws Exception {
        HomePageActivity home = registerThroughApp();
        for (int i = 0; i < productIds.length; i++) {
            ProductDetailsFragment details = details(home, productIds[i]);
            final TextView name = details.getView().findViewById(R.id.textview_productName);
            // An empty name means the details reply has not arrived. The add-to-cart click waits
            // for it so that it acts on a loaded product.
            waitFor(() -> name.getText().length() > 0);
            details.getView().findViewById(R.id.button_addToCart).performClick();
            final String count = String.valueOf(i + 1);
            // Expects the badge to rise by exactly one per product, so the ids are expected to be
            // distinct products of provider 5. With ids "501", "503", the badge must read "1" and
            // then "2".
            waitFor(() -> count.equals(badge()));
        }
        return home;
    }

    /** Opens the product's details screen (Back returns), its reply still on the way. */
    protected ProductDetailsFragment details(HomePageActivity home, String productId) {
        // Skips the list tap and builds the fragment with a productId argument.
        ProductDetailsFragment details = new ProductDetailsFragment();
        Bundle args = new Bundle();
        args.putString("productId", productId);
        details.setArguments(args);
        // addToBackStack lets popBackStackImmediate return to the previous screen.
        // executePendingTransactions makes the fragment's view exist when this returns, while its
        // details request is still unanswered.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, details).addToBackStack(null).commit();
        home.getSupportFragmentManager().executePendingTransactions();
        return details;
    }

    /** The toolbar's cart icon -> the cart, once it shows that many rows. */
    protected CartFragment openCart(HomePageActivity home, int count) throws Exception {
        settle(home.getWindow().getDecorView());
        // The toolbar cart icon is reached as a menu item click, not as a view tap.
        shadowOf(home).clickMenuItem(R.id.ic_cart);
        CartFragment cart = shown(home, CartFragment.class);
        rows(cart, R.id.recyclerview_cartList, count);
        return cart;
    }

    /** Cart -> Checkout: the promo code and delivery type screen, once its totals are shown. */
    protected ApplyPromocodeFragment checkout(HomePageActivity home, int count) throws Exception {
        openCart(home, count).getView().findViewById(R.id.button_checkout).performClick();
        final ApplyPromocodeFragment promo = shown(home, ApplyPromocodeFragment.class);
        // The promo code list must show its two codes (SAVE10 and AQUA15, see pickPromo).
        rows(promo, R.id.recyclerview_promocode, 2);
        // The grand total counts as shown once a digit follows "Rs.", that is, once the totals
        // reply has filled it.
        waitFor(() -> text(promo.getView(), R.id.textview_grandTotal).matches(".*Rs\\.[0-9].*"));
        return promo;
    }

    /** Checkout -> self pickup ("S") -> Submit: the booking summary, once its totals are shown. */
    protected BookingSummaryFragment selfPickupSummary(HomePageActivity home, ApplyPromocodeFragment promo) throws Exception {
        promo.getView().findViewById(R.id.radio_direct).performClick();
        promo.getView().findViewById(R.id.button_submit).performClick();
        final BookingSummaryFragment summary = shown(home, BookingSummaryFragment.class);
        // The summary writes a space after "Rs.", unlike the checkout screen, so its pattern
        // differs from the one in checkout().
        waitFor(() -> text(summary.getView(), R.id.textview_grandTotal).matches("Rs\\. [0-9].*"));
        return summary;
    }

    /** Checkout -> home delivery ("H") -> Submit: the address form, once prefilled from the server. */
    protected DeliveryAddressFragment deliveryAddress(HomePageActivity home, ApplyPromocodeFragment promo) throws Exception {
        promo.getView().findViewById(R.id.radio_homeDelivery).performClick();
        promo.getView().findViewById(R.id.button_submit).performClick();
        final DeliveryAddressFragment address = shown(home, DeliveryAddressFragment.class);
        // The pincode field stays empty until the address reply has prefilled the form.
        waitFor(() -> text(address.getView(), R.id.edittext_pincode).length() > 0);
        return address;
    }

    /** Picks the promo code in that row of the checkout's list (0 SAVE10, 1 AQUA15). */
    protected void pickPromo(ApplyPromocodeFragment promo, int position) throws Exception {
        // onScreen is used rather than row() because the click must land on a row the list has
        // attached, where the adapter's click handlers live.
        onScreen(rows(promo, R.id.recyclerview_promocode, 2), position).findViewById(R.id.radioButton).performClick();
        idle();
    }

    /** Booking summary -> Place order. */
    protected void placeOrder(BookingSummaryFragment summary) {
        summary.getView().findViewById(R.id.textview_placeOrder).performClick();
        idle();
    }

    /** A tap on the row at the given position, as a finger would give it. */
    protected void tapRow(RecyclerView list, int position) throws Exception {
        // Settling first keeps the progress overlay from catching the tap.
        settle(list);
        View row = onScreen(list, position);
        // getLeft and getTop are relative to the list, which is where dispatchTouchEvent expects
        // coordinates. The tap lands in the middle of the row.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 10 ms apart read as a tap to the list's touch
        // listeners. The idle below runs whatever the tap posted.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
