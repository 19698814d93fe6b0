package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Fragments.ProductDetailsFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.junit.Test;

public class ProductDetailsTest extends ShopTestBase {

    @Test
    public void showsProductAndAddToCartUpdatesStoredCount() throws Exception {
        HomePageActivity home = registerThroughApp();
        ProductDetailsFragment details = new ProductDetailsFragment();
        Bundle args = new Bundle();
        args.putString("productId", "501");
        details.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, details).commitNow();
        final TextView price = details.getView().findViewById(R.id.textview_productAmount);
        waitFor(() -> price.getText().toString().equals("Rs.120"));
        details.getView().findViewById(R.id.button_addToCart).performClick();
        waitForToast("Product added to cart");
        assertEquals("1", PreferenceHandler.getPreferenceFromString(home, Myconstants.cartCount));
    }
}
