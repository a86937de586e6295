/*
 * Drives the catalog screens of MainUI under Robolectric: the category tree and back navigation, a
 * leaf category's paged product list, the banner pager and its dots, and the filter panel. Views
 * are clicked or tapped, and lists are read through Shop.row and Shop.text. Shop.await covers rows
 * that arrive later. The banner test also rebuilds an activity with recreate to see its pager
 * pages restored.
 */
package com.briritia.gawgaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelix.gawgaw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * Checks that each category level replaces the list's rows and that back returns one level at
     * a time. The last back ends on the catalog's main view with back hidden.
     */
    @Test
    public void categoriesOpenLevelByLevelAndBackClimbsTheStack() {
        MainUI main = Shop.main();
        ListView sub = main.findViewById(R.id.list_subcategory);
        Shop.tap(main.findViewById(R.id.for_dogs));
        // Dogs has two subcategories, the first being dog food.
        Shop.await(() -> sub.isShown() && sub.getAdapter().getCount() == 2);
        assertEquals("Корм для собак", Shop.text(Shop.row(sub, 0), R.id.product_name));
        Shop.row(sub, 0).performClick();
        Shop.await(() -> "Сухой корм".equals(Shop.text(Shop.row(sub, 0), R.id.product_name)));
        main.findViewById(R.id.back).performClick();
        Shop.await(() -> "Корм для собак".equals(Shop.text(Shop.row(sub, 0), R.id.product_name)));
        // The second back leaves the category list for the catalog's main view.
        main.findViewById(R.id.back).performClick();
        assertTrue(main.findViewById(R.id.catalog_main).isShown());
        assertFalse(main.findViewById(R.id.back).isShown());
    }

    /**
     * Opens dogs, dog food, dry food, then checks the product rows and that a second page was
     * added.
     */
    @Test
    public void leafCategoryListsProductsAndLoadsTheNextPageAtTheLastRow() {
        MainUI main = Shop.main();
        ListView sub = main.findViewById(R.id.list_subcategory);
        ListView products = main.findViewById(R.id.list_product);
        Shop.tap(main.findViewById(R.id.for_dogs));
        Shop.row(sub, 0).performClick();
        Shop.await(() -> "Сухой корм".equals(Shop.text(Shop.row(sub, 0), R.id.product_name)));
        Shop.row(sub, 0).performClick();
        // a page holds five products; the fifth row is on screen at once, so the second page follows
        Shop.await(() -> products.isShown() && products.getAdapter().getCount() == 7);
        // The filter button is shown with the product list.
        assertTrue(main.findViewById(R.id.filter).isShown());
        View first = Shop.row(products, 0);
        assertEquals("Acana Adult сухой корм", Shop.text(first, R.id.product_name));
        // The price line gives the lowest price, from 990.
        assertEquals("от 990 р", Shop.text(first, R.id.product_prices));
        assertEquals("Скидка", Shop.text(first, R.id.label_text));
        // Only the first of these two rows carries a label; the second row's label is GONE.
        assertEquals(View.GONE, Shop.row(products, 1).findViewById(R.id.label).getVisibility());
        // Row 6, the last of seven, comes from the second page.
        assertEquals("Acana Puppy", Shop.text(Shop.row(products, 6), R.id.product_name));
    }

    /**
     * Checks the banner pager: two pages, a dot per page that follows the current page, and a tap
     * that opens the banner's products. It also checks that pages are back after a recreate.
     */
    @Test
    public void bannersPageWithTheirDotsAndATapOpensTheActionsProducts() {
        MainUI main = Shop.main();
        ViewPager pager = main.findViewById(R.id.pager);
        LinearLayout dots = main.findViewById(R.id.pager_indicator);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isSelected());
        // Moving to page 1 selects dot 1 and clears dot 0.
        pager.setCurrentItem(1);
        Shop.settle();
        assertFalse(dots.getChildAt(0).isSelected());
        assertTrue(dots.getChildAt(1).isSelected());
        // A down and up 2 pixels and 10 ms apart stay within the touch slop, so they make a tap,
        // not a swipe, and open page 1's banner products.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 52, 20, 0));
        ListView products = main.findViewById(R.id.list_product);
        Shop.await(() -> products.isShown() && products.getAdapter().getCount() == 1);
        assertEquals("Консервы Royal Canin", Shop.text(Shop.row(products, 0), R.id.product_name));

        // a screen the system recreates (a turn of the device) gets its pages back with their banners
        ActivityController<MainUI> turned = Robolectric.buildActivity(MainUI.class).setup();
        // A separate activity waits until both dots exist, so its banners are loaded before
        // recreate.
        Shop.await(() -> ((LinearLayout) turned.get().findViewById(R.id.pager_indicator)).getChildCount() == 2);
        turned.recreate();
        Shop.await(() -> ((LinearLayout) turned.get().findViewById(R.id.pager_indicator)).getChildCount() == 2);
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its pages,
        // so this finds page 0 after the recreate.
        Fragment page = turned.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // The restored page has a view, not an empty fragment.
        assertNotNull(page.getView());
    }

    /**
     * Checks that the filter panel is built from the category: a numeric range with its bounds as
     * hints and clamping, and a selector whose options open on demand. Applying both narrows the
     * list.
     */
    @Test
    public void filtersAreBuiltFromTheCategoryAndApplied() {
        MainUI main = Shop.main();
        ListView products = Shop.dryFood(main);
        TextView button = main.findViewById(R.id.filter);
        button.performClick();
        // The same button toggles between ФИЛЬТР and ПРИМЕНИТЬ, applying the filters on the second
        // press.
        assertEquals("ПРИМЕНИТЬ", button.getText().toString());
        LinearLayout filters = main.findViewById(R.id.content_filter_dynamic);
        assertEquals(2, filters.getChildCount());
        View weight = filters.getChildAt(0);
        View taste = filters.getChildAt(1);
        assertEquals("Вес, кг:", Shop.text(weight, R.id.name));
        // The hints show the category's weight range, 1.0 to 15.0 kg.
        assertEquals("1.0", ((EditText) weight.findViewById(R.id.from)).getHint().toString());
        assertEquals("15.0", ((EditText) weight.findViewById(R.id.to)).getHint().toString());
        EditText to = weight.findViewById(R.id.to);
        to.setText("99");
        // 99 is above the upper bound and is replaced with 15.0.
        assertEquals("15.0", to.getText().toString());
        ((EditText) weight.findViewById(R.id.from)).setText("3");
        // The range applied is 3 to 7 kg.
        to.setText("7");

        assertEquals("Вкус", Shop.text(taste, R.id.name_selector));
        LinearLayout options = taste.findViewById(R.id.selector_list);
        // The selector's options stay GONE until the hider is clicked.
        assertEquals(View.GONE, options.getVisibility());
        taste.findViewById(R.id.hider).performClick();
        assertEquals(3, options.getChildCount());
        assertEquals("Ягнёнок", Shop.text(options.getChildAt(2), R.id.name));
        // The third option, Ягнёнок, is chosen.
        options.getChildAt(2).performClick();

        button.performClick();
        assertEquals("ФИЛЬТР", button.getText().toString());
        // A weight of 3 to 7 and lamb leave two products, awaited since the list refills after the
        // press.
        Shop.await(() -> products.getAdapter().getCount() == 2);
        assertEquals("Brit Care ягнёнок", Shop.text(Shop.row(products, 0), R.id.product_name));
        assertEquals("Pro Plan ягнёнок", Shop.text(Shop.row(products, 1), R.id.product_name));
    }
}
