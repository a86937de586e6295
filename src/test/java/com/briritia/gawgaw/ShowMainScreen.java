/*
 * Launches MainUI under Robolectric and builds one report of what it shows, printed only at the
 * end. It waits for the banner indicator before counting banners, lists the catalog's text rows,
 * taps the dog category, waits for its subcategory list to fill, then waits for the activity to
 * finish.
 */
package com.briritia.gawgaw;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelix.gawgaw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches MainUI against the shop stand-in and prints what the main
 * screen shows. Not one of the tests (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {
    @Test
    public void show() {
        Shop.server();
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The banner count read next is taken only after the indicator has at least one child.
        Shop.await(() -> ((LinearLayout) main.findViewById(R.id.pager_indicator)).getChildCount() > 0);
        StringBuilder out = new StringBuilder("\n== MainUI ==\nBanners: " + pager.getAdapter().getCount() + "\nCatalog:\n");
        LinearLayout catalog = main.findViewById(R.id.catalog);
        for (int i = 0; i < catalog.getChildCount(); i++) {
            // Only TextView children are listed; any other view in the catalog is skipped.
            if (catalog.getChildAt(i) instanceof TextView) out.append("  ").append(((TextView) catalog.getChildAt(i)).getText()).append('\n');
        }
        Shop.tap(main.findViewById(R.id.for_dogs));
        ListView sub = main.findViewById(R.id.list_subcategory);
        Shop.await(() -> sub.getAdapter().getCount() > 0);
        out.append("Товары для собак:\n");
        for (int i = 0; i < sub.getAdapter().getCount(); i++) {
            out.append("  ").append(Shop.text(Shop.row(sub, i), R.id.product_name)).append('\n');
        }
        // Nothing is printed until MainUI reports it is finishing.
        Shop.await(main::isFinishing);
        out.append("Licence server refused: MainUI closes.\n");
        System.out.println(out);
    }
}
