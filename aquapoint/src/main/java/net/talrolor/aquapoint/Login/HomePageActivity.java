/*
 * Builds the shop's main screen on each creation: a toolbar with a drawer toggle, a four-entry
 * drawer list, and a content frame into which showFragment swaps fragments. Drawer clicks and the
 * cart icon both go through showFragment and onto the back stack, while the first HomeFragment
 * goes in without a back-stack entry. The static fields are written here and read elsewhere, so
 * they refer to the most recently created instance and its menu.
 */
package net.talrolor.aquapoint.Login;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import net.talrolor.aquapoint.Adapter.DrawerListAdapter;
import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.CountDrawable;
import net.talrolor.aquapoint.Fragments.CartFragment;
import net.talrolor.aquapoint.Fragments.CategoryListFragment;
import net.talrolor.aquapoint.Fragments.HomeFragment;
import net.talrolor.aquapoint.Fragments.OrderHistoryFragment;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

/**
 * The shop's main screen: a toolbar with the cart icon and its count badge, a navigation drawer
 * (Home, Categories, Cart, My Orders) and R.id.content_frame, which starts on HomeFragment and
 * hosts every other fragment.
 */
public class HomePageActivity extends AppCompatActivity {

    /**
     * Read by the fragments: activity is finished by HomeFragment on Back, menu holds the cart
     * icon whose badge they update, fragmentPosition is the drawer entry shown (null once a
     * product list is open).
     */
    public static Activity activity;
    public static Menu menu;
    public static Integer fragmentPosition;

    DrawerLayout drawerLayout;
    ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // This is overwritten on every creation, including after a rotation, so code reading the
        // static field sees the newest instance.
        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        // Needed after addDrawerListener so the toolbar shows the drawer icon in its current open
        // or closed state from the start.
        toggle.syncState();

        drawerList = (ListView) findViewById(R.id.drawer_list);
        ArrayList<String> titles = new ArrayList<>(Arrays.asList("Home", "Categories", "Cart", "My Orders"));
        // titles, icons and the fragments array in the click listener are matched by index, so all
        // three must keep the same order and length.
        int[] icons = {R.drawable.ic_menu_home, R.drawable.ic_menu_categories, R.drawable.ic_menu_cart, R.drawable.ic_menu_orders};
        drawerList.setAdapter(new DrawerListAdapter(this, titles, icons));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // New fragment instances are built on every click, so each drawer choice starts
                // from a fresh fragment with no carried-over state.
                Fragment[] fragments = {new HomeFragment(), new CategoryListFragment(), new CartFragment(), new OrderHistoryFragment()};
                fragmentPosition = position;
                showFragment(fragments[position], true);
                drawerLayout.closeDrawers();
            }
        });

        // Runs only on the first creation; after a configuration change the FragmentManager
        // restores the fragment that was showing, and replacing it here would lose the user's
        // place.
        if (savedInstanceState == null) {
            fragmentPosition = 0;
            // Kept off the back stack so that Back from home does not pop to an empty frame.
            showFragment(new HomeFragment(), false);
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allows the commit even after the activity state has been saved; if that happens, the
        // swap may be lost on recreation instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Keeps the menu for the fragments and starts the cart badge from the stored count.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        getMenuInflater().inflate(R.menu.menu_home, optionsMenu);
        menu = optionsMenu;
        String cartCount = PreferenceHandler.getPreferenceFromString(this, Myconstants.cartCount);
        CountDrawable badge = new CountDrawable(this);
        badge.setCount(cartCount == null ? "0" : cartCount);
        LayerDrawable cartIcon = (LayerDrawable) optionsMenu.findItem(R.id.ic_cart).getIcon();
        // mutate gives this menu its own copy of the layer drawable, so swapping the badge layer
        // does not change other users of the same drawable resource.
        cartIcon.mutate();
        cartIcon.setDrawableByLayerId(R.id.ic_group_count, badge);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ic_cart) {
            // Unlike drawer clicks, opening the cart from the toolbar leaves fragmentPosition
            // unchanged.
            showFragment(new CartFragment(), true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
