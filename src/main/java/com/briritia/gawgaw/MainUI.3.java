package com.briritia.gawgaw;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.squareup.picasso.Picasso;
import com.qualelix.gawgaw.R;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: orders, category browsing with dynamic filters, favorites, the basket, recently
 * viewed products and profile fields. Each list's adapter and contents are rebuilt in onResume.
 */
public class MainUI extends FragmentActivity {

    private Dialog wait;
    private DBHelperBasket dbHelperBasket;
    private SQLiteDatabase dbBasket;

    private View headerOrder;
    private ArrayList<Order> orders;
    private BaseAdapter adapterOrder;
    private Cursor c;
    private ArrayList<FavoriteItem> productList;
    private ArrayList<LastProduct> last;
    private BaseAdapter adapterCategory;
    private ArrayList<Category> categories;
    private ArrayList<Filter> filters;
    private JSONObject filterJSON;

    private BaseAdapter adapterProducts;
    private Integer idProduct = 1;
    private Integer numPackage = 1;
    private Integer payment = 0;
    private boolean isProductList;
    private String selectedCategory = "";
    private String productRequest = "";
    private String orderID = "0";
    private BaseAdapter adapterFavorite;
    private ArrayList<FavoriteItem> favorite;
    private SharedPreferences sPref;
    private LinearLayout favoriteImage;


    private SQLiteDatabase db;

    private boolean filterShow = false, filterLabel = false;
    private ArrayList<Variant> variantList;
    private ArrayList<BasketItem> basket;

    private ArrayList<String> categoryStack;

    private boolean back;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MyLog", "onResume");
        favorite.clear();
        basket.clear();
        last.clear();

        new getDeliveryInfo()
                .execute("https://www.shop.example/api.php/shop.settings.getInfo?" +
                        "access_token=" + "YOUR_ACCESS_TOKEN" +
                        "&v=99999999");



