package com.briritia.gawgaw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import shop.ShopServer;

/** Test helpers: the shop stand-in, waiting for the app's requests, finding views. */
final class Shop {
    private Shop() {
    }

    static ShopServer server() {
        try {
            return ShopServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the step with the shop unreachable, lets its requests fail, then starts the shop again. */
    static void offline(Runnable step) {
        ShopServer.stop();
        try {
            step.run();
            settle();
        } finally {
            server();
        }
    }

    /** Runs the main looper until the condition holds: the app's requests run on other threads. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** Lets the requests in flight finish. */
    static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).isShown();
    }

    /** MainUI started and settled: its first requests answered (the licence refusal among them). */
    static MainUI main() {
        server();
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        await(main::isFinishing);
        settle();
        return main;
    }

    /** The row at position, scrolled into view once the list has that many rows. */
    static View row(ListView list, int position) {
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.setSelection(position);
        await(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null
                && position >= list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger put down and lifted on the view, as the catalog's touch handler reads it. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Opens dogs / dog food / dry food: its seven products, over two pages. */
    static ListView dryFood(MainUI main) {
        ListView sub = main.findViewById(com.qualelix.gawgaw.R.id.list_subcategory);
        ListView products = main.findViewById(com.qualelix.gawgaw.R.id.list_product);
        tap(main.findViewById(com.qualelix.gawgaw.R.id.for_dogs));
        row(sub, 0).performClick();
        await(() -> "Сухой корм".equals(text(row(sub, 0), com.qualelix.gawgaw.R.id.product_name)));
        row(sub, 0).performClick();
        await(() -> products.isShown() && products.getAdapter().getCount() == 7);
        return products;
    }

    /** Opens the product card of a row and waits for its variants. */
    static LinearLayout open(MainUI main, ListView list, int position) {
        LinearLayout variants = main.findViewById(com.qualelix.gawgaw.R.id.variants);
        variants.removeAllViews();
        row(list, position).performClick();
        await(() -> variants.getChildCount() > 0 && main.findViewById(com.qualelix.gawgaw.R.id.product).isShown());
        return variants;
    }

    /** Calls the shop API as the app does, for a test's own setup. */
    static String api(String call) {
        server();
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://shop.example/api.php/" + call).openConnection();
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A customer on the server, logged in on this device as Authorization leaves it. */
    static void loggedIn(MainUI main, String phone) {
        api("shop.customer.setInfo?phoneMobile=" + phone + "&pass=secret&firstName=Anna");
        main.getSharedPreferences("user", 0).edit().putString("phone", phone).putString("password", "secret").commit();
    }

    /** The dialog fragment shown under tag. */
    static View fragment(MainUI main, String tag) {
        await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the calendar's day, as a finger on the date dialog. */
    static void pickDay(View dateDialog, java.util.Calendar day) {
        com.prolificinteractive.materialcalendarview.MaterialCalendarView calendar =
                dateDialog.findViewById(com.qualelix.gawgaw.R.id.calendarView);
        calendar.setCurrentDate(day);
        settle();
        View found = find(calendar, day);
        if (found == null) fail("no day view for " + day.getTime());
        found.performClick();
        settle();
    }

    private static View find(View view, java.util.Calendar day) {
        if (view.getClass().getSimpleName().equals("DayView") && view.isShown()) {
            try {
                java.lang.reflect.Method getDate = view.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                com.prolificinteractive.materialcalendarview.CalendarDay d =
                        (com.prolificinteractive.materialcalendarview.CalendarDay) getDate.invoke(view);
                if (d.getYear() == day.get(java.util.Calendar.YEAR) && d.getMonth() == day.get(java.util.Calendar.MONTH)
                        && d.getDay() == day.get(java.util.Calendar.DAY_OF_MONTH)) return view;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }
}
