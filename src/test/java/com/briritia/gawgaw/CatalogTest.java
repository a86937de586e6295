package com.briritia.gawgaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.qualelix.gawgaw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    @Test
    public void categoriesOpenLevelByLevelAndBackClimbsTheStack() {
        MainUI main = Shop.main();
        ListView sub = main.findViewById(R.id.list_subcategory);
        Shop.tap(main.findViewById(R.id.for_dogs));
        Shop.await(() -> sub.isShown() && sub.getAdapter().getCount() == 2);
        assertEquals("Корм для собак", Shop.text(Shop.row(sub, 0), R.id.product_name));
        Shop.row(sub, 0).performClick();
        Shop.await(() -> "Сухой корм".equals(Shop.text(Shop.row(sub, 0), R.id.product_name)));
        main.findViewById(R.id.back).performClick();
        Shop.await(() -> "Корм для собак".equals(Shop.text(Shop.row(sub, 0), R.id.product_name)));
        main.findViewById(R.id.back).performClick();
        assertTrue(main.findViewById(R.id.catalog_main).isShown());
        assertFalse(main.findViewById(R.id.back).isShown());
    }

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
        assertTrue(main.findViewById(R.id.filter).isShown());
        View first = Shop.row(products, 0);
        assertEquals("Acana Adult сухой корм", Shop.text(first, R.id.product_name));
        assertEquals("от 990 р", Shop.text(first, R.id.product_prices));
        assertEquals("Скидка", Shop.text(first, R.id.label_text));
        assertEquals(View.GONE, Shop.row(products, 1).findViewById(R.id.label).getVisibility());
        assertEquals("Acana Puppy", Shop.text(Shop.row(products, 6), R.id.product_name));
    }
}