        orders = new ArrayList<>();
        adapterOrder = new BaseAdapter() {
            @Override
            public int getCount() {
                return orders.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    LayoutInflater lInflater = (LayoutInflater) viewGroup.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = lInflater.inflate(R.layout.item_order, viewGroup, false);
                }
                // The row position is stored on the view because recycled views are rebound to
                // other rows. The click handler reads the tag, so it always uses the row currently
                // shown.
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((TextView) headerOrder.findViewById(R.id.title))
                                .setText(orders.get(Integer.valueOf(view.getTag().toString())).getName() +
                                        "(" + orders.get(Integer.valueOf(view.getTag().toString())).getStatus() + ")");
                        ((TextView) headerOrder.findViewById(R.id.date))
                                .setText(orders.get(Integer.valueOf(view.getTag().toString())).getDate());
                        new getOrderTask()
                                .execute("https://shop.example/api.php/shop.order.getInfo?" +
                                        "access_token="+ "YOUR_ACCESS_TOKEN" +  "&v=99999999&id=" + orders.get(Integer.valueOf(view.getTag().toString())).getId());

                        wait = new Dialog(MainUI.this, "Обновление данных ...") {
                            @Override
                            protected void afterRequest(String result) {
                            }
                        };
                        wait.show();
                    }
                });

                if (!orders.get(i).getImage(0).equals("")) {
                    Picasso.with(MainUI.this)
                            .load(orders.get(i).getImage(0))
                            .placeholder(R.drawable.image_anim)
                            .into(((ImageView) view.findViewById(R.id.image1)));
                }
                if (orders.get(i).getCount() > 1 && !orders.get(i).getImage(1).equals("")) {
                    Picasso.with(MainUI.this)
                            .load(orders.get(i).getImage(1))
                            .placeholder(R.drawable.image_anim)
                            .into(((ImageView) view.findViewById(R.id.image2)));
                }
                // pic2 is made visible on every bind and hidden again further down when there are
                // fewer than two items. This resets recycled rows.
                view.findViewById(R.id.order_pic2).setVisibility(View.VISIBLE);
                if (orders.get(i).getCount() > 2) {
                    if (!orders.get(i).getImage(2).equals("")) {
                        Picasso.with(MainUI.this)
                                .load(orders.get(i).getImage(2))
                                .placeholder(R.drawable.image_anim)
                                .into(((ImageView) view.findViewById(R.id.image3)));
                    }
                    view.findViewById(R.id.order_pic3).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.order_bottom_pics).setVisibility(View.VISIBLE);
                }
                if (orders.get(i).getCount() > 3) {
                    if (!orders.get(i).getImage(3).equals("")) {
                        Picasso.with(MainUI.this)
                                .load(orders.get(i).getImage(3))
                                .placeholder(R.drawable.image_anim)
                                .into(((ImageView) view.findViewById(R.id.image4)));
                    }
                    view.findViewById(R.id.order_pic4).setVisibility(View.VISIBLE);
                }
                // With more than four items, the fourth image is replaced by the item count. For
                // example, count 6 shows three thumbnails and the text "6".
                if (orders.get(i).getCount() > 4) {
                    view.findViewById(R.id.image4).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.count)).setText("" + orders.get(i).getCount());
                    view.findViewById(R.id.count).setVisibility(View.VISIBLE);
                }
                // These "< n" checks hide the slots a shorter order does not use. A recycled view
                // may still have them visible from a longer order. For count 3: pic2, pic3 and the
                // bottom row are shown, while pic4 and the count are hidden.
                if (orders.get(i).getCount() < 5) view.findViewById(R.id.count).setVisibility(View.GONE);
                if (orders.get(i).getCount() < 4) view.findViewById(R.id.order_pic4).setVisibility(View.GONE);
                if (orders.get(i).getCount() < 3) {
                    view.findViewById(R.id.order_pic3).setVisibility(View.GONE);
                    view.findViewById(R.id.order_bottom_pics).setVisibility(View.GONE);
                }
                if (orders.get(i).getCount() < 2) view.findViewById(R.id.order_pic2).setVisibility(View.GONE);

                ((TextView) view.findViewById(R.id.name)).setText(orders.get(i).getName());
                ((TextView) view.findViewById(R.id.date)).setText(orders.get(i).getDate());
                ((TextView) view.findViewById(R.id.delivery)).setText(orders.get(i).getDelivery());
                ((TextView) view.findViewById(R.id.payment)).setText(orders.get(i).getPayment());
                ((TextView) view.findViewById(R.id.status)).setText(orders.get(i).getStatus());


                view.findViewById(R.id.pay).setTag(i);
                view.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        orderID = orders.get(Integer.valueOf(view.getTag().toString())).getId();
                        new getOrderInfoTask().execute("https://shop.example/api.php/shop.order.getInfo?" +
                                "access_token=" + "YOUR_ACCESS_TOKEN" + "&v=99999999&id=" + orderID);
                    }
                });


                // The pay button appears only when both conditions hold: the payment method text
                // equals this exact label, and the pay status is the string "0".
                boolean b = orders.get(i).getPayment().equals("Оплатить картой онлайн");
                if (orders.get(i).getPayStatus().equals("0") & b) {
                    view.findViewById(R.id.pay).setVisibility(View.VISIBLE);
                }else{
                    view.findViewById(R.id.pay).setVisibility(View.GONE);
                }

                return view;
            }
        };
        ((ListView) findViewById(R.id.order_list)).setAdapter(adapterOrder);
        // Stored profile fields are copied into the form only when a non-empty password is saved.
        if (!sPref.getString("password", "").equals("")) {
            ((TextView) findViewById(R.id.name)).setText(sPref.getString("firstName", ""));
            ((TextView) findViewById(R.id.phone_mobile)).setText(sPref.getString("phone", ""));
            ((EditText) findViewById(R.id.last_name)).setText(sPref.getString("lastName", ""));
            ((EditText) findViewById(R.id.phone_home)).setText(sPref.getString("phoneHome", ""));
            ((EditText) findViewById(R.id.home_info)).setText(sPref.getString("homeInfo", ""));
            ((TextView) findViewById(R.id.bonus_count)).setText("Накоплено бонусов:\n" + sPref.getString("bonus_count", ""));
            ((TextView) findViewById(R.id.basket_bonus)).setText(sPref.getString("bonus_count", ""));
            // callOnClick runs the radio button's own click handler, not just a visual check. Any
            // value other than "true" selects "no".
            if (sPref.getString("liftIsExist", "").equals("true")) {
                findViewById(R.id.basket_radio_yes).callOnClick();
            } else {
                findViewById(R.id.basket_radio_no).callOnClick();
            }
            ((EditText) findViewById(R.id.street)).setText(sPref.getString("street", ""));
            ((EditText) findViewById(R.id.city)).setText(sPref.getString("city", ""));
            ((EditText) findViewById(R.id.region)).setText(sPref.getString("region", ""));
        }



        c = new DBHelperLast(this).getWritableDatabase().query("mytable", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int nameColIndex = c.getColumnIndex("name");
            int idColIndex = c.getColumnIndex("id");
            int pictureColIndex = c.getColumnIndex("picture");
            do {
                // Inserting at index 0 reverses the order of the cursor rows.
                last.add(0, new LastProduct(
                        c.getString(idColIndex),
                        c.getString(nameColIndex),
                        c.getString(pictureColIndex)
                ));
            } while (c.moveToNext());
        }

        DBHelperFavorite dbHelper = new DBHelperFavorite(this);
        db = dbHelper.getWritableDatabase();
        c = db.query("mytable", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int idColIndex = c.getColumnIndex("id");
            int nameColIndex = c.getColumnIndex("name");
            int imgColIndex = c.getColumnIndex("img");
            do {
                // The columns this table does not store are filled with the text "null", not with
                // null references.
                favorite.add(new FavoriteItem(
                        c.getString(idColIndex),
                        c.getString(nameColIndex),
                        c.getString(imgColIndex),
                        "null",
                        "null",
                        "null"
                ));
            } while (c.moveToNext());
        }
        adapterFavorite.notifyDataSetChanged();

        dbHelperBasket = new DBHelperBasket(this);
        dbBasket = dbHelperBasket.getWritableDatabase();
        c = dbBasket.query("mytable", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int nameColIndex = c.getColumnIndex("name");
            int costColIndex = c.getColumnIndex("price");
            int urlColIndex = c.getColumnIndex("url");
            int bonusColIndex = c.getColumnIndex("bonus");
            int weightColIndex = c.getColumnIndex("weight");
            int idColIndex = c.getColumnIndex("id");
            int countPositionColIndex = c.getColumnIndex("count_in_basket");
            int idVariantColIndex = c.getColumnIndex("id_variant");
            int countPackageColIndex = c.getColumnIndex("count_package");
            do {
                basket.add(new BasketItem(
                        c.getString(idColIndex),
                        c.getString(nameColIndex),
                        c.getString(costColIndex),
                        c.getString(bonusColIndex),
                        c.getString(weightColIndex),
                        c.getString(countPositionColIndex),
                        c.getString(idVariantColIndex),
                        c.getString(urlColIndex),
                        c.getInt(countPackageColIndex)
                ));
            } while (c.moveToNext());
        }

        // The basket indicators show the number of rows in the basket, not the total quantity.
        if (!basket.isEmpty()) {
            findViewById(R.id.bottom_menu_basket_indicator).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_basket_indicator).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.bottom_menu_basket_indicator)).setText("" + basket.size());
            ((TextView) findViewById(R.id.menu_basket_indicator)).setText("" + basket.size());
            findViewById(R.id.basket_info_opener).setEnabled(true);
        }


        /**
         *  Создаём адаптер для списка категорий товаров
         */
        adapterCategory = new BaseAdapter() {

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int i, View convertView, ViewGroup viewGroup) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi;
                    vi = LayoutInflater.from(viewGroup.getContext());
                    v = vi.inflate(R.layout.item_category, viewGroup, false);
                }
                ((TextView) v.findViewById(R.id.product_name)).setText(categories.get(i).getName());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Only the exact text "false" counts as a leaf category. Any other value
                        // is treated as having subcategories.
                        if (categories.get(i).isChild.equals("false")) {
                            filterLabel = true;
                            isProductList = true;

                            // The category id must be numeric text. Integer.valueOf runs outside
                            // the try block below, so a non-numeric id throws here.
                            idProduct = Integer.valueOf(categories.get(i).getId());

                            selectedCategory = idProduct + "";

                            filters = new ArrayList<>();
                            try {
                                // Entries with a "select" key become selector filters that list
                                // their options. All other entries become range filters. A literal
                                // "null" for min_count or max_count falls back to 0.0 or 10000.0.
                                // The current values start at the full range. A JSON or number
                                // error stops parsing at that entry, and the filters parsed before
                                // it are kept.
                                JSONArray array = new JSONArray(categories.get(i).getFilter());
                                for (int k1 = 0; k1 < array.length(); k1++) {
                                    filterJSON = array.getJSONObject(k1);
                                    Filter filter = new Filter(filterJSON.getString("id"), filterJSON.getString("name"));
                                    if (filterJSON.has("select")) {
                                        filter.setType("selector");
                                        JSONArray arr = filterJSON.getJSONArray("select");
                                        if (arr.length() > 0) {
                                            for (int p = 0; p < arr.length(); p++) filter.addFilter(arr.getString(p));
                                        }
                                    } else {
                                        filter.setType("spiner");
                                        if (filterJSON.getString("min_count").equals("null"))
                                            filter.setFrom(0.0);
                                        else
                                            filter.setFrom(Double.valueOf(filterJSON.getString("min_count")));
                                        filter.setFromNow(filter.getFrom());
                                        if (filterJSON.getString("max_count").equals("null"))
                                            filter.setTo(10000.0);
                                        else
                                            filter.setTo(Double.valueOf(filterJSON.getString("max_count")));
                                        filter.setToNow(filter.getTo());
                                    }
                                    filters.add(filter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException er) {
                                er.printStackTrace();
                            }
                            ViewGroup mainView = (LinearLayout) findViewById(R.id.content_filter_dynamic);
                            LayoutInflater inflater = (LayoutInflater) mainView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            ((LinearLayout) findViewById(R.id.content_filter_dynamic)).removeAllViews();
                            for (final Filter sf : filters) {
                                final View filter = inflater.inflate(R.layout.frame_filter, mainView, false);
                                if (sf.getType().equals("spiner")) {
                                    filter.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
                                    ((EditText) filter.findViewById(R.id.from)).setHint(sf.getFrom() + "");
                                    ((EditText) filter.findViewById(R.id.from)).addTextChangedListener(new CustomTextWatcher(((EditText) filter.findViewById(R.id.from)), sf, true));
                                    ((EditText) filter.findViewById(R.id.to)).setHint(sf.getTo() + "");
                                    ((EditText) filter.findViewById(R.id.to)).addTextChangedListener(new CustomTextWatcher(((EditText) filter.findViewById(R.id.to)), sf, false));
                                    ((TextView) filter.findViewById(R.id.name)).setText(sf.getName() + ":");
                                    filter.findViewById(R.id.seek_bar).setOnTouchListener(new View.OnTouchListener() {
                                        Boolean leftThumb;
                                        ImageView l = ((ImageView) filter.findViewById(R.id.thumb_left));
                                        ImageView r = ((ImageView) filter.findViewById(R.id.thumb_right));
                                        LinearLayout progress = ((LinearLayout) filter.findViewById(R.id.progress));

                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            // progress_count is the distance a thumb can travel:
                                            // the track width minus one thumb width. With a 500 px
                                            // track, 40 px thumbs and a range of 0 to 1000, it is
                                            // 460, and a left thumb at x = 115 gives 115 / 460 *
                                            // 1000 + 0 = 250.00.
                                            float progress_count = view.getWidth() - l.getWidth();
                                            switch (motionEvent.getAction()) {
                                                case MotionEvent.ACTION_DOWN:
                                                    // Which thumb moves is decided once, on ACTION_DOWN:
                                                    // a touch left of the midpoint between the two
                                                    // thumbs drags the left one, otherwise the right
                                                    // one. Later move events in the same gesture reuse
                                                    // that choice.
                                                    if ((r.getX() + l.getX()) / 2 > motionEvent.getX())
                                                        leftThumb = true;
                                                    else leftThumb = false;
                                            }

                                            // Subtracting half a thumb width puts the thumb's
                                            // centre under the finger instead of its left edge.
                                            float x_now = motionEvent.getX() - (l.getWidth()) / 2;
                                            float x_left = l.getX();
                                            float x_right = r.getX();

                                            if (leftThumb) {

                                                // The left thumb is clamped between 0 and the right
                                                // thumb's position, so the two thumbs never cross.
                                                if (x_now > 0 & x_now < r.getX())
                                                    x_left = x_now;
                                                else if (x_now > r.getX())
                                                    x_left = r.getX();
                                                else
                                                    x_left = 0;
                                                l.setX(x_left);
                                                try {
                                                    ((EditText) filter.findViewById(R.id.from)).setText(String.format("%.2f", (l.getX() / progress_count * (sf.getTo() - sf.getFrom()) + sf.getFrom())).replace(",", ".") + "");
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                // The right thumb is clamped between the left thumb
                                                // and the track width minus its own width, so it
                                                // never leaves the track.
                                                if (x_now > l.getX() & x_now < view.getWidth() - r.getWidth())
                                                    x_right = x_now;
                                                else if (x_now < l.getX())
                                                    x_right = l.getX();
                                                else
                                                    x_right = view.getWidth() - r.getWidth();
                                                r.setX(x_right);
                                                try {
                                                    ((EditText) filter.findViewById(R.id.to)).setText(String.format("%.2f", r.getX() / progress_count * (sf.getTo() - sf.getFrom()) + sf.getFrom()).replace(",", ".") + "");
                                                } catch (Exception e) {
                                                }
                                            }

                                            // The highlighted bar starts at the left thumb's
                                            // centre and is as wide as the gap between the thumbs.
                                            // It is redrawn on every touch event.
                                            progress.setX(l.getWidth() / 2 + x_left);
                                            ViewGroup.LayoutParams layoutParams = progress.getLayoutParams();
                                            layoutParams.width = (int) (x_right - x_left);
                                            progress.setLayoutParams(layoutParams);
                                            return true;
                                        }
                                    });
                                } else {
                                    filter.findViewById(R.id.selector).setVisibility(View.VISIBLE);
                                    ((TextView) filter.findViewById(R.id.name_selector)).setText(sf.getName());
                                    filter.findViewById(R.id.hider).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // A selected hider means the group is collapsed. The
                                            // option list is hidden, and the summary of chosen
                                            // options is shown only if it has text.
                                            filter.findViewById(R.id.hider).setSelected(
                                                    !filter.findViewById(R.id.hider).isSelected());
                                            filter.findViewById(R.id.selector_list).setVisibility(
                                                    filter.findViewById(R.id.hider).isSelected() ? View.GONE : View.VISIBLE);
                                            if (!((TextView) filter.findViewById(R.id.selector_list_selected)).getText().toString().equals(""))
                                                filter.findViewById(R.id.selector_list_selected).setVisibility(
                                                        !filter.findViewById(R.id.hider).isSelected() ? View.GONE : View.VISIBLE);
                                        }
                                    });
                                    // This runs the toggle once so each selector group starts
                                    // collapsed.
                                    filter.findViewById(R.id.hider).callOnClick();
                                    ((LinearLayout) filter.findViewById(R.id.selector_list)).removeAllViews();
                                    for (final SelectFilter selectf : sf.getFilters()) {
                                        ViewGroup VGsub = (LinearLayout) findViewById(R.id.selector_list);
                                        LayoutInflater LIsub = (LayoutInflater) mainView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View sub = LIsub.inflate(R.layout.frame_filter_selecter, VGsub, false);
                                        // The tag holds the option's name. The click handler below
                                        // matches options by that name across every filter, so
                                        // options with the same name in different filters always
                                        // end up in the same state.
                                        sub.setTag(selectf.getName());
                                        sub.setSelected(false);
                                        sub.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                view.setSelected(!view.isSelected());
                                                for (Filter fff : filters) {
                                                    for (SelectFilter ff : fff.getFilters()
                                                            ) {
                                                        if (ff.getName().equals(view.getTag().toString())) {
                                                            ff.setSelect(view.isSelected());
                                                            if (view.isSelected()) {
                                                                ((TextView) filter.findViewById(R.id.selector_list_selected)).setText(((TextView) filter.findViewById(R.id.selector_list_selected)).getText() + "\n" + ff.getName());
                                                            } else
                                                                ((TextView) filter.findViewById(R.id.selector_list_selected)).setText(((TextView) filter.findViewById(R.id.selector_list_selected)).getText().toString().replace("\n" + ff.getName(), ""));
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                        ((TextView) sub.findViewById(R.id.name)).setText(selectf.getName());
                                        ((LinearLayout) filter.findViewById(R.id.selector_list)).addView(sub);
                                    }
                                }
                                ((LinearLayout) findViewById(R.id.content_filter_dynamic)).addView(filter);
                            }
                            numPackage = 1;
                            // productRequest is saved without the page number so later pages can
                            // be requested by appending a new numPackage. Paging restarts at 1 for
                            // each category.
                            productRequest = "https://shop.example/api.php/shop.product.getList?access_token=YOUR_ACCESS_TOKEN&v=99999999&id=" + selectedCategory + "&type=category&num_package=";
                            new RequestTaskProducts().execute(productRequest + String.valueOf(numPackage));
                            wait = new Dialog(MainUI.this, "загрузка списка товаров ...") {
                                @Override
                                protected void afterRequest(String result) {
                                }
                            };
                            wait.show();
                        } else {
                            isProductList = false;
                            // Each category entered is pushed onto categoryStack.
                            categoryStack.add(categories.get(i).getId());
                            new RequestTask()
                                    .execute("https://shop.example/api.php/shop.category.getParents?" +
                                            "access_token=" + "YOUR_ACCESS_TOKEN" +
                                            "&v=99999999&id=" + categories.get(i).getId());
                            wait = new Dialog(MainUI.this, "загрузка подкатегорий ...") {
                                @Override
                                protected void afterRequest(String result) {
                                }
                            };
                            wait.show();
                        }

                    }
                });
                return v;
            }
        };
        ((ListView) findViewById(R.id.list_subcategory)).setAdapter(adapterCategory);
        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button both opens the panel and applies it. Closing it ("ПРИМЕНИТЬ") sends
                // the current filter state.
                filterShow = !filterShow;
                ((TextView) findViewById(R.id.filter)).setText(filterShow ? "ПРИМЕНИТЬ" : "ФИЛЬТР");
                findViewById(R.id.content_filter).setVisibility(findViewById(R.id.content_filter).getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                if (filterShow)
                    findViewById(R.id.content_filter).scrollTo(0, 0);
                else {
                    filterJSON = new JSONObject();
                    JSONArray array = new JSONArray();
                    // Each filter becomes {"id", "from", "to"} for ranges, or {"id", "select":
                    // [...]} for selectors. "select" is left out when no option is chosen, but the
                    // entry with only its id is still sent.
                    for (Filter filter : filters) {
                        try {
                            filterJSON = new JSONObject();
                            filterJSON.put("id", filter.getId().toString());
                            if (filter.getType().equals("spiner")) {
                                filterJSON.put("from", filter.getFromNow().toString());
                                filterJSON.put("to", filter.getToNow().toString());
                            } else {
                                JSONArray sub_array = new JSONArray();
                                for (SelectFilter sf : filter.getFilters()
                                        ) {
                                    if (sf.isSelected())
                                        sub_array.put(sf.getName());
                                }
                                if (sub_array.length() > 0)
                                    filterJSON.put("select", sub_array);
                            }
                            array.put(filterJSON);
                        } catch (JSONException e) {
                        }
                    }
                    String filter = array.toString();
                    // The characters listed are left as they are; brackets, braces and quotes are
                    // percent-encoded. For example, [{"id":"5"}] becomes
                    // %5B%7B%22id%22:%225%22%7D%5D.
                    filter = Uri.encode(filter, "@#&=*+-_.,:!?()/~'%");
                    // The product list is cleared and paging restarts at 1, so filtered results
                    // replace the old list instead of being appended.
                    productList.clear();
                    adapterProducts.notifyDataSetChanged();
                    numPackage = 1;
                    productRequest = "https://shop.example/api.php/shop.product.getList?access_token=YOUR_ACCESS_TOKEN&v=99999999&id=" + selectedCategory + "&type=category&filter=" + filter + "&num_package=";
                    new RequestTaskProducts().execute(productRequest + String.valueOf(numPackage));
                    wait = new Dialog(MainUI.this, "загрузка списка товаров ...") {
                        @Override
                        protected void afterRequest(String result) {
                            adapterProducts.notifyDataSetChanged();

                        }
                    };
                    wait.show();
                    findViewById(R.id.content_filter).setVisibility(View.GONE);
                }
            }
        });


        variantList = new ArrayList<>();


        favoriteImage = (LinearLayout) findViewById(R.id.add_to_favorite);
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected favorite icon means the product is already stored. The click removes
                // or inserts the row, flips the icon, and then reloads the whole list from the
                // database.
                if (favoriteImage.isSelected()) {
                    dbHelper.deletProduct(db, idProduct + "");
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("name", ((TextView) findViewById(R.id.product_tittle)).getText().toString());
                    cv.put("img", findViewById(R.id.product_image).getTag() + "");
                    cv.put("id", idProduct);
                    db.insert("mytable", null, cv);
                }
                favoriteImage.setSelected(!favoriteImage.isSelected());

                favorite.clear();
                DBHelperFavorite dbHelper = new DBHelperFavorite(MainUI.this);
                db = dbHelper.getWritableDatabase();
                c = db.query("mytable", null, null, null, null, null, null);
                if (c.moveToFirst()) {
                    int idColIndex = c.getColumnIndex("id");
                    int nameColIndex = c.getColumnIndex("name");
                    int imgColIndex = c.getColumnIndex("img");
                    do {
                        favorite.add(new FavoriteItem(
                                c.getString(idColIndex),
                                c.getString(nameColIndex),
                                c.getString(imgColIndex),
                                "null",
                                "null",
                                "null"
                        ));
                    } while (c.moveToNext());
                }
                adapterFavorite.notifyDataSetChanged();
            }
        });

        updateBasket();
        // Simulating a click on the first bottom tab runs that tab's own handler to set the
        // initial screen.
        findViewById(R.id.bottom_la1).callOnClick();

        // A brand chosen elsewhere is stored in preferences and used once here. categoryStack is
        // reset to the single marker "brand". The key is cleared with a synchronous commit after
        // the request starts, so the next resume does not load the brand again.
        if (!sPref.getString("selected_brand", "").equals("")) {
            filterLabel = false;
            categoryStack = new ArrayList<>();
            categoryStack.add("brand");
            back = true;
            numPackage = 1;
            productRequest = "https://shop.example/api.php/shop.product.getList?access_token=YOUR_ACCESS_TOKEN&v=99999999&type=brand&id=" + sPref.getString("selected_brand", "") + "&num_package=";
            new RequestTaskProducts().execute(productRequest + numPackage);
            wait = new Dialog(MainUI.this, "загрузка товаров ...") {
                @Override
                protected void afterRequest(String result) {
                    adapterProducts.notifyDataSetChanged();
                }
            };
            wait.show();
            sPref.edit().putString("selected_brand", "").commit();
        }

        sendOKStatusOpen();


    }

    /**
     * Holder for a favorites row. Rows loaded from the favorites table carry the text "null" in
     * color, text and prices.
     */
    public class FavoriteItem {
        private String id;
        private String name;
        private String img;
        private String color;
        private String text;
        private String prices;

        public FavoriteItem(String id, String name, String img, String color, String text, String prices) {
            this.id = id;
            this.name = name;
            this.img = img;
            this.color = color;
            this.text = text;
            this.prices = prices;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getImage() {
            return img;
        }

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }

        public String getPrices() {
            return prices;
        }
    }

    /**
     * One option of a selector filter. It starts unselected and is toggled by its view's click
     * handler.
     */
    public class SelectFilter {
        private String name;
        private boolean isSelect;

        public SelectFilter(String name) {
            this.name = name;
            isSelect = false;
        }

        public Boolean isSelected() {
            return isSelect;
        }

        public void setSelect(Boolean b) {
            isSelect = b;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A catalog category. isChild is compared as text, where "false" marks a leaf whose products
     * are listed. filter holds the JSON array text of the filter definitions for that category.
     */
    public class Category {
        private String id;
        private String name;
        private String isChild;
        private String filter;

        public Category(String id, String name, String isChild, String filter) {
            this.id = id;
            this.name = name;
            this.isChild = isChild;
            this.filter = filter;
        }

        public String isChild() {
            return isChild;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFilter() {
            return filter;
        }
    }

    /**
     * A recently viewed product as read from its table: id, name and picture, all as strings.
     */
    class LastProduct {
        private String id;
        private String name;
        private String picture;

        public LastProduct(String id, String name, String picture) {
            this.id = id;
            this.name = name;
            this.picture = picture;
        }

        public String getId() {
            return id;
        }

        public String getPicture() {
            return picture;
        }

        public String getName() {
            return name;
        }
    }
}
