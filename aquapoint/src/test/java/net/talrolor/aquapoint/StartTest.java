package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.talrolor.aquapoint.Fragments.HomeFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;

import org.junit.Test;

public class StartTest extends ShopTestBase {

    @Test
    public void launcherLoadsConfigRegistersAndShowsHomeSubcategoriesByName() throws Exception {
        HomePageActivity home = registerThroughApp();
        assertTrue(shown(home) instanceof HomeFragment);
        final RecyclerView list = home.findViewById(R.id.recyclerview_homeList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        waitFor(() -> list.getLayoutManager().findViewByPosition(0) != null);
        TextView first = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.list_name);
        assertEquals("Bottled Water", first.getText().toString());
    }
}
