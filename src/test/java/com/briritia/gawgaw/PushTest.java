/*
 * Sends push messages through the app's broadcast receiver and GcmIntentService, then checks the
 * notification text, the delivery and open reports in the server's device log, and what MainUI
 * does with each message type's notification intent. The push helper returns that intent, so each
 * test launches MainUI with it as a tap would. The last test loads images with ImageLoader into a
 * disk cache, loads the same URL again from it, and checks that an undecodable answer leaves its
 * view empty without stopping the next load.
 */
package com.briritia.gawgaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelix.gawgaw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** A push message through the receiver and the service; returns the intent its notification opens. */
    private static Intent push(String id, String type, String redirect, String message) {
        // The server must be up, since the service reports each delivery to it.
        Shop.server();
        Application app = RuntimeEnvironment.getApplication();
        // This is the token reported() looks for in every report.
        app.getSharedPreferences("user", 0).edit().putString("token", "device-1").commit();
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_id", id)
                .putExtra("type", type).putExtra("redirect_id", redirect).putExtra("title", "Магазин").putExtra("message", message);
        // Sent as an ordered broadcast so the receiver runs and its service start is recorded;
        // settle lets that happen before the next started service is read.
        app.sendOrderedBroadcast(gcm, null);
        Shop.settle();
        // The receiver must have handed the message to GcmIntentService and not handled it itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // onHandleIntent is called directly on the created service, so the notification and the
        // delivery report are done when it returns.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().get().onHandleIntent(service);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the service's fixed ID, so each push replaces the
        // previous one; its big text carries the message body.
        Notification shown = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals(message, shadowOf(shown).getBigText());
        // The intent saved inside the notification's pending intent is what tapping the
        // notification would start.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    private static boolean reported(String message, String status) {
        // A call counts only if it is a push-ok report carrying this message ID in quotes, this
        // status in quotes and the device token; for example, m1 with "delivered" after push("m1",
        // ...).
        for (String call : Shop.server().deviceLog) {
            if (call.startsWith("messenger.push.sendOk") && call.contains("\"" + message + "\"") && call.contains("\"" + status + "\"")
                    && call.contains("device-1")) return true;
        }
        return false;
    }

    @Test
    public void aMessageIsNotifiedReportedAndItsNewsOpens() {
        Intent open = push("m1", "news", "3", "Новость дня");
        assertTrue(reported("m1", "delivered"));
        MainUI main = Robolectric.buildActivity(MainUI.class, open).setup().get();
        // The open report is sent asynchronously after MainUI starts with the notification's
        // intent, so it is awaited rather than checked at once.
        Shop.await(() -> reported("m1", "open"));
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(News.class.getName(), news.getComponent().getClassName());
        // The message's redirect ID reaches News as its messageId extra.
        assertEquals("3", news.getStringExtra("messageId"));
    }

    @Test
    public void saleDefaultBonusAndOrderMessagesTakeTheirActions() {
        // A sale message with redirect 1 makes MainUI list that sale's two products.
        MainUI sale = Robolectric.buildActivity(MainUI.class, push("m2", "sale", "1", "Акция")).setup().get();
        ListView products = sale.findViewById(R.id.list_product);
        Shop.await(() -> products.getAdapter().getCount() == 2);

        // A default message has no target and shows its own text in an alert dialog.
        MainUI text = Robolectric.buildActivity(MainUI.class, push("m3", "default", "", "Скидки до 20%")).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Скидки до 20%", ((TextView) dialog.findViewById(R.id.tvText)).getText().toString());

        // No phone or password has been saved at this point in the test, and the bonus message
        // leads to Authorization.
        MainUI bonus = Robolectric.buildActivity(MainUI.class, push("m4", "bonus", "", "Бонусы")).setup().get();
        assertEquals(Authorization.class.getName(), shadowOf(bonus).getNextStartedActivity().getComponent().getClassName());

        // A customer and an order of two units of one variant are created through the API, so the
        // order message below has a real order ID to open.
        Shop.api("shop.customer.setInfo?phoneMobile=79161110020&pass=secret&firstName=Anna");
        String created = Shop.api("shop.order.create?phoneMobile=79161110020&delivery=1&payment=3&use_bonuses=0&list="
                + android.net.Uri.encode("[{\"id\":\"121\",\"id_variant\":\"1211\",\"count\":\"2\"}]"));
        // The regex keeps only the digits of order_id from the JSON reply, and trim drops any
        // trailing whitespace.
        String id = created.replaceAll(".*\"order_id\":\"(\\d+)\".*", "$1").trim();
        // The same phone and password as the customer above, saved as a login would leave them, so
        // MainUI can fetch that customer's order.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("phone", "79161110020").putString("password", "secret").commit();
        MainUI order = Robolectric.buildActivity(MainUI.class, push("m5", "order", id, "Заказ доставлен")).setup().get();
        ListView details = order.findViewById(R.id.order);
        // The details list must be shown with two rows before its rows are read.
        Shop.await(() -> details.isShown() && details.getAdapter().getCount() == 2);
        assertEquals("Мяч резиновый", Shop.text(Shop.row(details, 1), R.id.product_name));
    }

    @Test
    public void imageLoaderLoadsAUrlAndKeepsItOnDisk() {
        Shop.server();
        // One cache directory is shared by every loader below.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        new ImageLoader(cache).loadImage(view, "http://shop.example/img/101.png");
        Shop.await(() -> view.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(8, bitmap.getWidth());
        assertTrue(new File(cache, "cacheMap.sr").exists());
        // The directory holds the downloaded image and the map file, two entries.
        assertEquals(2, cache.list().length);

        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        // A new loader on the same directory; the count staying at 2 shows the second load adds no
        // file for a URL already cached.
        new ImageLoader(cache).loadImage(again, "http://shop.example/img/101.png");
        Shop.await(() -> again.getDrawable() != null);
        assertEquals(2, cache.list().length);
        assertNotNull(((BitmapDrawable) again.getDrawable()).getBitmap());

        // an answer that is no image decodes to nothing, as on a device: its view stays empty and the next url still loads
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ImageLoader loader = new ImageLoader(cache);
        ImageView none = new ImageView(RuntimeEnvironment.getApplication());
        loader.loadImage(none, "http://shop.example/api.php/shop.actions.getList");
        // Settle lets the failed load finish before the next URL is queued on the same loader.
        Shop.settle();
        ImageView next = new ImageView(RuntimeEnvironment.getApplication());
        loader.loadImage(next, "http://shop.example/img/102.png");
        Shop.await(() -> next.getDrawable() != null);
        // The view holds a BitmapDrawable with no bitmap, which is what the failed decode leaves.
        assertNull(((BitmapDrawable) none.getDrawable()).getBitmap());
    }
}
