/*
 * Launches the main screen with Robolectric against the shop server and checks that two banner
 * page indicators appear and the dog catalog entry is shown. It then waits for the activity to
 * finish itself and checks that a saved device token reached the server's device log. A second
 * launch with the server stopped still shows the catalog but builds no indicators.
 */
package com.briritia.gawgaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;

import com.qualelix.gawgaw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainUITest {
    @Test
    public void startShowsCatalogAndBannersRegistersPushThenClosesOnLicenceRefusal() {
        Shop.server();
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        // Shop.await idles the main looper between polls, because the banner answers arrive on
        // other threads and only reach the views through posted work.
        Shop.await(() -> ((LinearLayout) main.findViewById(R.id.pager_indicator)).getChildCount() == 2);
        assertTrue(main.findViewById(R.id.for_dogs).isShown());
        // Finishing is awaited before the token is read, so the startup requests have run by then.
        Shop.await(main::isFinishing);
        String token = main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", "");
        assertTrue(token.length() > 0);
        Shop.await(() -> Shop.server().deviceLog.toString().contains("addInfo"));
        assertTrue(Shop.server().deviceLog.toString().contains(token));

        // with no network the catalog stays, with no banners
        ActivityController<MainUI> offline = Robolectric.buildActivity(MainUI.class);
        // Shop.offline stops the server only for setup and restarts it in a finally block, so
        // later tests find it running.
        Shop.offline(offline::setup);
        assertEquals(0, ((LinearLayout) offline.get().findViewById(R.id.pager_indicator)).getChildCount());
        assertTrue(offline.get().findViewById(R.id.for_dogs).isShown());
    }
}
