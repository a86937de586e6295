/*
 * Drives the account screens under Robolectric: registration, login, the personal area's order
 * list and payment, and the profile and bonus tabs. Each test builds real activities and clicks
 * their views. It then reads back toasts, started intents and the "user" SharedPreferences, using
 * Shop.await for results that arrive after background requests. Accounts and orders are made
 * directly with Shop.api before the screens open, and each test uses its own phone number.
 */
package com.briritia.gawgaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cardpayment.CardPaymentActivity;

import com.briritia.gawgaw.widgets.MaskedEditText;
import com.qualelix.gawgaw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Sets the text of an EditText found by id; in the phone field this passes through
     * MaskedEditText's watcher, so the field ends up with the masked form, not the digits given.
     */
    private static void fill(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Walks one registration from refusal to acceptance: empty fields, mismatched passwords, a
     * failure with no network, then success. A second form then tries the same number, and a later
     * Authorization screen logs in on its own.
     */
    @Test
    public void registrationChecksItsFieldsRefusesAKnownPhoneAndThenLogsInByItself() {
        Shop.server();
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        registration.findViewById(R.id.send).performClick();
        // Sending with every field empty stops at the first check, before any request, so the
        // toast is read at once without waiting.
        assertEquals(registration.getString(R.string.toast_null_field), ShadowToast.getTextOfLatestToast());
        fill(registration, R.id.user_name, "Иван");
        fill(registration, R.id.phone, "9161110010");
        // The ten digits fill the mask's ten placeholders after the fixed +7.
        assertEquals("+7(916)111-00-10", Shop.text(registration, R.id.phone));
        fill(registration, R.id.user_password, "pass1");
        fill(registration, R.id.repeat_user_password, "pass2");
        registration.findViewById(R.id.send).performClick();
        // pass1 and pass2 differ, so the form refuses with the toast_null_pass text even though
        // every field is filled.
        assertEquals(registration.getString(R.string.toast_null_pass), ShadowToast.getTextOfLatestToast());
        fill(registration, R.id.repeat_user_password, "pass1");
        // with no network the wait closes and the form stays
        Shop.offline(registration.findViewById(R.id.send)::performClick);
        // The latest dialog is the wait shown while the request ran; isShowing false shows it was
        // dismissed on the failure path too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(registration.isFinishing());
        registration.findViewById(R.id.send).performClick();
        // A successful registration finishes the activity, so isFinishing marks that the reply was
        // handled.
        Shop.await(registration::isFinishing);
        assertEquals("Регистрация завершена", ShadowToast.getTextOfLatestToast());
        SharedPreferences user = registration.getSharedPreferences("user", 0);
        // regPhone keeps the field's masked text, brackets and dashes included.
        assertEquals("+7(916)111-00-10", user.getString("regPhone", ""));

        Registration again = Robolectric.buildActivity(Registration.class).setup().get();
        fill(again, R.id.user_name, "Пётр");
        // 79161110010 puts the 7 first; the mask takes that 7 as its own literal after the +, so
        // the field holds the same number as the first account.
        fill(again, R.id.phone, "79161110010");
        fill(again, R.id.user_password, "other");
        fill(again, R.id.repeat_user_password, "other");
        again.findViewById(R.id.send).performClick();
        // Only the start of the server's message is matched, and the form stays open so the number
        // can be changed.
        Shop.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Ошибка регистрации: Аккаунтн с таким номером"));
        assertFalse(again.isFinishing());

        Authorization login = Robolectric.buildActivity(Authorization.class).setup().get();
        // Opened with no input, the login screen finishes by itself, using the regPhone left by
        // the registration.
        Shop.await(login::isFinishing);
        // After login the phone is kept as plain digits, not in the masked form that regPhone had.
        assertEquals("79161110010", user.getString("phone", ""));
        assertEquals("Иван", user.getString("firstName", ""));
        // The default "x" would come back if the key were removed; the empty string shows regPhone
        // was overwritten with "" once used.
        assertEquals("", user.getString("regPhone", "x"));
    }

    /**
     * Checks that login sends nothing until both fields are complete, shows the server's refusal
     * of a wrong password and stores the profile on success. It also checks that the
     * forgotten-password link opens the shop's site.
     */
    @Test
    public void authorizationRefusesEmptyIncompleteAndWrongEntriesThenStoresTheProfile() {
        // The account is made through the API, so this test does not depend on the registration
        // screen.
        Shop.api("shop.customer.setInfo?phoneMobile=79161110011&pass=right&firstName=Olga");
        Authorization login = Robolectric.buildActivity(Authorization.class).setup().get();
        // An untouched phone field already holds the mask with its _ fill characters.
        assertTrue(Shop.text(login, R.id.phone).contains("_"));
        login.findViewById(R.id.enter).performClick();
        assertEquals("Введите номер телефона и пароль", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.user_password, "wrong");
        // 916111 fills only six of the ten placeholders, so _ remains and the form gives the same
        // toast as when nothing is entered.
        fill(login, R.id.phone, "916111");
        login.findViewById(R.id.enter).performClick();
        assertEquals("Введите номер телефона и пароль", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.phone, "9161110011");
        login.findViewById(R.id.enter).performClick();
        // With a complete number the request goes out, and the wrong password comes back as this
        // toast after a wait.
        Shop.await(() -> "Не верно введены номер телефон и/или пароль".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        fill(login, R.id.user_password, "right");
        login.findViewById(R.id.enter).performClick();
        Shop.await(login::isFinishing);
        SharedPreferences user = login.getSharedPreferences("user", 0);
        // Phone and password are stored as the digits and text entered, while firstName is the
        // Olga set on the server by setInfo above.
        assertEquals("79161110011", user.getString("phone", ""));
        assertEquals("right", user.getString("password", ""));
        assertEquals("Olga", user.getString("firstName", ""));
        // Login also causes a further request that shows up in the test server's device log as
        // editInfo; it runs in the background, so it is awaited.
        Shop.await(() -> Shop.server().deviceLog.toString().contains("editInfo"));

        login.findViewById(R.id.tvForgetPassword).performClick();
        // getNextStartedActivity takes the next intent the activity started off the queue, here
        // the site opened by the forgotten-password text.
        Intent site = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.shop.example", site.getDataString());
    }

    /**
     * Makes two orders for one account, a cash one without bonuses and a card one with bonuses. It
     * then checks how the personal area lists them, the card order's details, and that its pay
     * button opens card payment only once the amount can be loaded.
     */
    @Test
    public void personalAreaShowsOrdersTheirDetailsAndPaysAnUnpaidCardOrder() throws Exception {
        // Both orders hold two of variant 1011 (Acana Adult at 990, per the detail row below) and
        // one of variant 1031; 2552 + 28 − 150 = 2430 in goods, so 1031 costs 450.
        String list = "[{\"id\":\"101\",\"id_variant\":\"1011\",\"count\":\"2\"},{\"id\":\"103\",\"id_variant\":\"1031\",\"count\":\"1\"}]";
        Shop.api("shop.customer.setInfo?phoneMobile=79161110012&pass=secret&firstName=Anna");
        // payment=3 is the order shown as Наличные; use_bonuses=0 spends none of the bonuses.
        Shop.api("shop.order.create?phoneMobile=79161110012&delivery=1&payment=3&use_bonuses=0&list=" + android.net.Uri.encode(list));
        // payment=8 is the card order, the row with a pay button; use_bonuses=1 spends the 28
        // bonuses the first order earned.
        Shop.api("shop.order.create?phoneMobile=79161110012&delivery=1&payment=8&use_bonuses=1&list=" + android.net.Uri.encode(list));
        MainUI main = Shop.main();
        // Writing the credentials straight into the user preferences stands in for a login, so the
        // personal area loads this account's orders.
        main.getSharedPreferences("user", 0).edit().putString("phone", "79161110012").putString("password", "secret").commit();
        // bottom_la5 opens the personal area, and bottom_personal_area_1 then opens its orders
        // list.
        main.findViewById(R.id.bottom_la5).performClick();
        assertTrue(main.findViewById(R.id.content_personal_area).isShown());
        main.findViewById(R.id.bottom_personal_area_1).performClick();
        ListView orders = main.findViewById(R.id.order_list);
        // The list fills after a background request, so its count is awaited rather than read at
        // once.
        Shop.await(() -> orders.getAdapter().getCount() == 2);
        // Row 0 is the cash order and row 1 the card order, in the order they were created.
        View cash = Shop.row(orders, 0);
        View card = Shop.row(orders, 1);
        assertEquals("Наличные", Shop.text(cash, R.id.payment));
        assertEquals("Новый", Shop.text(cash, R.id.status));
        // A cash order's pay button is GONE, taking no space, not merely INVISIBLE.
        assertEquals(View.GONE, cash.findViewById(R.id.pay).getVisibility());
        // Two kinds of goods show two pictures; the third picture slot stays GONE.
        assertEquals(View.VISIBLE, card.findViewById(R.id.order_pic2).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.order_pic3).getVisibility());
        assertTrue(card.findViewById(R.id.pay).isShown());

        // Tapping the row itself, not its pay button, opens the order's details in the same
        // activity.
        card.performClick();
        ListView details = main.findViewById(R.id.order);
        Shop.await(() -> details.isShown() && details.getAdapter().getCount() == 3);
        // the second order earned 28 bonuses on the first: 20% of 2430 is more, so all 28 are used
        assertEquals("2552.0", Shop.text(details, R.id.total_count));
        assertEquals("28.0", Shop.text(details, R.id.bonus_give));
        assertEquals("Acana Adult сухой корм", Shop.text(Shop.row(details, 1), R.id.product_name));
        // The cost shows the line total with unit price and count: 990.0 × 2 = 1980.0.
        assertEquals("1980.0 (990.0*2)", Shop.text(Shop.row(details, 1), R.id.cost));
        // Back closes the details and leaves the orders list for the pay steps below.
        main.findViewById(R.id.back).performClick();
        assertFalse(details.isShown());

        // with no network there is no amount to pay, so the payment screen stays shut
        Shop.offline(Shop.row(orders, 1).findViewById(R.id.pay)::performClick);
        // No screen was started, so the failure offline opened nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // The id is read at index 1 of the server's list, matching row 1, to compare with the
        // invoice id given to payment.
        String id = new org.json.JSONArray(Shop.api("shop.order.getList?phoneMobile=79161110012")).getJSONObject(1).getString("id");
        Shop.row(orders, 1).findViewById(R.id.pay).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity that
        // follows still gets it.
        Shop.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(CardPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(id, pay.getStringExtra("invoiceId"));
        // The amount passed is the total after bonuses, the same 2552 as in the details.
        assertEquals(2552.0, pay.getDoubleExtra("amount", 0), 0.001);
    }

    /**
     * Saves address fields from the profile tab both to the preferences and to the server, then
     * refreshes the bonus balance from the server. It also checks that exit wipes the stored
     * profile and returns to the catalog.
     */
    @Test
    public void profileIsSavedBonusesRefreshedAndExitClearsTheProfile() {
        Shop.api("shop.customer.setInfo?phoneMobile=79161110013&pass=secret&firstName=Anna");
        // One order with a single variant 1021 gives this account the bonus balance refreshed
        // below.
        Shop.api("shop.order.create?phoneMobile=79161110013&delivery=1&payment=3&use_bonuses=0&list="
                + android.net.Uri.encode("[{\"id\":\"102\",\"id_variant\":\"1021\",\"count\":\"1\"}]"));
        MainUI main = Shop.main();
        main.getSharedPreferences("user", 0).edit().putString("phone", "79161110013").putString("password", "secret")
                .putString("firstName", "Anna").commit();
        main.findViewById(R.id.bottom_la5).performClick();
        // the orders list shown first: its rows hold a TextView name too
        main.findViewById(R.id.bottom_personal_area_1).performClick();
        Shop.row(main.findViewById(R.id.order_list), 0);
        main.findViewById(R.id.bottom_personal_area_3).performClick();
        // The profile tab's name field shows Anna, the name both saved above and set on the
        // server.
        assertEquals("Anna", Shop.text(main, R.id.name));
        fill(main, R.id.city, "Москва");
        fill(main, R.id.street, "Тверская");
        // basket_radio_no is the no-lift choice, saved as the string "false" under liftIsExist.
        main.findViewById(R.id.basket_radio_no).performClick();
        main.findViewById(R.id.save).performClick();
        // The save request runs in the background, and its success toast marks its end.
        Shop.await(() -> "Данные обновлены".equals(ShadowToast.getTextOfLatestToast()));
        SharedPreferences user = main.getSharedPreferences("user", 0);
        assertEquals("Москва", user.getString("city", ""));
        assertEquals("false", user.getString("liftIsExist", ""));
        // The server's own profile is read back to show that the fields were sent, not only stored
        // on the device.
        String profile = Shop.api("shop.customer.getAuth?phoneMobile=79161110013&pass=secret");
        assertTrue(profile.contains("\"city\":\"Москва\"") && profile.contains("\"street\":\"Тверская\""));

        main.findViewById(R.id.bottom_personal_area_4).performClick();
        // bonus_upload asks for the balance, and the new 15.0 then shows both on this tab and in
        // the basket's bonus field.
        main.findViewById(R.id.bonus_upload).performClick();
        Shop.await(() -> Shop.text(main, R.id.bonus_count).endsWith("15.0"));
        assertEquals("15.0", Shop.text(main, R.id.basket_bonus));

        // Exit overwrites profile values with empty strings instead of removing them, as the "x"
        // defaults show, and switches back to the catalog.
        main.findViewById(R.id.exit).performClick();
        assertEquals("", user.getString("password", "x"));
        assertEquals("", user.getString("city", "x"));
        assertTrue(main.findViewById(R.id.content_catalog).isShown());
    }
}
