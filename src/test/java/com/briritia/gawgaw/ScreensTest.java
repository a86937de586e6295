/*
 * Opens the secondary screens with Robolectric and checks their lists, tabs and navigation: brands
 * grouped under letters with a letter index, paged news with an item opened from a push, the two
 * delivery tabs, the side menu entries, the info screens and the double back press on MainUI.
 * Network answers come from the shop server and are awaited with the Shop helpers. The brands and
 * news tests also cover a screen closed in the middle of a load and a start with no network.
 */
package com.briritia.gawgaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.qualelix.gawgaw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void brandsStandInTwoColumnsUnderLettersAndOneOpensItsProductsInMainUI() {
        Shop.server();
        // The controller is kept so MainUI can be paused and resumed after a brand is chosen in
        // another activity.
        ActivityController<MainUI> controller = Robolectric.buildActivity(MainUI.class).setup();
        MainUI main = controller.get();
        Shop.await(main::isFinishing);
        Brands brands = Robolectric.buildActivity(Brands.class).setup().get();
        ListView list = brands.findViewById(R.id.list_brand);
        ListView letters = brands.findViewById(R.id.navigation_brand);
        // Eight rows: a letter row opens each group and its brands follow two to a row, so B's two
        // brands share row 3 and R's letter lands on row 6.
        Shop.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        // A: Acana; B: Beeztees, Brit; P: Pro Plan; R: Royal Canin
        assertEquals(4, letters.getAdapter().getCount());
        assertEquals("A", Shop.text(Shop.row(list, 0), R.id.letter));
        assertEquals("Acana", Shop.text(Shop.row(list, 1), R.id.left_text));
        // A row holding a single brand hides its right-hand picture.
        assertEquals(View.INVISIBLE, Shop.row(list, 1).findViewById(R.id.brand_picture_right).getVisibility());
        assertEquals("Beeztees", Shop.text(Shop.row(list, 3), R.id.left_text));
        assertEquals("Brit", Shop.text(Shop.row(list, 3), R.id.right_text));
        assertEquals("R", Shop.text(Shop.row(letters, 3), R.id.letter));
        // Tapping a letter in the index scrolls the brand list to that letter's row.
        Shop.row(letters, 3).findViewById(R.id.letter).performClick();
        Shop.settle();
        // the list scrolls to R's letter row, 6
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= 6);

        // Choosing the right-hand brand of row 3 finishes Brands, and MainUI shows that brand's
        // products once it is resumed.
        Shop.row(list, 3).findViewById(R.id.brand_picture_right).performClick();
        assertTrue(brands.isFinishing());
        controller.pause().resume();
        ListView products = main.findViewById(R.id.list_product);
        Shop.await(() -> products.isShown() && products.getAdapter().getCount() == 2);
        assertEquals("Brit Care ягнёнок", Shop.text(Shop.row(products, 0), R.id.product_name));

        // closed while loading: the wait goes with the screen and the late answer fills nothing
        java.util.List<Runnable> loading = new java.util.ArrayList<>();
        // Background tasks are only queued here, so the screen can be destroyed before its load
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        ActivityController<Brands> closed = Robolectric.buildActivity(Brands.class).setup();
        closed.pause().stop().destroy();
        // Destroying the screen must also close its loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The executor is reset first, so running the queued tasks and anything they start behaves
        // as usual.
        ShadowPausedAsyncTask.reset();
        loading.forEach(Runnable::run);
        Shop.settle();
        // The late result must not set an adapter on the destroyed screen's list.
        assertEquals(null, ((ListView) closed.get().findViewById(R.id.list_brand)).getAdapter());
    }

    @Test
    public void newsPagesOpenAnItemAndGoBack() {
        Shop.server();
        News news = Robolectric.buildActivity(News.class).setup().get();
        ListView list = news.findViewById(R.id.list_news);
        // The first page brings six rows.
        Shop.await(() -> list.getAdapter().getCount() == 6);
        // six a page; the next one comes when the sixth row is shown
        Shop.row(list, 5);
        Shop.await(() -> list.getAdapter().getCount() == 8);
        assertEquals("Новые бренды", Shop.text(Shop.row(list, 1), R.id.tittle));
        // Tapping a row replaces the list with the opened item's title and text.
        Shop.row(list, 1).performClick();
        assertTrue(news.findViewById(R.id.open_news).isShown());
        assertEquals("Новые бренды", Shop.text(news, R.id.tittle_new));
        assertEquals("В каталоге появились новые бренды.", Shop.text(news, R.id.text));
        // Back first closes the opened item and shows the list again; the back button then
        // finishes the screen.
        news.onBackPressed();
        assertTrue(list.isShown());
        news.findViewById(R.id.back).performClick();
        assertTrue(news.isFinishing());

        // With a messageId extra, the screen opens that item by itself once it has loaded.
        News pushed = Robolectric.buildActivity(News.class, new Intent().putExtra("messageId", "7")).setup().get();
        Shop.await(() -> pushed.findViewById(R.id.open_news).isShown());
        assertEquals("Ветпрепараты", Shop.text(pushed, R.id.tittle_new));
        // the list's next page does not open the pushed item again
        pushed.onBackPressed();
        ListView pushedList = pushed.findViewById(R.id.list_news);
        Shop.row(pushedList, 5);
        Shop.await(() -> pushedList.getAdapter().getCount() == 8);
        // Settling after the page arrives gives a second opening of the pushed item time to happen
        // before it is checked.
        Shop.settle();
        assertFalse(pushed.findViewById(R.id.open_news).isShown());

        // with no network the list stays empty and the wait closes
        ActivityController<News> offline = Robolectric.buildActivity(News.class);
        Shop.offline(offline::setup);
        // With no network the adapter is still set but holds no rows, and the loading dialog is
        // closed.
        assertEquals(0, ((ListView) offline.get().findViewById(R.id.list_news)).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deliveryHasTwoTabsAndTheRussiaTabLoadsTheCityList() {
        Delivery delivery = Robolectric.buildActivity(Delivery.class).setup().get();
        // The left tab starts selected and shows its content.
        assertTrue(delivery.findViewById(R.id.left_button).isSelected());
        // The tab contents use IDs from the library's R class, which ResourcesTest checks are
        // equal to the app's.
        assertTrue(delivery.findViewById(by.renvivia.R.id.left).isShown());
        assertFalse(delivery.findViewById(by.renvivia.R.id.right).isShown());
        delivery.findViewById(R.id.right_button).performClick();
        assertTrue(delivery.findViewById(R.id.right_button).isSelected());
        assertFalse(delivery.findViewById(R.id.left_button).isSelected());
        assertTrue(delivery.findViewById(by.renvivia.R.id.right).isShown());
        // The right tab loads its HTML through loadDataWithBaseURL, and that data must contain the
        // city list.
        assertTrue(shadowOf((WebView) delivery.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("Ярославль"));
        delivery.findViewById(R.id.back).performClick();
        assertTrue(delivery.isFinishing());
    }

    @Test
    public void sideMenuOpensEveryEntryAndBackAsksTwiceBeforeLeaving() {
        MainUI main = Shop.main();
        // The shadow view covers the screen while the side menu is open, and tapping it closes the
        // menu.
        View shadow = main.findViewById(R.id.shadow);
        main.findViewById(R.id.smlOpener).performClick();
        assertTrue(main.findViewById(R.id.menu_catalog1).isShown());
        assertTrue(shadow.isShown());
        shadow.performClick();
        assertFalse(main.findViewById(R.id.menu_catalog1).isShown());

        // Eight entries against seven screens: the last entry starts no screen and dials the
        // shop's phone instead.
        int[] entries = {R.id.menu_catalog2, R.id.menu_catalog3, R.id.menu_catalog4, R.id.menu_catalog5,
                R.id.menu_catalog6, R.id.menu_catalog7, R.id.menu_catalog8, R.id.menu_catalog9};
        Class<?>[] screens = {Brands.class, Authorization.class, News.class, Bonuses.class,
                Delivery.class, Payment.class, AboutUs.class};
        for (int i = 0; i < entries.length; i++) {
            // The menu is reopened on every pass because each entry closes it.
            main.findViewById(R.id.smlOpener).performClick();
            main.findViewById(entries[i]).performClick();
            assertFalse(shadow.isShown());
            Intent started = shadowOf(main).getNextStartedActivity();
            // Indexes 0 to 6 expect a screen, and index 7, the menu_catalog9 entry, expects the
            // dial intent.
            if (i < screens.length) {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_DIAL, started.getAction());
                assertEquals("tel:80000000000", started.getDataString());
            }
        }
        // The last three entries switch MainUI's own tabs instead of starting activities.
        main.findViewById(R.id.menu_catalog10).performClick();
        assertTrue(main.findViewById(R.id.content_favorite).isShown());
        main.findViewById(R.id.menu_catalog11).performClick();
        assertTrue(main.findViewById(R.id.content_basket).isShown());
        main.findViewById(R.id.menu_catalog1).performClick();
        assertTrue(main.findViewById(R.id.content_catalog).isShown());

        String[] texts = {"За каждую покупку", "Заказ можно оплатить", "Интернет-магазин"};
        Class<?>[] info = {Bonuses.class, Payment.class, AboutUs.class};
        for (int i = 0; i < info.length; i++) {
            // asSubclass fails at once if an info screen class does not extend InfoScreen, before
            // it is built.
            InfoScreen screen = (InfoScreen) Robolectric.buildActivity(info[i].asSubclass(InfoScreen.class)).setup().get();
            assertTrue(Shop.text(screen, R.id.text).startsWith(texts[i]));
            screen.findViewById(R.id.back).performClick();
            assertTrue(screen.isFinishing());
        }

        // The first back press only shows the exit prompt.
        main.onBackPressed();
        assertEquals("Для выхода нажмите еще раз", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // A second press right away adds no toast.
        main.onBackPressed();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // After three seconds of main looper time the first press has lapsed, so the next press
        // prompts again with one more toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
