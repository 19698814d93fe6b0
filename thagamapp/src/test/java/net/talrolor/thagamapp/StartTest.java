package net.talrolor.thagamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Login.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ShopTestBase {

    @Test
    public void launcherLoadsConfigRegistersAndShowsHome() throws Exception {
        Activity register = startApp();
        assertTrue(register instanceof RegisterActivity);
        final Spinner country = register.findViewById(R.id.spinner_country);
        waitFor(() -> country.getAdapter() != null && country.getAdapter().getCount() > 1);
        country.setSelection(1);
        final Spinner state = register.findViewById(R.id.spinner_sate);
        waitFor(() -> state.getAdapter() != null && state.getAdapter().getCount() > 1);
        state.setSelection(1);
        ((TextView) register.findViewById(R.id.edittext_name)).setText("Asha");
        ((TextView) register.findViewById(R.id.edittext_emailId)).setText("asha@mail.com");
        ((TextView) register.findViewById(R.id.edittext_password)).setText("secret");
        ((TextView) register.findViewById(R.id.editext_phoneNumber)).setText("9876543210");
        ((TextView) register.findViewById(R.id.edittext_pincode)).setText("600001");
        register.findViewById(R.id.button_register).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(register).peekNextStartedActivity() != null);
        Activity home = launch(org.robolectric.Shadows.shadowOf(register).getNextStartedActivity());
        assertTrue(home instanceof HomePageActivity);
        final RecyclerView list = home.findViewById(R.id.recyclerview_homeList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
