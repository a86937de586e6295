/*
 * Exercises the product card, favourites, search and the recently viewed list on a MainUI prepared
 * by Shop.main. Each test navigates with the Shop helpers, which idle the main looper until the
 * server's answers fill lists and containers, and then asserts on texts, selection states and
 * adapter counts. The card test also covers a refused purchase of an out-of-stock variant and the
 * basket counter after a successful one.
 */
package com.briritia.gawgaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import by.renvivia.widgets.LazyImage;

import com.qualelix.gawgaw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    @Test
    public void cardShowsVariantsAndRefusesAnOutOfStockOne() {
        MainUI main = Shop.main();
        ListView products = Shop.dryFood(main);
        // Shop.open empties the shared variants container before the click, so its wait for
        // children passes only once this card's variants are built.
        LinearLayout variants = Shop.open(main, products, 0);
        assertEquals("Acana Adult сухой корм", Shop.text(main, R.id.product_tittle));
        assertTrue(Shop.text(main, R.id.product_text).contains("всех пород"));
        assertEquals("Скидка", Shop.text(main.findViewById(R.id.label1), R.id.label_text1));
        assertEquals("http://shop.example/img/101.png", ((LazyImage) main.findViewById(R.id.product_image)).getOptions().getUrl());
        // Two variant rows: the first can be bought and the second is out of stock, as the two
        // clicks below show.
        assertEquals(2, variants.getChildCount());
        View inStock = variants.getChildAt(0);
        // Amounts print as Java double text followed by the currency, so a price of 1200 shows as
        // "1200.0" plus the suffix.
        assertEquals("1200.0 руб.", Shop.text(inStock, R.id.product_cost));
        assertEquals("990.0 руб.", Shop.text(inStock, R.id.product_cost_action));
        assertEquals("2.0 кг", Shop.text(inStock, R.id.product_weight));
        assertEquals("12.0", Shop.text(inStock, R.id.product_bonus));

        // Buying the out-of-stock variant must only show the no-product toast and leave the basket
        // indicator hidden.
        variants.getChildAt(1).findViewById(R.id.product_buy).performClick();
        assertEquals(main.getString(R.string.dialog_no_product), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_menu_basket_indicator).getVisibility());

        inStock.findViewById(R.id.product_buy).performClick();
        // The basket indicator sits in the bottom_la4 tab and counts one package after this single
        // purchase.
        assertEquals("1", Shop.text(main.findViewById(R.id.bottom_la4), R.id.bottom_menu_basket_indicator));
        // one package of this variant, whatever the other variant's package holds
        assertEquals("1", Shop.text(variants.getChildAt(0), R.id.product_count));

        // an action price on a product with no mark: no mark colour for it
        main.findViewById(R.id.back).performClick();
        // Back returns to the product list, and the same variants container is refilled for row 1.
        variants = Shop.open(main, products, 1);
        assertEquals("1350.0 руб.", Shop.text(variants.getChildAt(0), R.id.product_cost_action));
    }

    @Test
    public void favouritesAreAddedListedOpenedAndRemoved() {
        MainUI main = Shop.main();
        ListView products = Shop.dryFood(main);
        Shop.open(main, products, 1);
        // The star's selected state reflects whether the open product is a favourite.
        View star = main.findViewById(R.id.add_to_favorite);
        assertFalse(star.isSelected());
        star.performClick();
        assertTrue(star.isSelected());

        // bottom_la3 switches to the favourites tab.
        main.findViewById(R.id.bottom_la3).performClick();
        ListView favourites = main.findViewById(R.id.list_favorite);
        assertTrue(favourites.isShown());
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals("Brit Care ягнёнок", Shop.text(Shop.row(favourites, 0), R.id.product_name));
        // Reopening the product from favourites shows the same card with the star still selected,
        // so the state follows the product and not the earlier click.
        Shop.open(main, favourites, 0);
        assertEquals("Brit Care ягнёнок", Shop.text(main, R.id.product_tittle));
        assertTrue(star.isSelected());
        star.performClick();
        // Unstarring updates the favourites adapter in place, dropping its count from 1 to 0
        // without reopening the tab.
        assertEquals(0, favourites.getAdapter().getCount());
    }

    @Test
    public void searchListsMatchesAndRecentlyViewedKeepsTheLastTenNewestFirst() {
        MainUI main = Shop.main();
        ListView products = main.findViewById(R.id.list_product);
        ((EditText) main.findViewById(R.id.search_text)).setText("royal");
        main.findViewById(R.id.search_start).performClick();
        // The search results replace the catalog, so the list must be shown and hold the four
        // matches.
        Shop.await(() -> products.isShown() && products.getAdapter().getCount() == 4);
        assertEquals("Royal Canin Mini", Shop.text(Shop.row(products, 0), R.id.product_name));

        // Back leaves the results, so the next search starts from the catalog again.
        main.findViewById(R.id.back).performClick();
        ((EditText) main.findViewById(R.id.search_text)).setText("");
        main.findViewById(R.id.search_start).performClick();
        // the third page comes when the tenth row is scrolled into view
        Shop.row(products, 9);
        // A count of 11 appears only after that later page has been requested and answered.
        Shop.await(() -> products.getAdapter().getCount() == 11);
        // Eleven products are opened and closed, one more than the recent list keeps, so the first
        // one opened is dropped.
        for (int i = 0; i < 11; i++) {
            Shop.open(main, products, i);
            main.findViewById(R.id.back).performClick();
        }
        ListView last = main.findViewById(R.id.list_last);
        assertEquals(10, last.getAdapter().getCount());
        // Row 0 of the recent list must be the product opened last, at index 10.
        assertEquals("Корм для попугаев", Shop.text(last.getAdapter().getView(0, null, last), R.id.product_name));
    }
}
