/*
 * Exercises the basket under Robolectric. It covers adding goods from the catalog, changing and
 * removing rows, and totals with delivery and bonuses. It also covers sending an order with each
 * payment method and the delivery date and time dialogs. Most tests start from fill, which buys
 * through the product screens and opens the basket tab, so each starts with 2430 of goods. Results
 * from the test server are awaited with Shop.await, while totals worked out on screen are asserted
 * at once after a click.
 */
package com.briritia.gawgaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cardpayment.CardPaymentActivity;

import com.qualelix.gawgaw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {
    /** Two Acana Adult at 990 and one Brit Premium at 450, then the basket tab. */
    private static ListView fill(MainUI main) {
        ListView products = Shop.dryFood(main);
        LinearLayout variants = Shop.open(main, products, 0);
        // Buying the same variant twice raises one row's count instead of adding a second row.
        variants.getChildAt(0).findViewById(R.id.product_buy).performClick();
        variants.getChildAt(0).findViewById(R.id.product_buy).performClick();
        // Back leaves the variants view so the next product can be opened from the same list.
        main.findViewById(R.id.back).performClick();
        variants = Shop.open(main, products, 2);
        variants.getChildAt(0).findViewById(R.id.product_buy).performClick();
        // bottom_la4 is the basket tab.
        main.findViewById(R.id.bottom_la4).performClick();
        return main.findViewById(R.id.list_basket);
    }

    /**
     * Checks the row rules: a repeated buy increments, a count stops at 1, a dialog can set any
     * count, and delete removes the row and lowers the tab's indicator.
     */
    @Test
    public void buyingAddsOrIncrementsRowsThatTheBasketChanges() {
        MainUI main = Shop.main();
        ListView basket = fill(main);
        assertEquals(2, basket.getAdapter().getCount());
        // The indicator counts rows, 2, not the three items bought.
        assertEquals("2", Shop.text(main.findViewById(R.id.bottom_la4), R.id.bottom_menu_basket_indicator));
        View acana = Shop.row(basket, 0);
        assertEquals("2", Shop.text(acana, R.id.product_count));
        // 2 × 990 + 450 = 2430.
        assertEquals("2430.0р", Shop.text(main, R.id.price_order));

        acana.findViewById(R.id.product_count_increment).performClick();
        assertEquals("3", Shop.text(Shop.row(basket, 0), R.id.product_count));
        Shop.row(basket, 0).findViewById(R.id.product_count_decrement).performClick();
        Shop.row(basket, 0).findViewById(R.id.product_count_decrement).performClick();
        // From 3, three decrements would reach 0, but the count stays at 1; a row is removed with
        // delete instead.
        Shop.row(basket, 0).findViewById(R.id.product_count_decrement).performClick();
        assertEquals("1", Shop.text(Shop.row(basket, 0), R.id.product_count));

        Shop.row(basket, 1).findViewById(R.id.product_count).performClick();
        // Tapping the count opens a dialog, which is the latest one shown.
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.count)).setText("4");
        count.findViewById(R.id.save).performClick();
        assertEquals("4", Shop.text(Shop.row(basket, 1), R.id.product_count));
        // 990 + 4 × 450 = 2790.
        assertEquals("2790.0р", Shop.text(main, R.id.price_order));

        Shop.row(basket, 0).findViewById(R.id.delete).performClick();
        assertEquals(1, basket.getAdapter().getCount());
        // The deleted row's place is taken by the remaining Brit Premium.
        assertEquals("Brit Premium курица", Shop.text(Shop.row(basket, 0), R.id.product_name));
        assertEquals("1", Shop.text(main.findViewById(R.id.bottom_la4), R.id.bottom_menu_basket_indicator));
    }

    /**
     * Checks the basket summary: goods, the delivery price for the goods' range, the user's own
     * delivery price and the bonus discount.
     */
    @Test
    public void totalsAddDeliveryByPriceRangeTheUsersDeliveryAndUsableBonuses() {
        MainUI main = Shop.main();
        fill(main);
        // 2 шт. counts rows, like the tab indicator.
        assertEquals("2 шт.", Shop.text(main, R.id.basket_count_product));
        assertEquals("28.00", Shop.text(main, R.id.basket_count_bonus));
        // 2430 of goods plus 150 delivery for that range gives 2580.
        assertEquals("2580.00 р", Shop.text(main, R.id.basket_count_price));
        assertEquals("150.00  р", Shop.text(main, R.id.basket_deliveryPrice));

        // bonuses pay at most max_use (20%) of the goods, 486 of 2430, and no more than the balance
        main.getSharedPreferences("user", 0).edit().putString("bonus_count", "100").commit();
        // The balance is read when the radio is clicked, so each change of bonus_count is followed
        // by a click to recompute.
        main.findViewById(R.id.basket_radio_use_bonuse_yes).performClick();
        // A balance of 100 is under the 486 limit, so all of it is spent: 2580 − 100 = 2480.
        assertEquals("2480.00 р", Shop.text(main, R.id.basket_count_price));
        main.getSharedPreferences("user", 0).edit().putString("bonus_count", "1000").commit();
        main.findViewById(R.id.basket_radio_use_bonuse_yes).performClick();
        // With 1000 the 486 limit applies: 2580 − 486 = 2094.
        assertEquals("2094.00 р", Shop.text(main, R.id.basket_count_price));
        // The balance left is 1000 − 486 = 514.
        assertEquals("514.00", Shop.text(main, R.id.basket_bonus));

        // The user's delivery_price is added on top of the range price and shown beside it.
        main.getSharedPreferences("user", 0).edit().putInt("delivery_price", 200).commit();
        main.findViewById(R.id.basket_radio_use_bonuse_no).performClick();
        // Bonuses off: 2430 + 150 + 200 = 2780.
        assertEquals("2780.00 р", Shop.text(main, R.id.basket_count_price));
        assertEquals("150.00  р + 200.00  р", Shop.text(main, R.id.basket_deliveryPrice));

        Shop.row((ListView) main.findViewById(R.id.list_basket), 0).findViewById(R.id.delete).performClick();
        // 450 lies in the first range, delivery 300
        assertEquals("950.00 р", Shop.text(main, R.id.basket_count_price));
    }

    /**
     * Checks that sending asks for a login first and keeps the basket when the server refuses the
     * account. It also checks that a successful cash order empties the basket.
     */
    @Test
    public void sendingAnOrderNeedsALoginThenEmptiesTheBasket() {
        MainUI main = Shop.main();
        fill(main);
        main.findViewById(R.id.send_order).performClick();
        // With no phone or password stored, sending opens Authorization instead of making a
        // request.
        assertEquals(Authorization.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a login the shop does not know: no order, so the basket stays
        main.getSharedPreferences("user", 0).edit().putString("phone", "79161110009").putString("password", "x").commit();
        main.findViewById(R.id.send_order).performClick();
        Shop.await(() -> "Заказ не отправлен, попробуйте еще раз".equals(ShadowToast.getTextOfLatestToast()));
        // Both rows remain after the failed send.
        assertEquals(2, ((ListView) main.findViewById(R.id.list_basket)).getAdapter().getCount());

        Shop.loggedIn(main, "79161110001");
        // Bonuses are turned off so the order carries none.
        main.findViewById(R.id.basket_radio_use_bonuse_no).performClick();
        main.findViewById(R.id.send_order).performClick();
        Shop.await(() -> "Ваш заказ обрабатываеся, спасибо за покупку".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) main.findViewById(R.id.list_basket)).getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_menu_basket_indicator).getVisibility());
        // The payment method was left at its default, which the server records as cash.
        assertTrue(Shop.api("shop.order.getList?phoneMobile=79161110001").contains("\"payment\":\"Наличные\""));
        // A cash order starts no payment screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Checks both picker dialogs, and that an order paid by card online opens CardPaymentActivity
     * with that order's id and total.
     */
    @Test
    public void deliveryAndPaymentPickersAndACardOrderOpensCardPayment() {
        MainUI main = Shop.main();
        fill(main);
        Shop.loggedIn(main, "79161110002");
        main.findViewById(R.id.basket_info_delivery_method).performClick();
        LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        // The delivery dialog lists a single method, Курьер, and picking it sets the basket's
        // delivery text.
        assertEquals(1, items.getChildCount());
        items.getChildAt(0).performClick();
        assertEquals("Курьер", Shop.text(main, R.id.basket_info_delivery_text));

        main.findViewById(R.id.basket_info_payment_method).performClick();
        items = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        assertEquals(2, items.getChildCount());
        // The first payment option, the default, is marked selected when the dialog opens.
        assertTrue(items.getChildAt(0).findViewById(R.id.radio).isSelected());
        items.getChildAt(1).performClick();
        assertEquals("Оплата картой онлайн", Shop.text(main, R.id.basket_info_payment_text));

        main.findViewById(R.id.send_order).performClick();
        Shop.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(CardPaymentActivity.class.getName(), pay.getComponent().getClassName());
        String orders = Shop.api("shop.order.getList?phoneMobile=79161110002");
        // The invoice id is an order id the server lists for this phone, so the order exists
        // before payment.
        assertTrue(orders.contains("\"id\":\"" + pay.getStringExtra("invoiceId") + "\""));
        // 2430 of goods and 150 of delivery
        assertEquals(2580.0, pay.getDoubleExtra("amount", 0), 0.001);
    }

    /**
     * Checks that the date dialog refuses a Sunday and a holiday with their own messages. It also
     * checks that a Monday confirmed with OK fills the date and enables the time field.
     */
    @Test
    public void dateDialogRefusesWeekendsAndHolidaysAndSetsTheDate() {
        MainUI main = Shop.main();
        fill(main);
        main.findViewById(R.id.basket_info_delivery_date).performClick();
        View dialog = Shop.fragment(main, "dateDialog");
        Calendar day = Calendar.getInstance();
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) day.add(Calendar.DATE, 1);
        Shop.pickDay(dialog, day);
        assertEquals("В этот день у нас выходной", ShadowToast.getTextOfLatestToast());

        Calendar holiday = Calendar.getInstance();
        holiday.add(Calendar.DATE, 10);
        // Ten days ahead is expected to be a holiday; a Sunday is moved to Monday so the day-off
        // message cannot appear instead.
        if (holiday.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) holiday.add(Calendar.DATE, 1);
        Shop.pickDay(dialog, holiday);
        assertEquals("Склад закрыт на инвентаризацию", ShadowToast.getTextOfLatestToast());

        Calendar monday = Calendar.getInstance();
        // The search starts from tomorrow, so the Monday is never today.
        monday.add(Calendar.DATE, 1);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, 1);
        Shop.pickDay(dialog, monday);
        // Picking a day alone leaves the time field disabled until OK confirms it.
        assertFalse(main.findViewById(R.id.basket_info_delivery_time).isEnabled());
        dialog.findViewById(R.id.buttonOK).performClick();
        // The date is shown as dd-MM-yyyy.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(monday.getTime()), Shop.text(main, R.id.basket_info_delivery_date_text));
        assertTrue(main.findViewById(R.id.basket_info_delivery_time).isEnabled());
    }

    /**
     * Checks that the delivery week is loaded without repeats and that the time dialog needs a
     * choice. It also checks that its start and end lists follow the chosen day's hours and
     * minimum interval.
     */
    @Test
    public void timeDialogOffersTheDaysSlotsAfterTheMinimumInterval() {
        Shop.server();
        ActivityController<MainUI> controller = Robolectric.buildActivity(MainUI.class).setup();
        MainUI main = controller.get();
        // Seven days, one per day of the week, as DeliveryDay ids follow Calendar.DAY_OF_WEEK.
        Shop.await(() -> main.isFinishing() && main.getDeliveryDayList().size() == 7);
        // the settings read again on a later resume replace the week's days
        controller.pause().resume();
        Shop.settle();
        // Fourteen here would mean the reload added a second week beside the first.
        assertEquals(7, main.getDeliveryDayList().size());
        fill(main);
        // The date text is set directly, not through the date dialog; the time dialog's slots
        // follow that text.
        Calendar saturday = Calendar.getInstance();
        while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) saturday.add(Calendar.DATE, 1);
        ((android.widget.TextView) main.findViewById(R.id.basket_info_delivery_date_text))
                .setText(new SimpleDateFormat("dd-MM-yyyy").format(saturday.getTime()));
        main.findViewById(R.id.basket_info_delivery_time).performClick();
        View time = Shop.fragment(main, "timeDialog");
        time.findViewById(R.id.buttonOK).performClick();
        // OK with no time chosen is refused.
        assertEquals("Вы не выбрали время", ShadowToast.getTextOfLatestToast());

        // Saturday: 11:00 to 16:00, at least three hours
        ListView slots = slots(main, time, R.id.dialog_start_time);
        // Starts are 11:00, 12:00 and 13:00, since a later start leaves under three hours before
        // 16:00.
        assertEquals(3, slots.getAdapter().getCount());
        assertEquals("13:00", slots.getAdapter().getItem(2));
        // Row 1 picks 12:00.
        slots.performItemClick(Shop.row(slots, 1), 1, 1);
        slots = slots(main, time, R.id.dialog_end_time);
        // Ends run from 12:00 + 3 h = 15:00 to 16:00, and row 1 picks 16:00.
        assertEquals(2, slots.getAdapter().getCount());
        assertEquals("15:00", slots.getAdapter().getItem(0));
        slots.performItemClick(Shop.row(slots, 1), 1, 1);
        Shop.settle();
        // OK now closes and writes the chosen span into the basket.
        time.findViewById(R.id.buttonOK).performClick();
        assertEquals("12:00 - 16:00", Shop.text(main, R.id.basket_info_delivery_time_text));

        // Monday from 09:00: a one-digit hour starts the end times too
        saturday.add(Calendar.DATE, 2);
        ((android.widget.TextView) main.findViewById(R.id.basket_info_delivery_date_text))
                .setText(new SimpleDateFormat("dd-MM-yyyy").format(saturday.getTime()));
        Shop.settle();
        main.findViewById(R.id.basket_info_delivery_time).performClick();
        time = Shop.fragment(main, "timeDialog");
        slots = slots(main, time, R.id.dialog_start_time);
        // Monday's first start is 09:00, and its first end, two hours later, is 11:00.
        assertEquals("09:00", slots.getAdapter().getItem(0));
        slots.performItemClick(Shop.row(slots, 0), 0, 0);
        assertEquals("11:00", slots(main, time, R.id.dialog_end_time).getAdapter().getItem(0));
    }

    /** The slots the time dialog's start or end picker lists. */
    private static ListView slots(MainUI main, View time, int picker) {
        // Each picker opens a timePeriodDialog fragment; settle runs queued work before and after
        // the click so the fragment exists when looked up.
        Shop.settle();
        time.findViewById(picker).performClick();
        Shop.settle();
        return Shop.fragment(main, "timePeriodDialog").findViewById(R.id.listPeriodTime);
    }
}
