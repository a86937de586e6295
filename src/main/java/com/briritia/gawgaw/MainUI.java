/*
 * Runs the shop's main screen: a sliding side menu and a bottom bar switch between catalog,
 * favorites, basket and personal-area panels that all live in one layout and are shown or hidden
 * by visibility. Catalog pages, product details, orders, bonuses and delivery settings come from
 * HTTP GET requests made by AsyncTask subclasses, whose onPostExecute methods fill the activity's
 * lists and notify the matching BaseAdapter. Basket, favorites and recently viewed products are
 * kept in three SQLite helpers, and each edit writes the table and then rebuilds the in-memory
 * list from a full query. Click handlers set shared fields (the `wait` progress dialog,
 * categoryStack, productRequest and numPackage, and the back, product, isProductList and
 * filterShow flags) before starting a task, and the task's callback reads them, so the fields and
 * the task must be kept in step. Login, bonus balance and profile data live in the "user"
 * SharedPreferences.
 */
package com.briritia.gawgaw;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import by.renvivia.widgets.ColorFilteredImageView;
import by.renvivia.widgets.LazyImage;
import by.renvivia.widgets.SlideMenuLayout;
import cardpayment.CardPaymentActivity;
import com.briritia.gawgaw.dialogs.DateDialog;
import com.briritia.gawgaw.dialogs.TimeDialog;
import com.briritia.gawgaw.model.DeliveryDay;
import com.briritia.gawgaw.model.DeliveryHoliday;
import com.briritia.gawgaw.model.DeliveryPriceItem;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.qualelix.gawgaw.R;
import com.squareup.picasso.Picasso;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MainUI extends FragmentActivity {

	/**
	 * Shared with getOrderInfoTask: the pay button and sendOrderTask set it to the card-payment
	 * screen before starting that task, whose onPostExecute adds the payment extras and starts it.
	 * The side-menu handler reuses the same field and sets it to null at the start of every menu
	 * click.
	 */
	private Intent intent;
    /**
     * Progress dialog of the request most recently started. Each handler replaces it right after
     * executing a task, and each finishing task cancels whichever dialog is stored here at that
     * moment. This works because onPostExecute runs on the main thread only after the starting
     * handler has returned.
     */
    private Dialog wait;
    private SlideMenuLayout sml;
    private SharedPreferences sPref;
    private Cursor c;
    /**
     * Basket table helper. It is recreated by onResume and by each basket edit, and the delete
     * button of a basket row uses whichever instance was stored last.
     */
    private DBHelperBasket dbHelperBasket;
    /**
     * Favorites database. It is opened in onResume and reopened by the favorite toggle and by
     * RequestTaskProductInfo; the toggle's insert uses the latest instance.
     */
    private SQLiteDatabase db;
    /**
     * Basket database. It is paired with dbHelperBasket and also cleared by sendOrderTask after an
     * order is accepted.
     */
    private SQLiteDatabase dbBasket;
    /**
     * Adapter of the actions pager. It is created only when getActionsTask finishes, so it stays
     * null until then.
     */
    private PagerAdapter pagerAdapter;
    /**
     * Copy of the redirect id from the push intent, set in sendOKStatusOpen even when no message
     * is processed.
     */
    private String redirectId1 = "";
    /**
     * Also set to a leaf category id when a category row is tapped. The favorite toggle, the
     * basket insert in setBasket and the recently viewed bookkeeping all read it as the id of the
     * product on screen.
     */
    private Integer idProduct = 1;   //идентификатор товара, копируемый из Списка Товаров
    /**
     * Found and wired only in getActionsTask.onPostExecute; the touch handler there reads
     * pager.getCurrentItem() to pick the action that was tapped.
     */
    private ViewPager pager;

    //номер пакета при постраничной выдаче товаров
    private Integer numPackage = 1;
    /**
     * Last Order built by getOrdersTask; orders holds the same objects.
     */
    private Order order;
    /**
     * First holds the position of the selected payment option, then send_order overwrites it with
     * the server code (position 0 becomes 3 and position 1 becomes 8). sendOrderTask starts card
     * payment only when it holds 8.
     */
    private Integer payment = 0;
    /**
     * Id of the first product in the last page RequestTaskProducts accepted. A page whose first id
     * equals it is dropped, so a server that repeats the same page does not fill the list with
     * copies. The back button resets it to -1.
     */
    private int firstId = -1;
    /**
     * Set by calculatePriceOrder to the price of the matching band, or to 0 when a band does not
     * match; logout also zeroes it.
     */
    private double basketDelivery = 0; // Стоимость доставки общая
    /**
     * Taken from the "delivery_price" preference when that is non-zero; updateBasket shows it as a
     * second amount after the general delivery price.
     */
    private double basketDeliveryUser = 0; // Стоимость доставки персональная
    private String commentDelivery;
    /**
     * Mirrors the "firstStart" preference. It is true only until the first launch has started
     * device registration.
     */
    private boolean firstStart = true;
    /**
     * Raw reply of the last RequestTask, which parses it right after storing it; sendOK also
     * writes its reply here.
     */
    private String result = "";
	/**
	 * Subcategory rows of the current path entry, refilled by RequestTask and shown by
	 * adapterCategory.
	 */
	private ArrayList<Category> categories;
    /**
     * Promotions loaded once by getActionsTask and shared with the pager adapter and the page
     * indicator dots.
     */
    private ArrayList<Action> actionList;
	/**
	 * Rows of the current product listing across all pages loaded so far. It reuses FavoriteItem,
	 * with label color, label text and prices taken from the server.
	 */
	private ArrayList<FavoriteItem> productList;
    /**
     * Orders of the logged-in user. onResume creates a new list each time, and getOrdersTask
     * refills it.
     */
    private ArrayList<Order> orders;
    /**
     * In-memory copy of the basket table, rebuilt from a full query after every change made
     * through the row buttons or the buy button.
     */
    private ArrayList<BasketItem> basket;
    /**
     * Delivery options for SpinnerDialog. send_order sends the 1-based position of the selected
     * one.
     */
    private ArrayList<Selector> deliveryList;
    /**
     * Payment options for SpinnerDialog. Their order is tied to the code mapping in send_order.
     */
    private ArrayList<Selector> paymentList;
	private BaseAdapter adapterCategory;
	/**
	 * Holds a display name after a top tile is tapped, and a numeric category id once a leaf
	 * category is opened. Only the id form is put into product list requests.
	 */
	private String selectedCategory = "";
	private BaseAdapter adapterProducts;
	private BaseAdapter adapterFavorite;
	/**
	 * Path of category ids from the tapped top tile down to the current level, whose last entry is
	 * the one requested for subcategories. Listings not reached through categories replace it with
	 * one marker entry, "search", "brand" or "action", and the back button reopens the Brands
	 * screen for "brand".
	 */
	private ArrayList<String> categoryStack;
	/**
	 * JSON text of the last product-info reply. setBasket parses it each time the product page is
	 * redrawn, including after a purchase and when the catalog tab is reopened.
	 */
	private String productResult = "";
	private ArrayList<FavoriteItem> favorite;
	private BaseAdapter adapterBasket;
	/**
	 * Variant id of the basket line matched by the buy button. null means the variant is not in
	 * the basket yet and a new row is inserted.
	 */
	private String idBasket = null;
    /**
     * Image URL of the product last tapped in a listing.
     */
    private String imageURL = "";
    /**
     * URL of the current listing without its page number; each page request appends numPackage to
     * it.
     */
    private String productRequest = "";
    /**
     * Id of the last row in productList. When the product adapter renders that row, it requests
     * the next page and clears this field so the row does not trigger the request twice.
     */
    private String lastProduct = "";
	/**
	 * Recently viewed products, newest first, rebuilt from the recent-items table.
	 */
	private ArrayList<LastProduct> last;
    private BaseAdapter adapterLast;
    private BaseAdapter adapterOrder;
	private LinearLayout favoriteImage;
    /**
     * Scratch object reused both while parsing a category's filter definitions and while building
     * the filter query.
     */
    private JSONObject filterJSON;
    /**
     * Filters of the currently opened leaf category. Both the filter views and the apply step read
     * these objects, so slider and checkbox changes are kept here until applied.
     */
    private ArrayList<Filter> filters;
    /**
     * Variants of the product on screen, cleared and refilled by each setBasket call.
     */
    private ArrayList<Variant> variantList;
    /**
     * True while the filter panel is open. The back button closes the panel first before it
     * navigates.
     */
    private boolean filterShow = false;
    private boolean exit = false;
    /**
     * True only for listings opened from a leaf category, which are the only listings that offer
     * the filter button.
     */
    private boolean filterLabel = false;
    private boolean orderHide = true;
    /**
     * True while a product page is shown. Back returns from it to the listing or to the tile grid.
     */
    private boolean product;
    /**
     * True when the current listing is the product list of a leaf category and not a subcategory
     * list. Back then reloads the subcategories without popping the path.
     */
    private boolean isProductList;
    private BaseAdapter orderAdapter;
    private boolean search = false;
    /**
     * True once the catalog is below the top tile grid, so the bottom bar and the back handler
     * show the back button instead of the menu button.
     */
    private boolean back;
    /**
     * Highest share of the goods total, in percent, that may be paid with bonuses. It is read from
     * bonus.max_use by getDeliveryInfo and stays 0 until that succeeds.
     */
    private int bonusProcent;
    /**
     * Header row of the order-detail list. The order row click fills its title and date, and
     * getOrderTask fills the totals.
     */
    private View headerOrder;
    private Date dateDelivery;
    private ArrayList<BasketItem> orderList;
    /**
     * Bonus amount subtracted in the last calculatePriceOrder run.
     */
    private double basketBonus;
    /**
     * Id of the order to pay, read by getOrderInfoTask as the invoice id.
     */
    private String orderID = "0";
    private String calendarMessage;
    /**
     * Y position of the last press on a category tile; move offsets are measured from it.
     */
    private float historicY;
    /**
     * Becomes true once the finger travels more than 5 pixels, which turns the release into a drag
     * instead of a tap.
     */
    private boolean move;

    /**
     * Returns the live field. getDeliveryInfo clears and refills this same list, so a caller
     * holding the reference sees each reload.
     */
    public List<DeliveryDay> getDeliveryDayList() {
        return deliveryDayList;
    }

    /**
     * Returns the live holiday list, which getDeliveryInfo clears and refills in place.
     */
    public List<DeliveryHoliday> getHolidayList() {
        return holidayList;
    }

    /**
     * Delivery price bands from getDeliveryInfo. calculatePriceOrder uses the first band whose
     * bounds strictly enclose the goods total.
     */
    private ArrayList<DeliveryPriceItem> deliveryPriceItems = new ArrayList<DeliveryPriceItem>();

    private List<DeliveryHoliday> holidayList = new ArrayList<DeliveryHoliday>();

    private List<DeliveryDay> deliveryDayList = new ArrayList<DeliveryDay>();

    /**
     * Message id of the last push handled, so a later onResume with the same launch intent does
     * not report or act on it again.
     */
    private String idLastPush = "";

    /**
     * One row of a category reply. isChild is kept as the reply's text, and the adapter treats
     * only the exact text "false" as a leaf that opens a product list. filter holds the raw JSON
     * array text of that leaf's filters.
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
	 * One option of a SpinnerDialog list. send_order scans the list for the flagged entry; if
	 * several are flagged, the last one wins.
	 */
	public class Selector {
		private String text;
		private boolean isSelect;
		
		public Selector(String text, Boolean isSelect) {
			this.text = text;
			this.isSelect = isSelect;
		}
		public Boolean isSelected() {
			return isSelect;
		}
		public void setSelect(Boolean isSelect) {
			this.isSelect = isSelect;
		}
		public String getText() {
			return text;
		}
	}

    /**
     * One recently viewed product as stored in the recent-items table: its id, name and picture
     * URL.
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

    /**
     * Row type shared by favorites and product listings. Favorites read from the database carry
     * the text "null" for color, text and prices, and the product adapter treats the color "null"
     * as having no label.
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
     * Builds the screen once: it wires the bottom bar, side menu, catalog tiles, basket, order
     * form and profile handlers and creates the favorite, order-detail, product, basket and recent
     * adapters. Data that can change while other screens are open (basket, favorites, delivery
     * settings, category adapter) is loaded in onResume instead, so several handlers set here work
     * on lists onResume fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        sPref = getSharedPreferences("user", MODE_PRIVATE);
		// Started before anything else. onPostExecute finishes the activity unless the reply says
		// the installation is activated, while the rest of onCreate runs without waiting for it.
		new checkActivated().execute("http://license.example/validate.php");
        firstStart = sPref.getBoolean("firstStart", true);
        try {
            // Device registration is started only on the first launch. The flag is saved right
            // after the task starts, so if the background registration fails it is not tried again
            // on the next start.
            if (firstStart) {
                new addInfo().execute();
                SharedPreferences.Editor ed = sPref.edit();
                firstStart = false;
                ed.putBoolean("firstStart", firstStart);
                ed.apply();
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // Блок Инициализации значений спиннера выбора доставки
        deliveryList = new ArrayList<>();
        // The only delivery option. It starts selected, so send_order sends delivery 1 unless the
        // dialog changes the flag.
        deliveryList.add(new Selector("Курьер", true));
        findViewById(R.id.basket_info_delivery_method)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // afterRequest does nothing here. The list handed to the dialog is the
                        // same object send_order later scans for the selected entry.
                        SpinnerDialog dialog =
                                new SpinnerDialog(MainUI.this, "DELIVERY", deliveryList) {
                                    @Override
                                    protected void afterRequest(String string) {

                                    }
                                };
                        dialog.show();
                    }
                });

        // Блок инициализации временного интервала доставки
        findViewById(R.id.basket_info_delivery_time).setEnabled(false);
        findViewById(R.id.basket_info_delivery_time)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimeDialog newFragment = new TimeDialog();
                        newFragment.show(getSupportFragmentManager(),"timeDialog");
                    }
                });

        // Блок инициализации даты доставки
        findViewById(R.id.basket_info_delivery_date)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DateDialog newFragment = new DateDialog();
                        newFragment.show(getSupportFragmentManager(),"dateDialog");
                    }
                });

        // Блок инициализации варианта оплаты
        paymentList = new ArrayList<>();
        // Their order matters: send_order maps position 0 to payment code 3 and position 1 to code
        // 8, and sendOrderTask opens card payment only for 8.
        paymentList.add(new Selector("Наличные", true));
        paymentList.add(new Selector("Оплата картой онлайн", false));
        findViewById(R.id.basket_info_payment_method)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpinnerDialog dialog =
                                new SpinnerDialog(MainUI.this, "PAYMENT", paymentList) {
                                    @Override
                                    protected void afterRequest(String string) {

                                    }
                                };
                        dialog.show();
                    }
                });

        // The side menu. The shadow view over the content is kept visible exactly while the menu
        // is expanded.
        sml = (SlideMenuLayout) findViewById(R.id.smlMain);
		sml.setOnExpandStateChangeListener(new SlideMenuLayout.OnExpandStateChangeListener() {
			@Override
			public void onExpandStateChanged(SlideMenuLayout view, boolean expand) {
				if (expand) {
					findViewById(R.id.shadow).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.shadow).setVisibility(View.GONE);
				}
			}
		});
		// A tap on the shadow outside the menu closes the menu, the same as the opener button
		// does.
		findViewById(R.id.shadow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sml.collapse();
				findViewById(R.id.shadow).setVisibility(View.GONE);
			}
		});

        //Fonts
        Typeface typeface = Typeface.createFromAsset(getAssets(), "roboto.ttf");
        ((TextView) findViewById(R.id.text1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.text2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.text3)).setTypeface(typeface);
        ((TextView) findViewById(R.id.text4)).setTypeface(typeface);
        ((TextView) findViewById(R.id.text5)).setTypeface(typeface);
        ((TextView) findViewById(R.id.text6)).setTypeface(typeface);
        ((TextView) findViewById(R.id.text7)).setTypeface(typeface);
        ((TextView) findViewById(R.id.text8)).setTypeface(typeface);
        ((TextView) findViewById(R.id.text9)).setTypeface(typeface);
        ((TextView) findViewById(R.id.text10)).setTypeface(typeface);
        ((TextView) findViewById(R.id.text11)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tittle)).setTypeface(typeface);

        //Action list
        actionList = new ArrayList<Action>();
        // Loads the promotions that fill the pager at the top of the catalog; the pager itself is
        // set up in the task's callback.
        new getActionsTask().execute("http://shop.example/api.php/shop.actions.getList?access_token=YOUR_ACCESS_TOKEN&v=99999999");

        categories = new ArrayList<>();
        // Shared bottom-bar handler. It marks all four tabs selected and hides back, filter, order
        // detail and exit, then un-selects only the tapped tab, so in this layout the selected
        // state marks the inactive tabs.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.bottom_la1).setSelected(true);
                findViewById(R.id.bottom_la3).setSelected(true);
                findViewById(R.id.bottom_la4).setSelected(true);
                findViewById(R.id.bottom_la5).setSelected(true);
                findViewById(R.id.back).setVisibility(View.GONE);
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
                findViewById(R.id.content_filter).setVisibility(View.GONE);
                findViewById(R.id.filter).setVisibility(View.GONE);
                findViewById(R.id.order).setVisibility(View.GONE);
                findViewById(R.id.exit).setVisibility(View.GONE);
                switch (v.getId()) {
                    case R.id.bottom_la1:
                        v.setSelected(false);
                        // Back replaces the menu button when the catalog was left inside a
                        // listing, a subcategory or a product page, so returning to the tab
                        // restores that state.
                        if (back | product) {
                            findViewById(R.id.back).setVisibility(View.VISIBLE);
                            findViewById(R.id.menu).setVisibility(View.GONE);
                        }
                        // Redraws the product page from productResult so its per-variant basket
                        // counts match changes made on the basket tab. If productResult does not
                        // parse, the JSONException is logged and the page stays as it was.
                        setBasket();
                        // The filter button is offered only over a visible product list of a leaf
                        // category.
                        if (findViewById(R.id.list_product).getVisibility() == View.VISIBLE & filterLabel) {
                            findViewById(R.id.filter).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.filter).setVisibility(View.GONE);
                        }
                        // Restores the filter panel in the state it had when the tab was left.
                        findViewById(R.id.content_filter).setVisibility(filterShow ? View.VISIBLE : View.GONE);
                        findViewById(R.id.content_basket).setVisibility(View.GONE);
                        findViewById(R.id.content_catalog).setVisibility(View.VISIBLE);
                        findViewById(R.id.content_favorite).setVisibility(View.GONE);
                        findViewById(R.id.content_personal_area).setVisibility(View.GONE);
                        findViewById(R.id.price_order).setVisibility(View.GONE);
                        break;
                    // Favorites tab: only the favorites panel is shown. Its list is refreshed by
                    // onResume and the favorite toggle, not here.
                    case R.id.bottom_la3:
                        v.setSelected(false);
                        findViewById(R.id.price_order).setVisibility(View.GONE);
                        findViewById(R.id.content_basket).setVisibility(View.GONE);
                        findViewById(R.id.content_catalog).setVisibility(View.GONE);
                        findViewById(R.id.content_favorite).setVisibility(View.VISIBLE);
                        findViewById(R.id.content_personal_area).setVisibility(View.GONE);
                        findViewById(R.id.price_order).setVisibility(View.GONE);
                        break;
                    // Basket tab: the running goods total in price_order is shown only on this
                    // tab.
                    case R.id.bottom_la4:
                        v.setSelected(false);
                        findViewById(R.id.price_order).setVisibility(View.VISIBLE);
                        findViewById(R.id.content_basket).setVisibility(View.VISIBLE);
                        findViewById(R.id.content_catalog).setVisibility(View.GONE);
                        findViewById(R.id.content_favorite).setVisibility(View.GONE);
                        findViewById(R.id.content_personal_area).setVisibility(View.GONE);
                        break;
                    case R.id.bottom_la5:
                        // Проверяем пользователь уже зарегистрирован/авторизирован или нет
                        if (sPref.getString("password", "").equals("")) {
                            findViewById(R.id.price_order).setVisibility(View.GONE);
                            // Загружаем активити с авторизацией
                            Intent intent = new Intent(MainUI.this, Authorization.class);
                            startActivity(intent);
                        } else {
                            findViewById(R.id.price_order).setVisibility(View.GONE);
                            findViewById(R.id.exit).setVisibility(View.VISIBLE);
                            // Every personal sub-tab and panel is reset, so the personal area
                            // always opens on its welcome header.
                            findViewById(R.id.personal_area_welcom).setSelected(false);
                            findViewById(R.id.filter).setVisibility(View.GONE);
                            findViewById(R.id.content_filter).setVisibility(View.GONE);
                            findViewById(R.id.bottom_personal_area_1).setSelected(false);
                            findViewById(R.id.bottom_personal_area_2).setSelected(false);
                            findViewById(R.id.bottom_personal_area_3).setSelected(false);
                            findViewById(R.id.bottom_personal_area_4).setSelected(false);
                            findViewById(R.id.order_list).setVisibility(View.GONE);
                            findViewById(R.id.bonus_content).setVisibility(View.GONE);
                            findViewById(R.id.list_last).setVisibility(View.GONE);
                            findViewById(R.id.personal_area_profile).setVisibility(View.GONE);
                            v.setSelected(false);
                            findViewById(R.id.content_basket).setVisibility(View.GONE);
                            findViewById(R.id.content_catalog).setVisibility(View.GONE);
                            findViewById(R.id.content_favorite).setVisibility(View.GONE);
                            findViewById(R.id.content_personal_area).setVisibility(View.VISIBLE);
                            findViewById(R.id.personal_area_welcom).setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };

        findViewById(R.id.bottom_la1).setOnClickListener(click);
        findViewById(R.id.bottom_la3).setOnClickListener(click);
        findViewById(R.id.bottom_la4).setOnClickListener(click);
        findViewById(R.id.bottom_la5).setOnClickListener(click);
        findViewById(R.id.bottom_la2).setSelected(true);
        findViewById(R.id.bottom_la2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone tab never changes panels; it only hands a tel: URI to the dialer.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:80000000000")));
            }
        });

        // Side-menu handler. It collapses the menu, then either replays a bottom-bar click so the
        // same panel rules apply, or picks an activity to start. intent is cleared first so an
        // entry that only clicks a tab does not start the activity chosen by an earlier click.
        View.OnClickListener clickMenu = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				sml.collapse();
				intent = null;
				switch (v.getId()) {
                    case R.id.menu_catalog1:
                        findViewById(R.id.bottom_la1).callOnClick();
                        break;
                    case R.id.menu_catalog2:
                        intent = new Intent(MainUI.this, Brands.class);
                        break;
                    case R.id.menu_catalog3:
                        findViewById(R.id.bottom_la5).callOnClick();
                        break;
                    case R.id.menu_catalog4:
                        intent = new Intent(MainUI.this, News.class);
						break;
                    case R.id.menu_catalog5:
						intent = new Intent(MainUI.this, Bonuses.class);
                        break;
                    case R.id.menu_catalog6:
						intent = new Intent(MainUI.this, Delivery.class);
                        break;
                    case R.id.menu_catalog7:
						intent = new Intent(MainUI.this, Payment.class);
                        break;
                    case R.id.menu_catalog8:
						intent = new Intent(MainUI.this, AboutUs.class);
                        break;
                    case R.id.menu_catalog9:
                        findViewById(R.id.bottom_la2).callOnClick();
                        break;
                    case R.id.menu_catalog10:
                        findViewById(R.id.bottom_la3).callOnClick();
                        break;
                    case R.id.menu_catalog11:
                        findViewById(R.id.bottom_la4).callOnClick();
                        break;
                }
				if (intent != null)
					startActivity(intent);
			}
        };
        findViewById(R.id.menu_catalog1).setOnClickListener(clickMenu);
        findViewById(R.id.menu_catalog2).setOnClickListener(clickMenu);
        findViewById(R.id.menu_catalog3).setOnClickListener(clickMenu);
        findViewById(R.id.menu_catalog4).setOnClickListener(clickMenu);
        findViewById(R.id.menu_catalog5).setOnClickListener(clickMenu);
        findViewById(R.id.menu_catalog6).setOnClickListener(clickMenu);
        findViewById(R.id.menu_catalog7).setOnClickListener(clickMenu);
        findViewById(R.id.menu_catalog8).setOnClickListener(clickMenu);
        findViewById(R.id.menu_catalog9).setOnClickListener(clickMenu);
        findViewById(R.id.menu_catalog10).setOnClickListener(clickMenu);
        findViewById(R.id.menu_catalog11).setOnClickListener(clickMenu);
        // Places the catalog block just under the actions pager. The drag handler keeps its top
        // between this position and the lowest position allowed by the block's end marker.
        findViewById(R.id.catalog).setTop(findViewById(R.id.pager_content).getBottom());
        // Shared handler for the seven top-level category tiles. It drags the catalog block up and
        // down, and on a release that was not a drag it opens the tapped tile's subcategories.
        View.OnTouchListener touch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new press starts a new gesture: the offset is measured from here and
                        // the tap flag is reset.
                        historicY = event.getY();
                        move = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Each release starts a new category path holding only the tile's
                        // top-level id, even after a drag. Only the request below depends on move.
                        categoryStack = new ArrayList<String>();
                        switch (v.getId()) {
                            case R.id.for_dogs:
                                selectedCategory = "Товары для собак";
                                categoryStack.add("1");
                                break;
                            case R.id.for_cats:
                                selectedCategory = "Товары для кошек";
                                categoryStack.add("42");
                                break;
                            case R.id.for_rodents:
                                selectedCategory = "Товары для грызунов";
                                categoryStack.add("71");
                                break;
                            case R.id.for_birds:
                                selectedCategory = "Товары для птиц";
                                categoryStack.add("63");
                                break;
                            case R.id.for_fishes:
                                selectedCategory = "Аквариумистика";
                                categoryStack.add("79");
                                break;
                            case R.id.clothing_and_shoes:
                                selectedCategory = "Одежда и обувь";
                                categoryStack.add("92");
                                break;
                            case R.id.veterinary_preparations:
                                selectedCategory = "Ветпрепараты";
                                categoryStack.add("96");
                                break;
                        }
                        // Subcategories load only for a tap. move is set once the finger has
                        // travelled more than 5 pixels from the press point.
                        if (!move) {
                            categories.clear();
                            new RequestTask().execute("http://shop.example/api.php/shop.category.getParents?access_token=" +
                                    "YOUR_ACCESS_TOKEN&v=99999999&id=" + categoryStack.get(categoryStack.size() - 1));
                            wait = new Dialog(MainUI.this, "загрузка подкатегорий ...") {
                                @Override
                                protected void afterRequest(String string) {

                                }
                            };
                            wait.show();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Сдвигаем каталог вслед за пальцем, не выходя за его границы
                        boolean fitsBottom = findViewById(R.id.content_catalog).getHeight()
                                - findViewById(R.id.end_catalog).getBottom()
                                - findViewById(R.id.catalog).getTop()
                                - (int) (event.getY() - historicY)
                                < findViewById(R.id.end).getHeight();
                        boolean fitsTop = findViewById(R.id.catalog).getTop()
                                + (int) (event.getY() - historicY)
                                < findViewById(R.id.pager_content).getBottom();
                        if (fitsBottom & fitsTop) {
                            findViewById(R.id.catalog).setTop(findViewById(R.id.catalog)
                                    .getTop() + (int) (event.getY() - historicY));
                        } else if (findViewById(R.id.catalog).getTop()
                                + (int) (event.getY() - historicY)
                                > findViewById(R.id.pager_content).getBottom()) {
                            // Dragged past the pager: the block is pinned right under it.
                            findViewById(R.id.catalog).setTop(findViewById(R.id.pager_content).getBottom());
                        } else if (findViewById(R.id.content_catalog).getHeight()
                                - findViewById(R.id.end_catalog).getBottom()
                                - findViewById(R.id.catalog).getTop()
                                - (int) (event.getY() - historicY)
                                > findViewById(R.id.end).getHeight()) {
                            // Dragged too far up: the block is pinned so that end_catalog ends
                            // exactly end's height above the bottom of the catalog area.
                            findViewById(R.id.catalog).setTop(findViewById(R.id.content_catalog).getHeight()
                                    - findViewById(R.id.end_catalog).getTop()
                                    - findViewById(R.id.end).getHeight());
                        }

                        // 5 pixels of travel separate a drag from a tap; smaller jitter still
                        // counts as a tap on release.
                        if (Math.abs(event.getY() - historicY) > 5) {
                            move = true;
                        }
                        break;
                }
                // Consuming every event keeps the tile from handling its own clicks, so taps are
                // detected only through ACTION_UP above.
                return true;
            }
        };

        // Logs in again with the stored phone and password to read the current bonus balance.
        // urlParam form-encodes both, so characters such as & or + in the password do not split
        // the query.
        findViewById(R.id.bonus_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getBonus().execute("https://shop.example/api.php/" +
                        "shop.customer.getAuth?access_token=" +
                        "YOUR_ACCESS_TOKEN&v=99999999&phoneMobile=" +
                        urlParam(sPref.getString("phone", "")) + "&pass=" + urlParam(sPref.getString("password", "")));
                wait = new Dialog(MainUI.this, "обновление бонусов ...") {
                    @Override
                    protected void afterRequest(String string) {

                    }
                };
                wait.show();
            }
        });

        // Logs out by blanking every stored profile field, one commit per key, and zeroing the
        // delivery and bonus amounts, then reopens the catalog tab. The "token" and "firstStart"
        // keys are left as they are.
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sPref.edit().putString("phone", "").commit();
                sPref.edit().putString("password", "").commit();
                sPref.edit().putString("bonus_count", "0").commit();
                sPref.edit().putString("firstName", "").commit();
                sPref.edit().putString("lastName", "").commit();
                sPref.edit().putString("phoneHome", "").commit();
                sPref.edit().putString("liftIsExist", "").commit();
                sPref.edit().putString("homeInfo", "").commit();
                sPref.edit().putString("street", "").commit();
                sPref.edit().putString("city", "").commit();
                sPref.edit().putString("region", "").commit();
                sPref.edit().putString("country", "").commit();
                basketDeliveryUser = 0;
                basketDelivery = 0;
                basketBonus = 0;
                sPref.edit().putInt("delivery_price", 0).apply();
                findViewById(R.id.bottom_la1).callOnClick();
            }
        });
        // Goes back one level, in this order: close an open order detail; otherwise close an open
        // filter panel; otherwise step up the category path or leave a product page. firstId is
        // reset first so the listing reloaded next is not dropped as a repeated page.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstId = -1;
                // The order-detail list is visible only from the personal area, so anything else
                // is catalog navigation.
                if (findViewById(R.id.order).getVisibility() == View.GONE) {
                    if (filterShow) {
                        filterShow = false;
                        ((TextView) findViewById(R.id.filter)).setText("ФИЛЬТР");
                        findViewById(R.id.content_filter).setVisibility(View.GONE);
                    } else {
                        if (back) {
                            // From a leaf's product list, the subcategories of the path's last
                            // entry are reloaded without popping it. Clearing isProductList makes
                            // the next back step up the path.
                            if (isProductList) {
                                if (!product) {
                                    isProductList = false;
                                    new RequestTask().execute("http://shop.example/api.php/" +
                                            "shop.category.getParents?access_token=" +
                                            "YOUR_ACCESS_TOKEN&v=" +
                                            "99999999&id=" + categoryStack.get(categoryStack.size() - 1));
                                    wait = new Dialog(MainUI.this, "загрузка подкатегорий ...") {
                                        @Override
                                        protected void afterRequest(String string) {

                                        }
                                    };
                                    wait.show();
                                }
                            } else if (!product) {
                                // At the top of the path the tile grid returns; a listing opened
                                // from a brand also reopens the Brands screen.
                                if (categoryStack.size() == 1) {
                                    if (categoryStack.get(0).equals("brand")) {
                                        startActivity(new Intent(MainUI.this, Brands.class));
                                    }
                                    filterLabel = false;
                                    back = false;
                                    findViewById(R.id.back).setVisibility(View.GONE);
                                    findViewById(R.id.menu).setVisibility(View.VISIBLE);
                                    findViewById(R.id.list_subcategory).setVisibility(View.GONE);
                                    findViewById(R.id.catalog_main).setVisibility(View.VISIBLE);
                                } else {
                                    // Pops one level and loads the new last entry's children.
                                    // Example: path [1, 12, 37] becomes [1, 12], and the
                                    // subcategories of 12 are requested.
                                    categoryStack.remove(categoryStack.size() - 1);
                                    new RequestTask().execute("http://shop.example/api.php/" +
                                            "shop.category.getParents?access_token=" +
                                            "YOUR_ACCESS_TOKEN&v=99999999&id=" +
                                            categoryStack.get(categoryStack.size() - 1));
                                    wait = new Dialog(MainUI.this, "загрузка подкатегорий ...") {
                                        @Override
                                        protected void afterRequest(String string) {

                                        }
                                    };
                                    wait.show();
                                }
                            }
                        }
                        // Leaving a product page shows the listing behind it again. When back is
                        // false no listing is behind the page, and the tile grid is shown instead.
                        if (product) {
                            product = false;
                                findViewById(R.id.list_product).setVisibility(View.VISIBLE);
                                findViewById(R.id.filter).setVisibility(View.VISIBLE);
                                findViewById(R.id.content_filter).setVisibility(View.GONE);
                                findViewById(R.id.product).setVisibility(View.GONE);
                            if (!back) {
                                findViewById(R.id.back).setVisibility(View.GONE);
                                findViewById(R.id.menu).setVisibility(View.VISIBLE);
                                findViewById(R.id.filter).setVisibility(View.GONE);
                                findViewById(R.id.list_subcategory).setVisibility(View.GONE);
                                findViewById(R.id.catalog_main).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    findViewById(R.id.order).setVisibility(View.GONE);
                    findViewById(R.id.back).setVisibility(View.GONE);
                    findViewById(R.id.menu).setVisibility(View.VISIBLE);
                }
                // Same filter-button rule as the catalog tab, applied after every back step.
                if (findViewById(R.id.list_product).getVisibility() == View.VISIBLE & filterLabel) {
                    findViewById(R.id.filter).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.filter).setVisibility(View.GONE);
                }
            }
        });

        // Keeps the keyboard from opening on its own for the search field when the screen starts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        findViewById(R.id.search_start).setSelected(true);
        // Starts a new search listing: the path becomes the single "search" marker, back is armed,
        // and the encoded query goes into productRequest, to which each page number is appended.
        findViewById(R.id.search_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLabel = false;
                categoryStack = new ArrayList<String>();
                categoryStack.add("search");
                back = true;
                search = true;
                numPackage = 1;
                String prosto = ((EditText) findViewById(R.id.search_text)).getText().toString();
                // Uri.encode percent-encodes spaces and reserved characters, so a query such as
                // "dry food" is sent as one parameter value.
                prosto = Uri.encode(prosto);
                productRequest = "http://shop.example/api.php/shop.product.search?access_token=YOUR_ACCESS_TOKEN&v=99999999&query=" + prosto + "&num_package=";
                new RequestTaskProducts().execute(productRequest + String.valueOf(numPackage));
                wait = new Dialog(MainUI.this, "загрузка товаров ...") {
                    @Override
                    protected void afterRequest(String string) {
                        adapterProducts.notifyDataSetChanged();
                    }
                };
                wait.show();
            }
        });
        // Favorites are read from their table in onResume and after each favorite toggle; this
        // adapter only renders them.
        favorite = new ArrayList<FavoriteItem>();
        adapterFavorite = new BaseAdapter() {
            @Override
            public int getCount() {
                return favorite.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            // Row views are recycled, but the image, name and click handler are bound again on
            // every call; the handler keeps the position i of this binding.
            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_product, viewGroup, false);
                }
                Picasso.with(MainUI.this).load(favorite.get(i).getImage())
                        .placeholder(R.drawable.image_anim)
                        .into((ImageView) view.findViewById(R.id.picture));
                ((TextView) view.findViewById(R.id.product_name))
                        .setText(favorite.get(i).getName());
                // Switches to the catalog tab first so the product page appears there, then shows
                // back and requests the product. RequestTaskProductInfo shows the page when the
                // reply arrives.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findViewById(R.id.bottom_la1).callOnClick();
                        findViewById(R.id.back).setVisibility(View.VISIBLE);
                        findViewById(R.id.menu).setVisibility(View.GONE);
                        product = true;

                        //Взяли идентификатор товара, по которому кликнули в списке
                        idProduct = Integer.valueOf(favorite.get(i).getId());
                        new RequestTaskProductInfo()
                                .execute("http://shop.example/api.php/shop.product.getInfo?id="
                                        + String.valueOf(idProduct)
                                        + "&access_token=YOUR_ACCESS_TOKEN&format=json&v=99999999");
                        wait = new Dialog(MainUI.this, "получение информации о товаре ...") {
                            @Override
                            protected void afterRequest(String string) {

                            }
                        };
                        wait.show();
                    }
                });
                return view;
            }
        };
        ((ListView) findViewById(R.id.list_favorite)).setAdapter(adapterFavorite);
        // Header of the order-detail list. It is added before setAdapter, as ListView requires on
        // older platform versions.
        headerOrder = getLayoutInflater().inflate(R.layout.item_order_header, null);
        orderList = new ArrayList<>();
        orderAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return orderList.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            // The cost cell shows the line total, then the unit price and count. Example: cost
            // 150.0 and count 2 read "300.0 (150.0*2)".
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_order_list, viewGroup, false);
                }
                // No image request is made for an empty URL; order lines without a picture come
                // back with an empty url.
                if (!orderList.get(i).getUrl().equals(""))
                    Picasso.with(MainUI.this).load(orderList.get(i).getUrl())
                            .placeholder(R.drawable.image_anim)
                            .fit()
                            .into((ImageView) view.findViewById(R.id.picture));
                ((TextView) view.findViewById(R.id.product_name)).setText(orderList.get(i).getName());
                ((TextView) view.findViewById(R.id.count)).setText(orderList.get(i).getCount() + "");
                ((TextView) view.findViewById(R.id.bonus)).setText(orderList.get(i).getBonus() + "");
                ((TextView) view.findViewById(R.id.cost)).setText(orderList.get(i).getCost() * orderList.get(i).getCount()
                 + " (" + orderList.get(i).getCost() + "*" + orderList.get(i).getCount() + ")");
                return view;
            }
        };
        ((ListView) findViewById(R.id.order)).addHeaderView(headerOrder);
        ((ListView) findViewById(R.id.order)).setAdapter(orderAdapter);
        // Holds every page of the current listing. RequestTaskProducts appends to it and clears it
        // only for page 1.
        productList = new ArrayList<FavoriteItem>();
        adapterProducts = new BaseAdapter() {
            @Override
            public int getCount() {
                return productList.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            // Besides binding the row, this method drives paging: rendering the row that matches
            // lastProduct requests the next page.
            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_product, viewGroup, false);
                }
                ((TextView) view.findViewById(R.id.product_prices)).setText(productList.get(i).getPrices());
                ((TextView) view.findViewById(R.id.product_name))
                        .setText(productList.get(i).getName());
                Picasso.with(MainUI.this).load(productList.get(i).getImage())
                        .placeholder(R.drawable.image_anim)
                        .into((ImageView) view.findViewById(R.id.picture));
                // A label is drawn only when the server gave a color; the text "null" means none.
                // Any other value must be a color string that Color.parseColor accepts.
                if (!productList.get(i).getColor().equals("null")) {
                    view.findViewById(R.id.label).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.label_text))
                            .setText(productList.get(i).getText());
                    ((ColorFilteredImageView) view.findViewById(R.id.label_color))
                            .setColorFilter(Color.parseColor(productList.get(i).getColor()));
                } else {
                    view.findViewById(R.id.label).setVisibility(View.GONE);
                }
                // Opening a product from a listing leaves back and the listing in place, so back
                // returns to the same scroll list.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        idProduct = Integer.valueOf(productList.get(i).getId());
                        imageURL = productList.get(i).getImage();
                        new RequestTaskProductInfo()
                                .execute("http://shop.example/api.php/shop.product.getInfo?id="
                                        + String.valueOf(idProduct)
                                        + "&access_token=YOUR_ACCESS_TOKEN&format=json&v=99999999");
                        wait = new Dialog(MainUI.this, "загружается '" + productList.get(i).getName() + "' ...") {
                            @Override
                            protected void afterRequest(String string) {
                            }
                        };
                        wait.show();
                    }
                });

                // Показан последний загруженный товар — подгружаем следующий пакет
                if (productList.get(i).getId().equals(lastProduct)) {
                    // Cleared before the request so rebinding this row while the page loads does
                    // not start a second request; RequestTaskProducts sets it to the new last id.
                    lastProduct = "";
                    numPackage++;
                    // Set to true for each page request; RequestTaskProducts clears it again when
                    // the reply has a products array.
                    search =  true;
                    new RequestTaskProducts().execute(productRequest + String.valueOf(numPackage));
                    wait = new Dialog(MainUI.this, "загрузка товаров ...") {
                        @Override
                        protected void afterRequest(String string) {
                            adapterProducts.notifyDataSetChanged();
                        }
                    };
                    wait.show();
                }

                return view;
            }
        };
        ((ListView) findViewById(R.id.list_product)).setAdapter(adapterProducts);
        // Filled from the basket table in onResume and rebuilt after every row action.
        // updateBasket recomputes totals from it.
        basket = new ArrayList<>();
        adapterBasket = new BaseAdapter() {
            @Override
            public int getCount() {
                return basket.size();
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
            public View getView(final int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_product_basket, viewGroup, false);
                }
                ((TextView) view.findViewById(R.id.product_name)).setText(basket.get(i).getName());
                ((TextView) view.findViewById(R.id.info)).setText("( " + basket.get(i).getWeight() + "кг. )");
                Picasso.with(MainUI.this).load(basket.get(i).getUrl())
                        .placeholder(R.drawable.image_anim)
                        .into((ImageView) view.findViewById(R.id.picture));
                TextView count = (TextView) view.findViewById(R.id.product_count);
                // Shows units, not packages: count_package 6 times a basket count of 2 shows 12.
                count.setText("" + basket.get(i).getCount_package()*basket.get(i).getCount());
                // Tapping the picture opens the product page from the catalog tab, the same way a
                // favorite does.
                view.findViewById(R.id.picture).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.bottom_la1).callOnClick();
                        findViewById(R.id.back).setVisibility(View.VISIBLE);
                        findViewById(R.id.menu).setVisibility(View.GONE);
                        product = true;

                        //Взяли идентификатор товара, по которому кликнули в списке
                        idProduct = Integer.valueOf(basket.get(i).getId());
                        new RequestTaskProductInfo()
                                .execute("http://shop.example/api.php/shop.product.getInfo?id="
                                        + String.valueOf(idProduct)
                                        + "&access_token=YOUR_ACCESS_TOKEN&format=json&v=99999999");
                        wait = new Dialog(MainUI.this, "загружается '" + basket.get(i).getName() + "' ...") {
                            @Override
                            protected void afterRequest(String string) {
                            }
                        };
                        wait.show();
                    }
                });
                // Writes the quantity stored under the "count" preference into this variant's row,
                // using 1 when that key is empty, then reloads the basket from the table.
                view.findViewById(R.id.refresh_count).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dbHelperBasket = new DBHelperBasket(MainUI.this);
                        dbBasket = dbHelperBasket.getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("count_in_basket",
                                Integer.valueOf(sPref.getString("count", "").equals("") ? "1" : sPref.getString("count", "")));
                        // Only rows whose id_variant equals this line's variant are updated; other
                        // lines keep their counts.
                        dbBasket.update("mytable",
                                cv,
                                "id_variant = "+basket.get(i).getVariant(),
                                null);
                        // The list is rebuilt from a full table query instead of patched, so
                        // positions and counts match the table after the edit.
                        basket.clear();
                        c = dbBasket.query("mytable", null, null, null, null, null, null);
                        if (c.moveToFirst()) {
                            int nameIndex = c.getColumnIndex("name");
                            int costIndex = c.getColumnIndex("price");
                            int urlIndex = c.getColumnIndex("url");
                            int bonusIndex = c.getColumnIndex("bonus");
                            int weightIndex = c.getColumnIndex("weight");
                            int idIndex = c.getColumnIndex("id");
                            int countIndex = c.getColumnIndex("count_in_basket");
                            int variantIndex = c.getColumnIndex("id_variant");
                            int count_package = c.getColumnIndex("count_package");

                            do {
                                basket.add(
                                        new BasketItem(
                                                c.getString(idIndex),
                                                c.getString(nameIndex),
                                                c.getString(costIndex),
                                                c.getString(bonusIndex),
                                                c.getString(weightIndex),
                                                c.getString(countIndex),
                                                c.getString(variantIndex),
                                                c.getString(urlIndex),
                                                c.getInt(count_package)
                                        )
                                );
                            } while (c.moveToNext());
                        }
                        // updateBasket recomputes the totals and badges; notifyDataSetChanged then
                        // redraws the rows with the new counts.
                        updateBasket();
                        notifyDataSetChanged();
                    }
                });
                final View finalView = view;
                // CountDialog receives the row view itself; its afterRequest does nothing here.
                view.findViewById(R.id.product_count).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CountDialog(
                                MainUI.this,
                                finalView
                        ) {
                            @Override
                            protected void afterRequest(String string) {

                            }
                        }.show();

                    }
                });
                // Stores count + 1 as text; getCount parses it back with Integer.valueOf on the
                // next bind.
                view.findViewById(R.id.product_count_increment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbHelperBasket = new DBHelperBasket(MainUI.this);
                        dbBasket = dbHelperBasket.getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("count_in_basket", "" + (basket.get(i).getCount()+1));
                        dbBasket.update("mytable",
                                cv,
                                "id_variant = "+basket.get(i).getVariant(),
                                null);
                        basket.clear();
                        c = dbBasket.query("mytable", null, null, null, null, null, null);
                        if (c.moveToFirst()) {
                            int nameIndex = c.getColumnIndex("name");
                            int costIndex = c.getColumnIndex("price");
                            int urlIndex = c.getColumnIndex("url");
                            int bonusIndex = c.getColumnIndex("bonus");
                            int weightIndex = c.getColumnIndex("weight");
                            int idIndex = c.getColumnIndex("id");
                            int countIndex = c.getColumnIndex("count_in_basket");
                            int variantIndex = c.getColumnIndex("id_variant");
                            int count_package = c.getColumnIndex("count_package");
                            do {
                                basket.add(
                                        new BasketItem(
                                                c.getString(idIndex),
                                                c.getString(nameIndex),
                                                c.getString(costIndex),
                                                c.getString(bonusIndex),
                                                c.getString(weightIndex),
                                                c.getString(countIndex),
                                                c.getString(variantIndex),
                                                c.getString(urlIndex),
                                                c.getInt(count_package)
                                        )
                                );
                            } while (c.moveToNext());
                        }
                        updateBasket();
                        notifyDataSetChanged();
                    }
                });
                view.findViewById(R.id.product_count_decrement).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Decrementing stops at 1. A line can be removed only with its delete
                        // button.
                        if (basket.get(i).getCount() > 1) {
                            dbHelperBasket = new DBHelperBasket(MainUI.this);
                            dbBasket = dbHelperBasket.getWritableDatabase();
                            ContentValues cv = new ContentValues();
                            cv.put("count_in_basket", "" + (basket.get(i).getCount()-1));
                            dbBasket.update("mytable",
                                    cv,
                                    "id_variant = "+basket.get(i).getVariant(),
                                    null);
                            basket.clear();
                            c = dbBasket.query("mytable", null, null, null, null, null, null);
                            if (c.moveToFirst()) {
                                int nameIndex = c.getColumnIndex("name");
                                int costIndex = c.getColumnIndex("price");
                                int urlIndex = c.getColumnIndex("url");
                                int bonusIndex = c.getColumnIndex("bonus");
                                int weightIndex = c.getColumnIndex("weight");
                                int idIndex = c.getColumnIndex("id");
                                int countIndex = c.getColumnIndex("count_in_basket");
                                int variantIndex = c.getColumnIndex("id_variant");
                                int count_package = c.getColumnIndex("count_package");
                                do {
                                    basket.add(
                                            new BasketItem(
                                                    c.getString(idIndex),
                                                    c.getString(nameIndex),
                                                    c.getString(costIndex),
                                                    c.getString(bonusIndex),
                                                    c.getString(weightIndex),
                                                    c.getString(countIndex),
                                                    c.getString(variantIndex),
                                                    c.getString(urlIndex),
                                                    c.getInt(count_package)
                                            )
                                    );
                                } while (c.moveToNext());
                            }
                            updateBasket();
                            notifyDataSetChanged();
                        }
                    }
                });
                view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is removed through the helper's deletProduct by variant and
                        // dropped from the list by position, without another query.
                        dbHelperBasket.deletProduct(dbBasket, basket.get(i).getVariant());
                        basket.remove(i);
                        updateBasket();
                        notifyDataSetChanged();
                    }
                });
                return view;
            }
        };
        ((ListView) findViewById(R.id.list_basket)).setAdapter(adapterBasket);
        // All seven top-level tiles share one touch handler that tells them apart by view id.
        findViewById(R.id.for_dogs).setOnTouchListener(touch);
        findViewById(R.id.for_cats).setOnTouchListener(touch);
        findViewById(R.id.for_rodents).setOnTouchListener(touch);
        findViewById(R.id.for_birds).setOnTouchListener(touch);
        findViewById(R.id.for_fishes).setOnTouchListener(touch);
        findViewById(R.id.clothing_and_shoes).setOnTouchListener(touch);
        findViewById(R.id.veterinary_preparations).setOnTouchListener(touch);
        // Toggles the order form. The selected state means open, and totals are recalculated
        // before the form is shown.
        findViewById(R.id.basket_info_opener).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.basket_info_opener).setSelected(!findViewById(R.id.basket_info_opener).isSelected());
                if (findViewById(R.id.basket_info_opener).isSelected()) {
                    updateBasket();
                    ((TextView)findViewById(R.id.basket_info_opener_text)).setText("Свернуть");
                    findViewById(R.id.basket_info_content).setVisibility(View.VISIBLE);
                } else {
                    ((TextView)findViewById(R.id.basket_info_opener_text)).setText("ОФОРМИТЬ ЗАКАЗ");
                    findViewById(R.id.basket_info_content).setVisibility(View.GONE);
                }
            }
        });
        // A simulated click so the order form starts open with fresh totals.
        findViewById(R.id.basket_info_opener).callOnClick();

        // The two bonus views act as a radio pair through their selected state. Each choice
        // recalculates totals, because calculatePriceOrder reads basket_radio_use_bonuse_yes.
        findViewById(R.id.basket_radio_use_bonuse_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.basket_radio_use_bonuse_no).setSelected(true);
                findViewById(R.id.basket_radio_use_bonuse_yes).setSelected(false);
                updateBasket();
            }
        });
        findViewById(R.id.basket_radio_use_bonuse_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.basket_radio_use_bonuse_no).setSelected(false);
                findViewById(R.id.basket_radio_use_bonuse_yes).setSelected(true);
                updateBasket();

            }
        });

        // Bonus use is off by default each time the screen is built.
        findViewById(R.id.basket_radio_use_bonuse_no).callOnClick();

        // Sends the basket as an order for the stored phone number; without a phone number it
        // opens the login screen instead.
        findViewById(R.id.send_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sPref.getString("phone", "").equals("")) {
                    int use_bonus;
                    // The server gets 1 or 0 for bonus use, taken from the same radio pair that
                    // calculatePriceOrder reads.
                    if (findViewById(R.id.basket_radio_use_bonuse_yes).isSelected()) {
                        use_bonus = 1;
                    } else {
                        use_bonus = 0;
                    }

                    // Определяем вид оплаты
                    for (int i = 0; i < paymentList.size(); i++) {
                        if (paymentList.get(i).isSelected()) {
                            payment = i;
                        }
                    }
                    // Переводим позицию в списке в код способа оплаты на сервере
                    switch (payment) {
                        case 0:
                            payment = 3;
                            break;
                        case 1:
                            payment = 8;
                            break;
                    }

                    // Определяем способ доставки
                    int delivery = 0;
                    for (int i = 0; i < deliveryList.size(); i++) {
                        if (deliveryList.get(i).isSelected()) {
                            // Delivery codes are 1-based positions; 0 is sent when nothing is
                            // selected.
                            delivery = i + 1;
                        }
                    }

                    try {
                        // Each line sends its unit count, basket count times package size; for
                        // example, 2 packs of 6 are sent as count "12".
                        JSONArray itemOrdersJSON = new JSONArray();
                        for (BasketItem b : basket) {
                            JSONObject itemOrderJSON = new JSONObject();
                            itemOrderJSON.put("id", "" + b.getId());
                            itemOrderJSON.put("id_variant", "" + b.getVariant());
                            itemOrderJSON.put("count","" + (b.getCount()*b.getCount_package()));
                            itemOrdersJSON.put(itemOrderJSON);
                        }
                        String goodsList = itemOrdersJSON.toString();
                        // Quotes, braces and brackets of the JSON are percent-encoded, while the
                        // characters in the allow list, such as : , & = and %, are sent unchanged.
                        goodsList = Uri.encode(goodsList, "@#&=*+-_.,:!?()/~'%");
                        // The chosen date and time are not separate parameters; they travel only
                        // as text inside the order comment.
                        commentDelivery = "Доставка на " + ((TextView)findViewById(R.id.basket_info_delivery_date_text)).getText().toString()
                                + ", время доставки " + ((TextView)findViewById(R.id.basket_info_delivery_time_text)).getText().toString();
                        new sendOrderTask()
                                .execute("http://shop.example/api.php/shop.order.create?access_token=YOUR_ACCESS_TOKEN&v=99999999&phoneMobile="
                                        + sPref.getString("phone", "")
                                        + "&delivery="
                                        + delivery
                                        + "&payment="
                                        + String.valueOf(payment)
                                        + "&use_bonuses="
                                        + use_bonus
                                        + "&list="
                                        + goodsList
                                        + "&comment="
                                        + Uri.encode(commentDelivery, "@#&=*+-_.,:!?()/~'%"));
                        wait = new Dialog(MainUI.this, "отправление заказа ...") {
                            @Override
                            protected void afterRequest(String string) {
                            }
                        };
                        wait.show();
                    } catch (JSONException e1) {
                    }
                } else {
                    startActivity(new Intent(MainUI.this, Authorization.class));
                }
            }
        });
        // Opens or closes the side menu and keeps the shadow's visibility in step with it.
        findViewById(R.id.smlOpener).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sml.isExpanded()) {
                    sml.collapse();
                    findViewById(R.id.shadow).setVisibility(View.GONE);
                } else {
                    sml.expand();
                    findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                }
            }
        });

        // Recently viewed products, filled in onResume and after each product page load; tapping
        // one reopens its page.
        last = new ArrayList<>();
        adapterLast = new BaseAdapter() {
            @Override
            public int getCount() {
                return last.size();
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
            public View getView(final int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_product, viewGroup, false);
                }
                ((TextView) view.findViewById(R.id.product_name))
                        .setText(last.get(i).getName());
                Picasso.with(MainUI.this).load(last.get(i).getPicture())
                        .placeholder(R.drawable.image_anim)
                        .into((ImageView) view.findViewById(R.id.picture));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findViewById(R.id.bottom_la1).callOnClick();
                        findViewById(R.id.back).setVisibility(View.VISIBLE);
                        findViewById(R.id.menu).setVisibility(View.GONE);
                        product = true;

                        //Взяли идентификатор товара, по которому кликнули в списке
                        idProduct = Integer.valueOf(last.get(i).getId());
                        new RequestTaskProductInfo()
                                .execute("http://shop.example/api.php/shop.product.getInfo?id="
                                        + String.valueOf(idProduct)
                                        + "&access_token=YOUR_ACCESS_TOKEN&format=json&v=99999999");
                        wait = new Dialog(MainUI.this, "получение информации о товаре ...") {
                            @Override
                            protected void afterRequest(String string) {

                            }
                        };
                        wait.show();
                    }
                });
                return view;
            }
        };
        ((ListView)findViewById(R.id.list_last)).setAdapter(adapterLast);

        // The lift yes/no views form a radio pair through their selected state; save reads only
        // the yes view.
        findViewById(R.id.basket_radio_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.basket_radio_no).setSelected(false);
                v.setSelected(true);
            }
        });
        findViewById(R.id.basket_radio_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.basket_radio_yes).setSelected(false);
                v.setSelected(true);
            }
        });
        // Lift "yes" is the default until onResume applies the stored profile value.
        findViewById(R.id.basket_radio_yes).callOnClick();
        // Sends only the non-empty profile fields as query parameters, then saves every field
        // locally right away, whether or not the request succeeds.
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = ((EditText) findViewById(R.id.name)).getText().toString();
                String lastName = ((EditText) findViewById(R.id.last_name)).getText().toString();
                String phoneHome = ((EditText) findViewById(R.id.phone_home)).getText().toString();
                // Always the text "true" or "false", never empty, so liftIsExist is sent on every
                // save.
                String liftIsExist = findViewById(R.id.basket_radio_yes).isSelected() + "";
                String homeInfo = ((EditText) findViewById(R.id.home_info)).getText().toString();
                String street = ((EditText) findViewById(R.id.street)).getText().toString();
                String city = ((EditText) findViewById(R.id.city)).getText().toString();
                String region = ((EditText) findViewById(R.id.region)).getText().toString();
                // Always empty, so country is never sent, and saving stores an empty country.
                String country = "";
                // Each non-empty field adds "&name=value" with its value percent-encoded; for
                // example, only a first name "A" and a city "B" give "&firstName=A&city=B".
                String params = (firstName.equals("") ? "" : "&firstName=" + Uri.encode(firstName))
                        + (lastName.equals("") ? "" : "&lastName=" + Uri.encode(lastName))
                        + (phoneHome.equals("") ? "" : "&phoneHome=" + Uri.encode(phoneHome))
                        + (liftIsExist.equals("") ? "" : "&liftIsExist=" + Uri.encode(liftIsExist))
                        + (homeInfo.equals("") ? "" : "&homeInfo=" + Uri.encode(homeInfo))
                        + (street.equals("") ? "" : "&street=" + Uri.encode(street))
                        + (city.equals("") ? "" : "&city=" + Uri.encode(city))
                        + (region.equals("") ? "" : "&region=" + Uri.encode(region))
                        + (country.equals("") ? "" : "&country=" + Uri.encode(country));
                // The parameter string is encoded once more, and the allow list keeps &, = and %,
                // so the separators and the escapes made above pass through unchanged.
                new updateTask().execute("http://shop.example/api.php/shop.customer.updateInfo?access_token=YOUR_ACCESS_TOKEN&v=99999999&phoneMobile="
                        + sPref.getString("phone", "")
                        + Uri.encode(params, "@#&=*+-_.,:!?()/~'%"));
                wait = new Dialog(MainUI.this, "Обновление данных ...") {
                    @Override
                    protected void afterRequest(String string) {

                    }
                };
                wait.show();

                // Сохраняем данные профиля и адрес доставки
                sPref.edit().putString("firstName", firstName).commit();
                sPref.edit().putString("lastName", lastName).commit();
                sPref.edit().putString("phoneHome", phoneHome).commit();
                sPref.edit().putString("liftIsExist", liftIsExist).commit();
                sPref.edit().putString("homeInfo", homeInfo).commit();
                sPref.edit().putString("street", street).commit();
                sPref.edit().putString("city", city).commit();
                sPref.edit().putString("region", region).commit();
                sPref.edit().putString("country", country).commit();
            }
        });

        // Personal-area sub-tab handler. Each tab toggles its panel, and tapping the tab that is
        // already selected closes it and clears the welcome header's selected state.
        View.OnClickListener click2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.order).setVisibility(View.GONE);
                findViewById(R.id.back).setVisibility(View.GONE);
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
                switch (v.getId()) {
                    case R.id.bottom_personal_area_1:
                        if (v.isSelected()) {
                            findViewById(R.id.order_list).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.order_list).setVisibility(View.VISIBLE);
                            // The orders list is reloaded from the server each time this panel
                            // opens.
                            new getOrdersTask().execute("http://shop.example/api.php/shop.order.getList?access_token=YOUR_ACCESS_TOKEN&v=99999999&phoneMobile=" + sPref.getString("phone", ""));
                            wait = new Dialog(MainUI.this, "Обновление списка заказов ...") {
                                @Override
                                protected void afterRequest(String string) {

                                }
                            };
                            wait.show();
                        }
                        findViewById(R.id.bonus_content).setVisibility(View.GONE);
                        findViewById(R.id.list_last).setVisibility(View.GONE);
                        findViewById(R.id.personal_area_profile).setVisibility(View.GONE);
                        break;
                    case R.id.bottom_personal_area_2:
                        findViewById(R.id.order_list).setVisibility(View.GONE);
                        findViewById(R.id.bonus_content).setVisibility(View.GONE);
                        if (v.isSelected()) {
                            findViewById(R.id.list_last).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.list_last).setVisibility(View.VISIBLE);
                            // Recently viewed items are already in memory, so no request is made.
                            adapterLast.notifyDataSetChanged();
                        }
                        findViewById(R.id.personal_area_profile).setVisibility(View.GONE);
                        break;
                    case R.id.bottom_personal_area_3:
                        findViewById(R.id.order_list).setVisibility(View.GONE);
                        findViewById(R.id.bonus_content).setVisibility(View.GONE);
                        findViewById(R.id.list_last).setVisibility(View.GONE);
                        if (v.isSelected()) {
                            findViewById(R.id.personal_area_profile).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.personal_area_profile).setVisibility(View.VISIBLE);
                            // The form is filled from preferences only when someone is logged in;
                            // other fields are left as typed.
                            if (!sPref.getString("password", "").equals("")) {
                                ((TextView) findViewById(R.id.name)).setText(sPref.getString("firstName", ""));
                                ((TextView) findViewById(R.id.phone_mobile)).setText(sPref.getString("phone", ""));
                                ((EditText) findViewById(R.id.last_name)).setText(sPref.getString("lastName", ""));
                                ((EditText) findViewById(R.id.phone_home)).setText(sPref.getString("phoneHome", ""));
                                ((EditText) findViewById(R.id.home_info)).setText(sPref.getString("homeInfo", ""));
                            }
                        }
                        break;
                    case R.id.bottom_personal_area_4:
                        findViewById(R.id.order_list).setVisibility(View.GONE);
                        if (v.isSelected()) {
                            findViewById(R.id.bonus_content).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.bonus_content).setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.list_last).setVisibility(View.GONE);
                        findViewById(R.id.personal_area_profile).setVisibility(View.GONE);
                        break;
                }
                // Here, unlike the bottom bar, selected means active: the tapped tab becomes the
                // only selected one, or is cleared when it was already selected.
                if (v.isSelected()) {
                    v.setSelected(false);
                    findViewById(R.id.personal_area_welcom).setSelected(false);
                } else {
                    findViewById(R.id.personal_area_welcom).setSelected(true);
                    findViewById(R.id.bottom_personal_area_1).setSelected(false);
                    findViewById(R.id.bottom_personal_area_2).setSelected(false);
                    findViewById(R.id.bottom_personal_area_3).setSelected(false);
                    findViewById(R.id.bottom_personal_area_4).setSelected(false);
                    v.setSelected(true);
                }
            }
        };
        findViewById(R.id.bottom_personal_area_1).setOnClickListener(click2);
        findViewById(R.id.bottom_personal_area_2).setOnClickListener(click2);
        findViewById(R.id.bottom_personal_area_3).setOnClickListener(click2);
        findViewById(R.id.bottom_personal_area_4).setOnClickListener(click2);
    }

    /**
     * Asks a remote validation endpoint whether this installation is activated, and finishes the
     * activity unless the reply's "result" is exactly "activated". No reply, a reply that does not
     * parse, or a missing key also finish it.
     */
    class checkActivated extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            String result = null;
            try {
                URL url = new URL(uri[0]);
                HttpURLConnection httpURLconnection =
                        (HttpURLConnection) url.openConnection();
                httpURLconnection.setRequestMethod("GET");
                httpURLconnection.connect();
                // readStream returns null on an IOException, which onPostExecute treats the same
                // as a failed connection.
                result = readStream(httpURLconnection);
            } catch (Exception e) {
                System.out.println("Exp=" + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                finish();
                return;
            }
            try {
                JSONObject baseJSONObject = new JSONObject(result);
                if (!baseJSONObject.getString("result").equals("activated")) {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

	/**
	 * Sends the profile update. The toast appears for any non-null reply, whatever it contains.
	 */
	class updateTask extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{

			String responseString = null;
			try 
			{
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				responseString = readStream(urlConnection);

			} 
			catch (Exception e) 
			{
				System.out.println("Exp=" + e);
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// Closes the dialog started by save; the request's outcome does not matter for this.
			wait.cancel();
			if (result != null)
				Toast.makeText(MainUI.this, "Данные обновлены", Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Reloads everything that may change while another screen is on top: delivery settings,
     * profile fields, and the recent, favorite and basket lists from their tables. It also
     * rebuilds the order and category adapters and the filter and favorite handlers. The lists are
     * cleared first so the table queries do not add duplicates.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MyLog", "onResume");
        favorite.clear();
        basket.clear();
        last.clear();

        // Delivery bands, holidays, weekdays and the bonus cap arrive later; until then
        // calculatePriceOrder works with the values loaded before.
        new getDeliveryInfo()
                .execute("https://www.shop.example/api.php/shop.settings.getInfo?" +
                        "access_token=" + "YOUR_ACCESS_TOKEN" +
                        "&v=99999999");

        // A new orders list and adapter on every resume, so orders shown earlier are dropped until
        // the panel is opened again.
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
                // The position is kept as the view tag so the click handler reads it from the view
                // it receives, since row views are recycled across positions.
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((TextView) headerOrder.findViewById(R.id.title))
                                .setText(orders.get(Integer.valueOf(view.getTag().toString())).getName() +
                                        "(" + orders.get(Integer.valueOf(view.getTag().toString())).getStatus() + ")");
                        ((TextView) headerOrder.findViewById(R.id.date))
                                .setText(orders.get(Integer.valueOf(view.getTag().toString())).getDate());
                        // The detail request is keyed by the order's id; its callback opens the
                        // order-detail list with the header filled above.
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

                // Thumbnails 2 to 4 load only when the order has that many items. getImage(k)
                // reads the k-th URL that getOrdersTask collected from the url1 to url4 keys.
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
                // Slots are first shown for the item count, then hidden below it, so a recycled
                // row never keeps the slots of a larger order. Example: count 3 shows pic2, pic3
                // and the bottom row, and hides pic4 and the count badge.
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
                    view.findViewById(R.id.image4).setVisibility(View.VISIBLE);
                }
                // From five items on, the fourth thumbnail gives way to a badge with the total
                // count, for example "6".
                if (orders.get(i).getCount() > 4) {
                    view.findViewById(R.id.image4).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.count)).setText("" + orders.get(i).getCount());
                    view.findViewById(R.id.count).setVisibility(View.VISIBLE);
                }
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

                // The pay button keeps its own position tag, separate from the row's.
                view.findViewById(R.id.pay).setTag(i);
                view.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // orderID and intent are set before getOrderInfoTask starts, because its
                        // onPostExecute reads both.
                        orderID = orders.get(Integer.valueOf(view.getTag().toString())).getId();
                        intent = new Intent(MainUI.this, CardPaymentActivity.class);
                        new getOrderInfoTask().execute("https://shop.example/api.php/shop.order.getInfo?" +
                                "access_token=" + "YOUR_ACCESS_TOKEN" + "&v=99999999&id=" + orderID);
                    }
                });

                // Pay is offered only for unpaid orders ("0") whose payment label is exactly the
                // online-card text.
                if (orders.get(i).getPayStatus().equals("0") & orders.get(i).getPayment().equals("Оплатить картой онлайн")) {
                    view.findViewById(R.id.pay).setVisibility(View.VISIBLE);
                }else{
                    view.findViewById(R.id.pay).setVisibility(View.GONE);
                }

                return view;
            }
        };
        ((ListView) findViewById(R.id.order_list)).setAdapter(adapterOrder);
        // The profile, bonus and address fields are filled only for a logged-in user, so after
        // logout they keep whatever they showed before.
        if (!sPref.getString("password", "").equals("")) {
            ((TextView) findViewById(R.id.name)).setText(sPref.getString("firstName", ""));
            ((TextView) findViewById(R.id.phone_mobile)).setText(sPref.getString("phone", ""));
            ((EditText) findViewById(R.id.last_name)).setText(sPref.getString("lastName", ""));
            ((EditText) findViewById(R.id.phone_home)).setText(sPref.getString("phoneHome", ""));
            ((EditText) findViewById(R.id.home_info)).setText(sPref.getString("homeInfo", ""));
            ((TextView) findViewById(R.id.bonus_count)).setText("Накоплено бонусов:\n" + sPref.getString("bonus_count", ""));
            ((TextView) findViewById(R.id.basket_bonus)).setText(sPref.getString("bonus_count", ""));
            // Only the stored text "true" selects yes; an empty or other value selects no.
            if (sPref.getString("liftIsExist", "").equals("true")) {
                findViewById(R.id.basket_radio_yes).callOnClick();
            } else {
                findViewById(R.id.basket_radio_no).callOnClick();
            }
            ((EditText) findViewById(R.id.street)).setText(sPref.getString("street", ""));
            ((EditText) findViewById(R.id.city)).setText(sPref.getString("city", ""));
            ((EditText) findViewById(R.id.region)).setText(sPref.getString("region", ""));
        }

        // Rows are inserted at index 0, which reverses the order the query returns so the most
        // recently inserted product comes first.
        c = new DBHelperLast(this).getWritableDatabase().query("mytable", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int nameColIndex = c.getColumnIndex("name");
            int idColIndex = c.getColumnIndex("id");
            int pictureColIndex = c.getColumnIndex("picture");
            do {
                last.add(0, new LastProduct(
                        c.getString(idColIndex),
                        c.getString(nameColIndex),
                        c.getString(pictureColIndex)
                ));
            } while (c.moveToNext());
        }

        // dbHelper is used by the favorite button handler below to delete; db is reassigned by
        // later favorite queries.
        DBHelperFavorite dbHelper = new DBHelperFavorite(this);
        db = dbHelper.getWritableDatabase();
        c = db.query("mytable", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int idColIndex = c.getColumnIndex("id");
            int nameColIndex = c.getColumnIndex("name");
            int imgColIndex = c.getColumnIndex("img");
            do {
                // Favorites pass "null" for color, label text and prices, the marker the product
                // adapter reads as no label.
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

        // These two fields also serve the basket row buttons and sendOrderTask until the next edit
        // replaces them.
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

        // The badges are only switched on here; updateBasket hides them and disables the opener
        // when the basket is empty.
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

            // Each row opens either a product list or a deeper subcategory list, depending on the
            // category's isChild text.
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
                        // A leaf category (isChild exactly "false") opens its product list with
                        // filters; any other value adds its id to the path and loads its
                        // subcategories.
                        if (categories.get(i).isChild.equals("false")) {
                            filterLabel = true;
                            isProductList = true;

                            // The category id goes through idProduct and becomes selectedCategory,
                            // which the listing and filter requests send as id.
                            idProduct = Integer.valueOf(categories.get(i).getId());

                            selectedCategory = idProduct + "";

                            // A filter with a "select" array becomes a multi-choice selector. Any
                            // other is a numeric range whose "null" bounds become 0 and 10000, and
                            // whose current range starts as the full range. A parse error stops
                            // the loop but keeps the filters parsed before it.
                            filters = new ArrayList<>();
                            try {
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
                                        // Example: min_count "null" and max_count "250" give from
                                        // 0.0 and to 250.0, and the current range starts at 0.0 to
                                        // 250.0.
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
                            // The filter panel is rebuilt from scratch for every leaf opened, so
                            // views of a previous category never remain.
                            ViewGroup mainView = (LinearLayout) findViewById(R.id.content_filter_dynamic);
                            LayoutInflater inflater = (LayoutInflater) mainView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            ((LinearLayout) findViewById(R.id.content_filter_dynamic)).removeAllViews();
                            for (final Filter sf : filters) {
                                final View filter = inflater.inflate(R.layout.frame_filter, mainView, false);
                                // A range filter shows two number fields, each with a
                                // CustomTextWatcher that writes the typed bound into the same
                                // Filter object.
                                if (sf.getType().equals("spiner")) {
                                    filter.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
                                    ((EditText) filter.findViewById(R.id.from)).setHint(sf.getFrom() + "");
                                    ((EditText) filter.findViewById(R.id.from)).addTextChangedListener(new CustomTextWatcher(((EditText) filter.findViewById(R.id.from)), sf, true));
                                    ((EditText) filter.findViewById(R.id.to)).setHint(sf.getTo() + "");
                                    ((EditText) filter.findViewById(R.id.to)).addTextChangedListener(new CustomTextWatcher(((EditText) filter.findViewById(R.id.to)), sf, false));
                                    ((TextView) filter.findViewById(R.id.name)).setText(sf.getName() + ":");
                                    // Two-thumb slider. On press, the thumb nearer the finger
                                    // (split at the midpoint between both) is picked. Each event
                                    // then moves it within [0, other thumb] or [other thumb, width
                                    // minus thumb width] and writes the mapped value into the
                                    // matching field, whose watcher stores it in the filter.
                                    filter.findViewById(R.id.seek_bar).setOnTouchListener(new View.OnTouchListener() {
                                        Boolean leftThumb;
                                        ImageView l = ((ImageView) filter.findViewById(R.id.thumb_left));
                                        ImageView r = ((ImageView) filter.findViewById(R.id.thumb_right));
                                        LinearLayout progress = ((LinearLayout) filter.findViewById(R.id.progress));

                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            // Travel length in pixels: the slider width minus one
                                            // thumb width, the span a thumb's x can cover.
                                            float progress_count = view.getWidth() - l.getWidth();
                                            switch (motionEvent.getAction()) {
                                                case MotionEvent.ACTION_DOWN:
                                                    // Only a press picks the thumb; move and release
                                                    // events keep acting on the thumb picked here.
                                                    if ((r.getX() + l.getX()) / 2 > motionEvent.getX())
                                                        leftThumb = true;
                                                    else leftThumb = false;
                                            }

                                            // Subtracting half the thumb width centers the thumb
                                            // under the finger.
                                            float x_now = motionEvent.getX() - (l.getWidth()) / 2;
                                            float x_left = l.getX();
                                            float x_right = r.getX();

                                            if (leftThumb) {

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

                                            // The bar between the thumbs starts half a thumb right
                                            // of the left thumb and is as wide as the gap between
                                            // the two thumb positions.
                                            progress.setX(l.getWidth() / 2 + x_left);
                                            ViewGroup.LayoutParams layoutParams = progress.getLayoutParams();
                                            layoutParams.width = (int) (x_right - x_left);
                                            progress.setLayoutParams(layoutParams);
                                            return true;
                                        }
                                    });
                                } else {
                                    // A selector filter shows a collapsible list of options and a
                                    // summary of the chosen names.
                                    filter.findViewById(R.id.selector).setVisibility(View.VISIBLE);
                                    ((TextView) filter.findViewById(R.id.name_selector)).setText(sf.getName());
                                    // hider selected means collapsed: the option list hides, and
                                    // the summary of chosen names shows, but only once something
                                    // has been chosen.
                                    filter.findViewById(R.id.hider).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            filter.findViewById(R.id.hider).setSelected(
                                                    !filter.findViewById(R.id.hider).isSelected());
                                            filter.findViewById(R.id.selector_list).setVisibility(
                                                    filter.findViewById(R.id.hider).isSelected() ? View.GONE : View.VISIBLE);
                                            if (!((TextView) filter.findViewById(R.id.selector_list_selected)).getText().toString().equals(""))
                                                filter.findViewById(R.id.selector_list_selected).setVisibility(
                                                        !filter.findViewById(R.id.hider).isSelected() ? View.GONE : View.VISIBLE);
                                        }
                                    });
                                    // A simulated click so every selector starts collapsed.
                                    filter.findViewById(R.id.hider).callOnClick();
                                    ((LinearLayout) filter.findViewById(R.id.selector_list)).removeAllViews();
                                    for (final SelectFilter selectf : sf.getFilters()) {
                                        ViewGroup VGsub = (LinearLayout) findViewById(R.id.selector_list);
                                        LayoutInflater LIsub = (LayoutInflater) mainView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View sub = LIsub.inflate(R.layout.frame_filter_selecter, VGsub, false);
                                        // The option's name is its tag, and the click handler
                                        // matches options by this name.
                                        sub.setTag(selectf.getName());
                                        sub.setSelected(false);
                                        sub.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Marks every option with this name in all filters,
                                                // not only in this one, and for each match appends
                                                // or removes "\n" plus the name in this filter's
                                                // summary.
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
                            // Opening a leaf always starts at page 1, with no filter in the
                            // request.
                            numPackage = 1;
                            productRequest = "https://shop.example/api.php/shop.product.getList?access_token=YOUR_ACCESS_TOKEN&v=99999999&id=" + selectedCategory + "&type=category&num_package=";
                            new RequestTaskProducts().execute(productRequest + String.valueOf(numPackage));
                            wait = new Dialog(MainUI.this, "загрузка списка товаров ...") {
                                @Override
                                protected void afterRequest(String result) {
                                }
                            };
                            wait.show();
                        } else {
                            // Going deeper keeps the path, so back can pop this id later.
                            isProductList = false;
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
        // Toggles the filter panel. Closing it (its label back to "ФИЛЬТР") applies the filters:
        // they are serialized and the listing is reloaded from page 1.
        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterShow = !filterShow;
                ((TextView) findViewById(R.id.filter)).setText(filterShow ? "ПРИМЕНИТЬ" : "ФИЛЬТР");
                findViewById(R.id.content_filter).setVisibility(findViewById(R.id.content_filter).getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                // Opening the panel only scrolls it to the top; nothing is sent until it is
                // closed.
                if (filterShow)
                    findViewById(R.id.content_filter).scrollTo(0, 0);
                else {
                    // Range filters send their current from and to values. Selectors send only the
                    // chosen names and leave out "select" when none is chosen. Example: range
                    // filter 5 set to 10 to 20 gives {"id":"5","from":"10.0","to":"20.0"}.
                    filterJSON = new JSONObject();
                    JSONArray array = new JSONArray();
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
                    // Brackets, braces, quotes, colons and an option name's & or + are
                    // percent-encoded. For example, [{"id":"5"}] becomes
                    // %5B%7B%22id%22%3A%225%22%7D%5D.
                    filter = Uri.encode(filter);
                    // The old rows are cleared at once so filtered results never mix with the
                    // unfiltered list.
                    productList.clear();
                    adapterProducts.notifyDataSetChanged();
                    numPackage = 1;
                    // The encoded filter sits before num_package, so pages 2 and later keep the
                    // same filter.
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

        // Filled by setBasket; each entry becomes one purchasable row of the product page.
        variantList = new ArrayList<>();

        // Selected means the product on screen is a favorite. A click calls deletProduct or
        // inserts a row for idProduct, flips the state, then reloads the favorites list from the
        // table.
        favoriteImage = (LinearLayout) findViewById(R.id.add_to_favorite);
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (favoriteImage.isSelected()) {
                    dbHelper.deletProduct(db, idProduct + "");
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("name", ((TextView) findViewById(R.id.product_tittle)).getText().toString());
                    // The image URL comes from the tag setBasket put on the product image.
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

        // Totals are computed with whatever delivery settings are loaded so far; getDeliveryInfo
        // has not answered yet.
        updateBasket();
        // Every resume lands on the catalog tab, which also redraws an open product page through
        // setBasket.
        findViewById(R.id.bottom_la1).callOnClick();

        // A brand chosen elsewhere arrives through the "selected_brand" preference. Its listing
        // opens once, and the key is cleared so the next resume does not open it again.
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

        // Runs last, so a push can override the catalog tab chosen above.
        sendOKStatusOpen();

    }

    /**
     * One option of a selector filter; the apply step sends only the options marked selected.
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
     * Reports a push status on a background thread; the reply goes into the shared result field.
     */
    class sendOK extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... aurl) {
			try {
				URL url = new URL(
       					aurl[0]);
       			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            connection.setRequestMethod("GET");
	            connection.connect();
				result=readStream(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

    /**
     * Handles the push data that launched this activity. When readMessage is set and the message
     * id differs from the last one handled, it reports the message as opened and then routes by
     * type. A missing messageId makes equals throw, and the empty catch lets processing go on.
     */
    private void sendOKStatusOpen() {
        Intent intent = getIntent();

        boolean readMessage = intent.getBooleanExtra("readMessage", false);
        String token = intent.getStringExtra("token");
        String messageId = intent.getStringExtra("messageId");
        try {
            if (messageId.equals(idLastPush)){
                return;
            }
        } catch (Exception e){}

        String messageType = intent.getStringExtra("type");
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
		String redirectId = intent.getStringExtra("redirectID");

		redirectId1 = redirectId;

        Log.d("MyLog", token + "   messageid = " + messageId + "    messageType = " + messageType + "redirect_id = " + redirectId);

        if (readMessage){

            try {
                // Set before the report is sent, so a later onResume with the same intent returns
                // early.
                idLastPush = messageId;
                // send status to server
                new sendOK().execute("https://shop-api.example/api.php/messenger.push.sendOk?access_token=YOUR_ACCESS_TOKEN&v=" + "99999999" +
                        "&token=" + urlParam(token) + "&message_id=" + urlParam(messageId) +"&status=open");

                if (messageType != null) {
                    // Without a type the message is only reported as opened.
                    switchMessageAction(messageType, messageId, title, message, redirectId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes a push by type: news opens News with the redirect id, sale opens a promotion listing,
     * default shows the text in a dialog, bonus opens the bonus panel, and order opens the order
     * list and one order's detail. Any other type does nothing.
     */
    private void switchMessageAction(String messageType, String messageId, String title, String message, String redirectId) {
        switch (messageType) {
            case "news":
                startActivity(new Intent(this, News.class).putExtra("messageId", redirectId));
                break;
            // A promotion listing with its page number already in the URL; numPackage is left as
            // it is.
            case "sale":
                categoryStack = new ArrayList<String>();
                categoryStack.add("action");
                productRequest = "http://shop-api.example/api.php/shop.actions.getInfo?access_token=YOUR_ACCESS_TOKEN"+"&v="+"99999999"+"&id="+urlParam(redirectId)+"&num_package=1";
                new RequestTaskProducts().execute(productRequest);
                wait = new Dialog(MainUI.this,"загрузка товаров акции ...") {
                    @Override
                    protected void afterRequest(String result) {
                        adapterProducts.notifyDataSetChanged();
                    }
                };
                wait.show();
                break;
            // Shows the message text in a custom layout whose OK button dismisses the dialog.
            case "default":
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_news, null);
                ((TextView)dialogView.findViewById(R.id.tvTitle)).setText("Новость");
                TextView tvText = ((TextView) dialogView.findViewById(R.id.tvText));
                tvText.setText(message);
                Button buttonOK = ((Button)dialogView.findViewById(R.id.buttonOK));

                final AlertDialog alertDialog = dialog.create();
                buttonOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.setView(dialogView, 0, 0, 0, 0);
                alertDialog.show();
                break;
            // Opens the personal area on the bonus panel and refreshes the balance. Without a
            // login it opens the login screen, but the bonus panel and the refresh below still
            // run.
            case "bonus":
                findViewById(R.id.content_catalog).setVisibility(View.GONE);
                findViewById(R.id.bottom_la1).setSelected(true);
                findViewById(R.id.bottom_la3).setSelected(true);
                findViewById(R.id.bottom_la4).setSelected(true);
                findViewById(R.id.bottom_la5).setSelected(true);

                findViewById(R.id.back).setVisibility(View.GONE);
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
                findViewById(R.id.content_filter).setVisibility(View.GONE);
                findViewById(R.id.filter).setVisibility(View.GONE);
                findViewById(R.id.order).setVisibility(View.GONE);
                findViewById(R.id.exit).setVisibility(View.GONE);

                if (sPref.getString("password", "").equals("")) {
                    Intent intent = new Intent(this, Authorization.class);
                    startActivity(intent);
                } else {
                    findViewById(R.id.exit).setVisibility(View.VISIBLE);
                    findViewById(R.id.personal_area_welcom).setSelected(false);

                    findViewById(R.id.filter).setVisibility(View.GONE);
                    findViewById(R.id.content_filter).setVisibility(View.GONE);
                    findViewById(R.id.bottom_personal_area_1).setSelected(false);
                    findViewById(R.id.bottom_personal_area_2).setSelected(false);
                    findViewById(R.id.bottom_personal_area_3).setSelected(false);
                    findViewById(R.id.bottom_personal_area_4).setSelected(false);
                    findViewById(R.id.bottom_la5).setSelected(false);
                    findViewById(R.id.content_basket).setVisibility(View.GONE);
                    findViewById(R.id.content_catalog).setVisibility(View.GONE);
                    findViewById(R.id.content_favorite).setVisibility(View.GONE);
                    findViewById(R.id.content_personal_area).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.order_list).setVisibility(View.GONE);
                findViewById(R.id.bonus_content).setVisibility(View.VISIBLE);
                findViewById(R.id.list_last).setVisibility(View.GONE);
                findViewById(R.id.personal_area_profile).setVisibility(View.GONE);
                findViewById(R.id.personal_area_welcom).setVisibility(View.GONE);
                findViewById(R.id.bonus_upload).callOnClick();
                break;
            // Opens the order list and then the detail of the order named by the redirect id;
            // without a login only the login screen opens.
            case "order":
                findViewById(R.id.content_catalog).setVisibility(View.GONE);
                findViewById(R.id.bottom_la1).setSelected(true);
                findViewById(R.id.bottom_la3).setSelected(true);
                findViewById(R.id.bottom_la4).setSelected(true);
                findViewById(R.id.bottom_la5).setSelected(true);

                findViewById(R.id.back).setVisibility(View.GONE);
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
                findViewById(R.id.content_filter).setVisibility(View.GONE);
                findViewById(R.id.filter).setVisibility(View.GONE);
                findViewById(R.id.order).setVisibility(View.GONE);
                findViewById(R.id.exit).setVisibility(View.GONE);
                if (sPref.getString("password", "").equals("")) {
                    Intent intent = new Intent(this, Authorization.class);
                    startActivity(intent);
                } else {
                    findViewById(R.id.exit).setVisibility(View.VISIBLE);
                    findViewById(R.id.personal_area_welcom).setSelected(false);

                    findViewById(R.id.filter).setVisibility(View.GONE);
                    findViewById(R.id.content_filter).setVisibility(View.GONE);
                    findViewById(R.id.bottom_personal_area_1).setSelected(false);
                    findViewById(R.id.bottom_personal_area_2).setSelected(false);
                    findViewById(R.id.bottom_personal_area_3).setSelected(false);
                    findViewById(R.id.bottom_personal_area_4).setSelected(false);

                    findViewById(R.id.order_list).setVisibility(View.GONE);
                    findViewById(R.id.bonus_content).setVisibility(View.GONE);
                    findViewById(R.id.list_last).setVisibility(View.GONE);
                    findViewById(R.id.personal_area_profile).setVisibility(View.GONE);

                    findViewById(R.id.bottom_la5).setSelected(false);
                    findViewById(R.id.content_basket).setVisibility(View.GONE);
                    findViewById(R.id.content_catalog).setVisibility(View.GONE);
                    findViewById(R.id.content_favorite).setVisibility(View.GONE);
                    findViewById(R.id.content_personal_area).setVisibility(View.VISIBLE);
                    findViewById(R.id.order_list).setVisibility(View.VISIBLE);

                    new getOrdersTask()
                            .execute("http://shop-api.example/api.php/shop.order.getList?access_token="
                                    + "YOUR_ACCESS_TOKEN"
                                    + "&v="
                                    + "99999999"
                                    + "&phoneMobile="
                                    + urlParam(sPref.getString("phone", "")));

                    wait = new Dialog(this,
                            "Обновление списка заказов ...") {
                        @Override
                        protected void afterRequest(String result) {

                        }
                    };
                    wait.show();

                    // Both requests run at once. The list task cancels the progress dialog, and
                    // the detail task opens the order detail when its reply arrives.
                    new getOrderTask()
                            .execute("http://shop-api.example/api.php/shop.order.getInfo?access_token="
                                    + "YOUR_ACCESS_TOKEN"
                                    + "&v="
                                    + "99999999"
                                    + "&id=" + urlParam(redirectId));

                    findViewById(R.id.bonus_content).setVisibility(View.GONE);
                    findViewById(R.id.list_last).setVisibility(View.GONE);
                    findViewById(R.id.personal_area_profile).setVisibility(View.GONE);
                    findViewById(R.id.personal_area_welcom).setVisibility(View.GONE);
                }
                break;
        }
    }

    public void updateBasket() {
		((TextView) findViewById(R.id.basket_count_product))
				.setText(basket.size() + " шт.");
		Double all = 0.0;
		Double allsave = 0.0;
		for (BasketItem b : basket) {
			all += Double.valueOf(b.getBonus() * b.getCount()
					* b.getCount_package());
			allsave += Double.valueOf(b.getCost() * b.getCount()
					* b.getCount_package());
		}
		((TextView) findViewById(R.id.price_order)).setText(allsave + "р");
		((TextView) findViewById(R.id.basket_count_bonus)).setText(String
				.format("%.2f", all));
		((TextView) findViewById(R.id.basket_count_price))
				.setText(String.format("%.2f", calculatePriceOrder(allsave))
						+ " р");
		// The personal delivery price is shown as a second amount only when it is non-zero.
		if (basketDeliveryUser != 0)
			((TextView) findViewById(R.id.basket_deliveryPrice))
					.setText(String.format("%.2f", basketDelivery) + "  р + "
							+ String.format("%.2f", basketDeliveryUser)
							+ "  р");
		else
			((TextView) findViewById(R.id.basket_deliveryPrice))
					.setText(String.format("%.2f", basketDelivery) + "  р");
		adapterBasket.notifyDataSetChanged();
		// An empty basket closes and disables the order form, so an empty order cannot be opened.
		if (basket.isEmpty()) {
			findViewById(R.id.bottom_menu_basket_indicator).setVisibility(
					View.GONE);
			findViewById(R.id.menu_basket_indicator).setVisibility(View.GONE);
			((TextView) findViewById(R.id.basket_info_opener_text))
					.setText("ОФОРМИТЬ ЗАКАЗ");
			findViewById(R.id.basket_info_content).setVisibility(View.GONE);
			findViewById(R.id.basket_info_opener).setSelected(false);
			findViewById(R.id.basket_info_opener).setEnabled(false);
		} else {
			((TextView) findViewById(R.id.bottom_menu_basket_indicator))
					.setText(basket.size() + "");
			((TextView) findViewById(R.id.menu_basket_indicator)).setText(basket
					.size() + "");
		}
	}

	// Adds the delivery price of the matching price range, subtracts usable bonuses
	// and adds the user's own delivery price.
	private double calculatePriceOrder(double all) {

		// The goods total is kept in all2 so the bonus cap is a share of the goods only, not of
		// delivery.
		float decimal = 0.0f;
		double all2 = all;
		double bonus = Double.parseDouble(sPref.getString("bonus_count", "0"));

		// Each band that does not match resets basketDelivery to 0. The first band with from <
		// total < to adds its price, so a total equal to a bound matches no band. Example: bands
		// 0–1000 at 200 and 1000–5000 at 100, total 1000, add nothing; total 1200 adds 100. With
		// no bands, basketDelivery keeps its earlier value.
		for (DeliveryPriceItem deliveryItem : deliveryPriceItems) {
			if (deliveryItem.getFrom() < all & all < deliveryItem.getTo()) {
				all+=deliveryItem.getPrice();
				basketDelivery=deliveryItem.getPrice();
				break;
			}
			basketDelivery=0.0;
		}
		// The usable bonus t is bonusProcent percent of the goods total; the whole balance is
		// taken when it is smaller than t. Example: goods 2000 at 10 percent give t 200; a balance
		// of 150 is taken fully and 0.0 is shown, while a balance of 500 gives 200 off and 300.00
		// shown.
		if (findViewById(R.id.basket_radio_use_bonuse_yes).isSelected()) {
			double t = bonusProcent * all2 / 100;
			if (t > bonus) {
				all -= bonus;
				basketBonus = bonus;
				((TextView) findViewById(R.id.basket_bonus)).setText(String
						.format("%.1f", 0.0f)
						+ "");
			} else {
				all -= t;
				basketBonus = t;
				decimal = (float) (bonus - t);
				((TextView) findViewById(R.id.basket_bonus)).setText(String
						.format("%.2f", decimal));
			}

		} else
			((TextView) findViewById(R.id.basket_bonus)).setText(bonus + "");

		// The personal delivery price from the "delivery_price" preference is added on top. When
		// that preference is 0, basketDeliveryUser keeps its previous value, except that logout
		// zeroes both.
		if (sPref.getInt("delivery_price", 0) != 0) {
			all += sPref.getInt("delivery_price", 0);
			basketDeliveryUser = sPref.getInt("delivery_price", 0);
		}
		return all;
	}

	/**
	 * Reads the whole response body line by line with the default charset and ends every line,
	 * including the last, with "\n". It returns null on any IOException, including an HTTP error
	 * status, where getInputStream throws.
	 */
	private String readStream(HttpURLConnection con) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Form-encodes a value as UTF-8, turning spaces into +; null becomes the text "null" through
	 * String.valueOf. Every Java platform supports UTF-8, so the exception branch is not expected
	 * to run.
	 */
	private static String urlParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Renders the product page from productResult: title, HTML description, image, optional label,
	 * and one row per variant with prices, weight, bonus, basket quantity and a buy button. Buying
	 * writes the variant to the basket table, adding 1 to an existing line, reloads the basket and
	 * calls setBasket again so the row shows the new quantity.
	 */
	public void setBasket() {
		try {
			JSONObject o = new JSONObject(productResult);
			((TextView) findViewById(R.id.product_tittle)).setText(o
					.getString("name"));
			((TextView) findViewById(R.id.product_text)).setText(Html
					.fromHtml(o.getString("description")));
			((LazyImage) findViewById(R.id.product_image)
					).setImage(o.getString("url"));

			// The product label appears only when mark_color is not "null"; the same color later
			// tints the sale price.
			if (!o.getString("mark_color").equals("null")) {
				findViewById(R.id.label1).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.label_text1)).setText(o
						.getString("mark_text"));
				((ColorFilteredImageView) findViewById(R.id.label_color1))
						.setColorFilter(Color.parseColor(o
								.getString("mark_color")));
			} else
				findViewById(R.id.label1).setVisibility(View.GONE);

			// Stored as a tag so the favorite toggle and the buy button can read the URL without
			// parsing productResult again.
			findViewById(R.id.product_image).setTag(o.getString("url"));
			JSONArray array = o.getJSONArray("list");
			variantList.clear();
			// The variant's "count" is passed twice, so count and countAll hold the same stock
			// figure.
			for (int i = 0; i < array.length(); i++) {
				JSONObject variant = array.getJSONObject(i);
				variantList.add(new Variant(variant.getString("id_variant"),
						variant.getString("price"), variant
								.getString("actions_price"), variant
								.getString("bonus"), variant
								.getString("weight"), variant
								.getString("count"), variant
								.getString("count"), variant
								.getInt("count_package")));
			}
			((LinearLayout) findViewById(R.id.variants)).removeAllViews();
			final
			LinearLayout l = ((LinearLayout) findViewById(R.id.variants));
			LayoutInflater inflater = (LayoutInflater) l.getContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			for (final Variant v : variantList) {
				View item = inflater.inflate(R.layout.frame_variant, l, false);
				((TextView) item.findViewById(R.id.product_cost)).setText(v
						.getCost() + " руб.");

				// Prices are compared through their Double text, so "100" and "100.0" count as
				// equal. A different sale price strikes the regular price through and shows the
				// sale price.
				if (!v.getCost().toString().equals(v.getCostAction().toString())) {
					item.findViewById(R.id.action_item).setVisibility(
							View.VISIBLE);
					((TextView) item.findViewById(R.id.product_cost))
							.setPaintFlags(((TextView) item
									.findViewById(R.id.product_cost))
									.getPaintFlags()
									| Paint.STRIKE_THRU_TEXT_FLAG);
					if (!o.getString("mark_color").equals("null"))
						((TextView) item
								.findViewById(R.id.product_cost_action))
								.setTextColor(Color.parseColor(o
										.getString("mark_color")));
					((TextView) item
							.findViewById(R.id.product_cost_action))
							.setText(v.getCostAction() + " руб.");
				}
				((TextView) item.findViewById(R.id.product_weight)).setText(v
						.getWeight() + " кг");
				((TextView) item.findViewById(R.id.product_bonus)).setText(v
						.getBonus() + "");

				// Shows the units already in the basket, and copies the server's package size into
				// the basket line so later totals use it.
				for (BasketItem b : basket) {
					if (b.getVariant().equals(v.getId() + "")) {
						item.findViewById(R.id.product_count)
								.setVisibility(View.VISIBLE);
						b.setCount_package(v.getCount_package());
						((TextView) item.findViewById(R.id.product_count))
						.setText(b.getCount()*b.getCount_package() + "");
					}
				}
				((LinearLayout) findViewById(R.id.variants)).addView(item);
				// Activated marks the variant as out of stock (countAll 0); a click then only
				// shows a toast.
				item.findViewById(R.id.product_buy).setActivated(
						v.getCountAll() == 0);
				item.findViewById(R.id.product_buy).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (view.isActivated())
									Toast.makeText(MainUI.this,
											getString(R.string.dialog_no_product),
											Toast.LENGTH_SHORT).show();
								else {
									dbHelperBasket = new DBHelperBasket(
											MainUI.this);
									dbBasket = dbHelperBasket
											.getWritableDatabase();
									c = dbBasket.query("mytable",
											null, null, null, null, null, null);
									// The basket stores the sale price as the line's price,
									// together with the current product's id, image, title and
									// package size.
									ContentValues cv = new ContentValues();
									cv.put("id", idProduct);
									cv.put("url",
											"" + findViewById(R.id.product_image).getTag());
									cv.put("id_variant", v.getId());
									cv.put("weight", v.getWeight() + "");
									cv.put("price", v.getCostAction() + "");
									cv.put("bonus", v.getBonus() + "");
									cv.put("count", 1);
									cv.put("count_in_basket", 1);
									cv.put("name", ((TextView) findViewById(R.id.product_tittle))
											.getText() + "");
									cv.put("count_package", v.getCount_package());
									idBasket = null;
									// If the variant is already in the basket, the row is passed
									// to renameProduct with its count raised by 1; otherwise a new
									// row with count 1 is inserted.
									for (BasketItem b : basket) {
										if (b.getVariant().equals(v.getId() + "")) {
											idBasket = b.getVariant() + "";
											cv.put("count_in_basket",
													b.getCount() + 1);
										}
									}
									if (idBasket != null)

										dbHelperBasket.renameProduct(
												dbBasket, idBasket, cv);
									else
										dbBasket.insert("mytable", null, cv);
									basket.clear();
									dbHelperBasket = new DBHelperBasket(
											MainUI.this);
									dbBasket = dbHelperBasket
											.getWritableDatabase();
									c = dbBasket.query("mytable",
											null, null, null, null, null, null);
									if (c.moveToFirst()) {
										int nameColIndex = c
												.getColumnIndex("name");
										int priceColIndex = c
												.getColumnIndex("price");
										int urlColIndex = c
												.getColumnIndex("url");
										int bonusColIndex = c
												.getColumnIndex("bonus");
										int weightColIndex = c
												.getColumnIndex("weight");
										int idColIndex = c
												.getColumnIndex("id");
										int count_in_basketColIndex = c
												.getColumnIndex("count_in_basket");
										int id_variantColIndex = c
												.getColumnIndex("id_variant");
                                        int count_package = c.getColumnIndex("count_package");
										do {
											basket.add(new BasketItem(c
													.getString(idColIndex), c
													.getString(nameColIndex), c
													.getString(priceColIndex),
													c.getString(bonusColIndex),
													c.getString(weightColIndex),
													c.getString(count_in_basketColIndex),
													c.getString(id_variantColIndex),
													c.getString(urlColIndex),
                                                    c.getInt(count_package)));
										} while (c.moveToNext());
									}
									// The badges are set here directly as well, since updateBasket
									// only refreshes their text when the basket is not empty.
									if (!basket.isEmpty()) {
										findViewById(
												R.id.bottom_menu_basket_indicator)
												.setVisibility(View.VISIBLE);
										findViewById(
												R.id.menu_basket_indicator)
												.setVisibility(View.VISIBLE);
										((TextView) findViewById(R.id.bottom_menu_basket_indicator))
												.setText(basket.size() + "");
										((TextView) findViewById(R.id.menu_basket_indicator))
												.setText(basket.size() + "");
										findViewById(R.id.basket_info_opener)
												.setEnabled(true);
									}
									updateBasket();
									// Redraws the product page so the bought variant shows its new
									// unit count.
									setBasket();
								}

							}
						});

			}

		} catch (JSONException e) {
			// A reply without the expected product keys ends up here, and the page keeps its
			// previous content.
			Log.d("MainUI", "Кури косяк");
		}

	}

	/**
	 * The back key repeats the on-screen back button while it is visible. Otherwise the first
	 * press shows a toast and arms exit for 3 seconds, and only a second press within that time
	 * closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if(findViewById(R.id.back).getVisibility()==View.VISIBLE) findViewById(R.id.back).callOnClick();
		else if (!exit){
			Toast.makeText(this,"Для выхода нажмите еще раз",Toast.LENGTH_SHORT).show();
			exit=true;
			// The delayed reset disarms exit, so a second press after 3 seconds only shows the
			// toast again.
			Handler newHandler = new Handler();
			newHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					exit = false;
				}
			}, 3*1000);
		}
		else 
		super.onBackPressed();
	}

    //****************************************************************************************************************************
    //SERVICE

    class getDeliveryInfo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                return readStream(connection);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Replaces the delivery settings. Price bands and holidays are cleared even when the
         * request failed, so a failed load leaves no bands and calculatePriceOrder adds no general
         * delivery price. A JSON error partway through keeps only what was added before it.
         */
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            try {
                deliveryPriceItems.clear();
                holidayList.clear();
                if (string == null) return;
                JSONObject jsonObject=new JSONObject(string);
                JSONObject jsonObjectBonus=jsonObject.getJSONObject("bonus");
                // bonus.max_use becomes the percent cap that calculatePriceOrder applies to bonus
                // spending.
                bonusProcent=jsonObjectBonus.getInt("max_use");
                JSONArray jsonArray=jsonObject.getJSONArray("delivery");
                // Only the first delivery section is read; any further sections are ignored.
                JSONObject jsonObjectDelivery=jsonArray.getJSONObject(0);//1 отдел
                JSONArray jsonArrayDelivery=jsonObjectDelivery.getJSONArray("price");
                for (int i = 0; i < jsonArrayDelivery.length(); i++) {
                    JSONObject objectPrice=jsonArrayDelivery.getJSONObject(i);
                    // Band bounds and prices are read as whole numbers.
                    deliveryPriceItems.add(new DeliveryPriceItem(objectPrice.getInt("from"),objectPrice.getInt("to"),objectPrice.getInt("price")));
                }
                jsonArrayDelivery=jsonObjectDelivery.getJSONArray("delivery_holiday");//Выходные
                for (int i = 0; i < jsonArrayDelivery.length(); i++) {
                    JSONObject objectHoliday=jsonArrayDelivery.getJSONObject(i);
                    holidayList.add(new DeliveryHoliday(objectHoliday.getString("start"),objectHoliday.getString("end"),objectHoliday.getString("comment")));
                }
                jsonObjectDelivery=jsonObjectDelivery.getJSONObject("delivery_day");//Дни недели
                // Days must be keyed "1" through "7"; each pass appends one DeliveryDay carrying
                // that number, in place of the week read before.
                deliveryDayList.clear();
                for (int i = 1; i<=7; i++) {
                    JSONObject json=jsonObjectDelivery.getJSONObject(Integer.toString(i));
                    JSONObject jsonPeriod=json.getJSONObject("period");
                    deliveryDayList.add(new DeliveryDay(i,json.getString("name"),json.getString("to_day_time"),json.getString("delivery"),jsonPeriod.getString("start"),jsonPeriod.getString("end"),jsonPeriod.getString("min_interval")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the device for Google Cloud Messaging on a background thread, saves the token
     * under "token", then reports it with the Android ID. Any failure is only printed, and
     * firstStart is already saved, so no retry follows.
     */
    class addInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... aurl) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging
                        .getInstance(MainUI.this);
                String token = gcm.register("GCM_SENDER_ID_PLACEHOLDER");

                SharedPreferences.Editor editor=sPref.edit();
                editor.putString("token", token);
                editor.apply();
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Log.d("device id = ", "" + android_id);
                URL url = new URL(
                        "https://shop.example/api.php/messenger.device.addInfo?access_token=ACCESS_TOKEN_PLACEHOLDER&v=99999999&token="
                                + token + "&platform=android&device_id="
                                + android_id);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                readStream(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads the balance from the entry keyed "0" of the auth reply and stores it as text under
     * "bonus_count". The labels are refreshed from preferences even when the request or parsing
     * failed, so they then show the old balance.
     */
    class getBonus extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
	            connection.connect();
				
				return readStream(connection);
			} catch (Exception e) {
				System.out.println("Exp=" + e);
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				if(result!=null){
					JSONObject obj=new JSONObject(result);
					// This local sPref opens the same "user" preferences as the field used below.
					SharedPreferences sPref = getSharedPreferences("user", MODE_PRIVATE);
					sPref.edit().putString("bonus_count",obj.getJSONObject("0").getString("bonus")).commit();
				}
			}catch(JSONException e){
		
			}
			((TextView)findViewById(R.id.bonus_count)).setText("Накоплено бонусов:\n"+sPref.getString("bonus_count", ""));
			((TextView)findViewById(R.id.basket_bonus)).setText(sPref.getString("bonus_count", ""));
			// Cancels the dialog shown by the bonus button, including when sendOrderTask or a
			// bonus push triggered it.
			wait.cancel();
		}
	}

	/**
	 * One page per promotion. Each page fragment gets its position and the shared actionList.
	 */
	private class ActionPagerAdapter extends FragmentPagerAdapter {
		public ActionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PageFragment.newInstance(position, actionList);
		}

		@Override
		public int getCount() {
			return actionList.size();
		}
	}

	/**
	 * Keeps a range filter's current bound in step with its field. A value above the upper limit
	 * is replaced by the limit, which runs this method again with that value. Other values set
	 * fromNow or toNow, and clearing the field resets the bound to the full range. Example: with
	 * limit 250, typing 300 rewrites the field to "250.0" and the bound becomes 250.0.
	 */
	private class CustomTextWatcher implements TextWatcher {
	    private EditText mEditText;
        private Filter filter;
        private Boolean isFrom;

	    public CustomTextWatcher(EditText e, Filter f, Boolean is) {
	        mEditText = e;
            filter=f;
            isFrom=is;
        }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	    public void onTextChanged(CharSequence s, int start, int before, int count) {}
	    public void afterTextChanged(Editable s) {
	        if (s.length() > 0) {
                if(Double.valueOf(s.toString())>filter.getTo()) mEditText.setText(""+filter.getTo());
                else if(isFrom) filter.setFromNow(Double.valueOf(s.toString()));
                else filter.setToNow(Double.valueOf(s.toString()));
	            // Rewriting the text moves the cursor to the start, so it is put back at the end.
	            mEditText.setSelection(mEditText.length());
	        }else{
                if(isFrom) filter.setFromNow(filter.getFrom());
                else filter.setToNow(filter.getTo());
            }
	    }
	}

	/**
	 * A catalog filter. The type "selector" uses the list of SelectFilter options; the type
	 * "spiner" uses from and to as the allowed range and fromNow and toNow as the current range
	 * sent to the server.
	 */
	public class Filter{
		Double from;
		Double to;
		Double fromNow;
		Double toNow;
		private String type, id, name;
		ArrayList<SelectFilter> selector;
		public Filter(String id, String name){
			this.id=id;
			this.name=name;
			selector=new ArrayList<SelectFilter>();
		}
		public String getId(){
			return id;
		}
		public String getName(){
			return name;
		}
		public void setType(String type){
			this.type=type;
		}
		public String getType(){
			return type;
		}
		public void setFrom(Double d){
			from=d;
		}
		public Double getFrom(){
			return from;
		}
		public void setFromNow(Double d){
			fromNow=d;
		}
		public Double getFromNow(){
			return fromNow;
		}
		public void setTo(Double d){
			to=d;
		}
		public Double getTo(){
			return to;
		}
		public void setToNow(Double d){
			toNow=d;
		}
		public Double getToNow(){
			return toNow;
		}
		public void addFilter(String name){
			SelectFilter f=new SelectFilter(name);
			selector.add(f);
		}
		public ArrayList<SelectFilter> getFilters(){
			return selector;
		}
	}

	/**
	 * Keeps the variant's values as the server's text and parses them on every getter call.
	 */
	public class Variant{
		private String id;
		boolean isSelect=false;
		private String cost;
		private String costAction;
		private String bonus;
		private String weight;
		private String count;
        private String countAll;
		private int count_package;
		
		public Variant(String id, String cost, String costAction, String bonus, String weight, String count, String countAll, int count_package){
			this.id=id;
			this.cost=cost;
			this.costAction=costAction;
			this.bonus=bonus;
			this.weight=weight;
			this.count=count;
            this.countAll=countAll;
			this.count_package=count_package;
		}

		public int getCount_package() {
			return count_package;
		}

		public void setCount_package(int count_package) {
			this.count_package = count_package;
		}
		
		public void setSelect(boolean b){
			isSelect=b;
		}
		
		public boolean isSelect(){
			return isSelect;
		}
		
		public String getId(){
			return id;
		}

		public Double getCost(){
			return Double.valueOf(cost);
		}
		
		public Double getCostAction(){
			return Double.valueOf(costAction);
		}
		
		public Double getBonus(){
			return Double.valueOf(bonus);
		}
		
		public Double getWeight(){
			return Double.valueOf(weight);
		}
		
		public Integer getCount(){
			return Integer.valueOf(count);
		}

        public Integer getCountAll(){
            return Integer.valueOf(countAll);
        }
	}

	/**
	 * count is text parsed by getCount. getImage indexes the urls list, which holds only the url1
	 * to url4 keys present in the reply, in that order.
	 */
	class Order{
		private String id, name, date, delivery, payment, payStatus, status, count;
        private ArrayList<String> urls;

		public Order(String id, String name, String date, String delivery, String payment, String payStatus, String status, String count, ArrayList<String> urls){
			this.id=id;
			this.name=name;
			this.date=date;
			this.delivery=delivery;
			this.payment=payment;
			this.payStatus=payStatus;
			this.status=status;
			this.count=count;
            this.urls=urls;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDate() {
			return date;
		}

		public String getDelivery() {
			return delivery;
		}

		public String getPayment() {
			return payment;
		}

		public String getPayStatus() {
			return payStatus;
		}

		public Integer getCount(){
			return Integer.valueOf(count);
		}

		public String getStatus() {
			return status;
		}
        public String getImage(Integer id) {
            return urls.get(id);
        }
	}

	/**
	 * One basket line, also reused for order-detail lines, which have an empty id, weight and
	 * variant and a package size of 1. count is the number of packages in the basket and
	 * count_package the units per package; shown and sent quantities multiply the two.
	 */
	public class BasketItem{
		boolean delete=false;
		private String id;
		private String name;
		private String cost;
		private String bonus;
		private String weight;
		private String count;
		private String variant;
        private String url;
		int count_package;
		
		public BasketItem(String id, String name, String cost, String bonus, String weight,
				String count, String variant, String url, int count_package) {
			this.id=id;
			this.name=name;
			this.cost=cost;
			this.bonus=bonus;
			this.weight=weight;
			this.count=count;
			this.variant=variant;
            this.url=url;
			this.count_package=count_package;
		}
		
		public int getCount_package() {
			return count_package;
		}

		public void setCount_package(int count_package) {
			this.count_package = count_package;
		}
		
		public String getId(){
			return id;
		}
		
		public Double getCost(){
			return Double.valueOf(cost);
		}
		
		public Double getBonus(){
			return Double.valueOf(bonus);
		}
		
		public Double getWeight(){
			return Double.valueOf(weight);
		}
		public Integer getCount(){
			return Integer.valueOf(count);
		}
		/**
		 * Takes text like the constructor, so getCount parses whatever is set here.
		 */
		public void setCount(String count){
			this.count=count;
		}
		public String getUrl(){
			return url;
		}
		
		public String getName(){
			return name;
		}
		
		public String getVariant(){
			return variant;
		}
		public void setDelete(boolean d){
			delete=d;
		}

		public boolean isDelete() {
			return delete;
		}
		
	}

	/**
	 * Fetches an order's total and opens the card-payment screen with it. Both the pay button and
	 * sendOrderTask start it after setting orderID and intent.
	 */
	class getOrderInfoTask extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
	            connection.connect();
				
				return readStream(connection);
			} catch (Exception e) {
				System.out.println("Exp=" + e);
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            // Without a total (no reply, or an order the server does not know) the payment screen
            // is not opened.
            String total=null;
            try {
                // Any failure, including a null reply, is swallowed and leaves total null.
                JSONObject obj=new JSONObject(result);
                total=obj.getString("total");

            }catch(Exception e){}
            Double bd = Double.valueOf(0.0);
            try{
                // parseDouble throws for null as well as for non-numeric text, so both cases close
                // the dialog without opening payment.
                bd= Double.parseDouble(total);
            }catch(Exception r){
                wait.cancel();
                return;
            }
            // intent is the card-payment screen, created by whoever starts this task; it is only
            // filled with extras here.
            intent.putExtra("amount",bd);
            intent.putExtra("desc","Интернет-магазин");
            intent.putExtra("currency","RUB");
            intent.putExtra("publicId","PUBLIC_ID_PLACEHOLDER");
            intent.putExtra("invoiceId",orderID);
            intent.putExtra("accountId","test_account@example.com");

            startActivity(intent);
			wait.cancel();
		}
	}

	/**
	 * Shows an order's detail: header totals and payment, a bonus row only when bonus_use is not
	 * "0", and one line per item. The detail panel and back button are shown before parsing, so a
	 * failed request opens an empty detail.
	 */
	class getOrderTask extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
	            connection.connect();
				
				return readStream(connection);
			} catch (Exception e) {
				System.out.println("Exp=" + e);
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			findViewById(R.id.order).setVisibility(View.VISIBLE);
			findViewById(R.id.back).setVisibility(View.VISIBLE);
			findViewById(R.id.menu).setVisibility(View.GONE);

			orderList.clear();
			try{
			JSONObject obj=new JSONObject(result);
			((TextView)headerOrder.findViewById(R.id.total_count)).setText(obj.getString("total"));
			((TextView)headerOrder.findViewById(R.id.bonus_get)).setText(obj.getString("bonus"));
			((TextView)headerOrder.findViewById(R.id.delivery)).setText(obj.getString("delivery"));
			((TextView)headerOrder.findViewById(R.id.payment)).setText(obj.getString("payment"));
			if(obj.getString("bonus_use").equals("0")) headerOrder.findViewById(R.id.bonus_row).setVisibility(View.GONE);
			else{
				((TextView)headerOrder.findViewById(R.id.bonus_give)).setText(obj.getString("bonus_use"));
				headerOrder.findViewById(R.id.bonus_row).setVisibility(View.VISIBLE);
			}

			JSONArray arr=obj.getJSONArray("list");
			
			for(int s=0;s<arr.length();++s){
				JSONObject item=arr.getJSONObject(s);
				// Order lines have no id, weight or variant, and package size 1, so the line total
				// is price times count.
				orderList.add(new BasketItem("",item.getString("name"),item.getString("price"),item.getString("bonus"),"",item.getString("count"),"",item.getString("url"),1));
			}
			}catch(Exception e){
				
			}
			orderAdapter.notifyDataSetChanged();
			// Set when a detail has been shown.
			orderHide=false;
			wait.cancel();
		}
	}

	/**
	 * Replaces orders with the parsed list. A reply that is not a JSON array, including null,
	 * throws before the clear and leaves the previous orders shown.
	 */
	class getOrdersTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
	            connection.connect();
				
				return readStream(connection);
			} catch (Exception e) {
				System.out.println("Exp=" + e);
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            wait.cancel();

            try{
			JSONArray zakaz=new JSONArray(result);
			orders.clear();
			for(int i=0;i<zakaz.length();++i){
				JSONObject order=zakaz.getJSONObject(i);
				String id=order.getString("id");
				String name=order.getString("id_str");
				String date=order.getString("date");
				String delivery=order.getString("delivery");
				String payment=order.getString("payment");
				String payStatus=order.getString("pay_status");
				String status=order.getString("status");
				String count=order.getString("count");
                ArrayList<String> urls=new ArrayList<>();
                // Collects up to four thumbnail URLs from url1 to url4, skipping missing keys, so
                // indexes shift when one is absent.
                for(int k=1;k<5;++k) if(order.has("url"+k)) urls.add(order.getString("url"+k));
				MainUI.this.order=new Order(id, name, date, delivery, payment, payStatus, status, count, urls);
				orders.add(MainUI.this.order);
			}
			}catch(Exception e){
				
			}
			adapterOrder.notifyDataSetChanged();
		}
	}

	/**
	 * Loads the promotions into actionList, then builds the pager, its adapter and one indicator
	 * dot per promotion. A failed request parses as "[]", so the pager gets no pages.
	 */
	class getActionsTask extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{

			String responseString = null;
			try 
			{
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				responseString = readStream(urlConnection);

			} 
			catch (Exception e) 
			{
				System.out.println("Exp=" + e);
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			try 
			{
				JSONArray actionsJSON = new JSONArray(result == null ? "[]" : result);
				for (int i = 0; i < actionsJSON.length(); i++) 
				{
					actionList.add(new Action(actionsJSON.getJSONObject(i).getString("id"), actionsJSON.getJSONObject(i).getString("image")));
				}
			} 
			catch (JSONException e) 
			{			
			}
			pager=(ViewPager) findViewById(R.id.pager);
			pagerAdapter = new ActionPagerAdapter(getSupportFragmentManager());
			// The first dot starts selected to match page 0.
			boolean first = true;
			for(Action action:actionList)
			{
				ImageView imageViewPager = new ImageView(MainUI.this);
				imageViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageViewPager.setAdjustViewBounds(true);
				imageViewPager.setPadding(0, 0, 10, 0);
				if(first)
				{
					first = false;
					imageViewPager.setSelected(true);
				}
				imageViewPager.setImageResource(R.drawable.selector_indicator);
				((LinearLayout)findViewById(R.id.pager_indicator)).addView(imageViewPager);
			}
		    pager.setAdapter(pagerAdapter);
		    // Each page change clears the selected flags, marks the new page, and rebuilds every
		    // dot from those flags.
		    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					for(Action action:actionList)
					{
						action.setSelected(false);
					}
					actionList.get(position).setSelected(true);
					((LinearLayout)findViewById(R.id.pager_indicator)).removeAllViews();
					for(Action action:actionList)
					{
							ImageView imageViewPager = new ImageView(MainUI.this);
							imageViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
							imageViewPager.setAdjustViewBounds(true);
							imageViewPager.setImageResource(R.drawable.selector_indicator);
							imageViewPager.setPadding(0, 0, 10, 0);
							if(action.isSelected())
							{
								imageViewPager.setSelected(true);
							}
							else
							{
								imageViewPager.setSelected(false);
							}
							((LinearLayout)findViewById(R.id.pager_indicator)).addView(imageViewPager);
						
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		    // Returns false so the pager still handles swipes; this listener only watches for
		    // taps.
		    pager.setOnTouchListener(new View.OnTouchListener() {
		    	float oldX;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
			             oldX = event.getX();
					}
					// a tap (not a swipe) opens the products of the current action
		             if(event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - oldX)<10)
		             {
		            	 filterLabel = false;
					      	 categoryStack = new ArrayList<String>();
					      	 categoryStack.add("action");
						     back = true;
						     
							 numPackage = 1;
							 // The tapped promotion is the pager's current page, and its id goes
							 // into a paged listing request.
							 productRequest = "http://shop.example/api.php/shop.actions.getInfo?access_token=YOUR_ACCESS_TOKEN&v=99999999&id=" + actionList.get(pager.getCurrentItem()).getId() + "&num_package=";
							 new RequestTaskProducts().execute(productRequest + String.valueOf(numPackage));
							 wait = new Dialog(MainUI.this, "загрузка товаров акции ...") 
							 {
									@Override
									protected void afterRequest(String str) 
									{
										adapterProducts.notifyDataSetChanged();
									}
							 };
							 wait.show();   
		             }
					return false;
				}
			});

		}

	}

	/**
	 * Creates the order; only an HTTP 200 reply is read, anything else leaves the result null.
	 */
	class sendOrderTask extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{

			String responseString = null;
			try 
			{
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				int responseCode = urlConnection.getResponseCode();

				if(responseCode == HttpURLConnection.HTTP_OK)
				{
					responseString = readStream(urlConnection);
				}

			} 
			catch (Exception e) 
			{
				System.out.println("Exp=" + e);
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			wait.cancel();
			// the basket is emptied only once the server has created the order
			String created = "";
			try
			{
				created = new JSONObject(result).getString("result");
			}
			catch(Exception e)
			{
			}
			if(!created.equals("done"))
			{
				Toast.makeText(MainUI.this, "Заказ не отправлен, попробуйте еще раз", Toast.LENGTH_SHORT).show();
				return;
			}
			// Empties the basket table and list and closes the order form, the same state
			// updateBasket sets for an empty basket.
			dbBasket.delete("mytable", null, null);
			basket.clear();
			adapterBasket.notifyDataSetChanged();
			((TextView)findViewById(R.id.basket_info_opener_text)).setText("ОФОРМИТЬ ЗАКАЗ");
			findViewById(R.id.basket_info_content).setVisibility(View.GONE);
			findViewById(R.id.basket_info_opener).setSelected(false);
			findViewById(R.id.basket_info_opener).setEnabled(false);
			findViewById(R.id.bottom_menu_basket_indicator).setVisibility(View.GONE);
			findViewById(R.id.menu_basket_indicator).setVisibility(View.GONE);
			// Code 8, the online-card option, continues to payment with the new order's id from
			// the reply.
			if(payment == 8)
			{
				try
				{
					JSONObject jsonResult = new JSONObject(result);
					if(jsonResult.getString("result").equals("done"))
					{
						orderID = jsonResult.getString("order_id");
						intent = new Intent(MainUI.this, CardPaymentActivity.class);
						new getOrderInfoTask().execute("http://shop.example/api.php/shop.order.getInfo?access_token=YOUR_ACCESS_TOKEN&v=99999999&id=" + orderID);
					}
				}
				catch(JSONException e)
				{

				}
				
			}
			else
			{
				Toast.makeText(MainUI.this, "Ваш заказ обрабатываеся, спасибо за покупку", Toast.LENGTH_SHORT).show();
			}
			// Refreshes the bonus balance after the order, through the same button and dialog as a
			// manual refresh.
			findViewById(R.id.bonus_upload).callOnClick();
		}

	}

	/**
	 * Shows the product page for idProduct, marks the favorite button from the favorites table,
	 * and records the product in the recent-items table, which it keeps at ten rows or fewer.
	 */
	class RequestTaskProductInfo extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{

			String responseString = null;
			try 
			{
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				responseString = readStream(urlConnection);

			} 
			catch (Exception e) 
			{
				System.out.println("Exp=" + e);
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			findViewById(R.id.product).setVisibility(View.VISIBLE);
			findViewById(R.id.catalog_main).setVisibility(View.GONE);
			findViewById(R.id.list_subcategory).setVisibility(View.GONE);
			findViewById(R.id.list_product).setVisibility(View.GONE);
			findViewById(R.id.filter).setVisibility(View.GONE);
			findViewById(R.id.content_filter).setVisibility(View.GONE);
			// Stored before setBasket, which parses it, and kept so the catalog tab can redraw the
			// page later.
			productResult = result;
			product = true;
			setBasket();
			favoriteImage.setSelected(false);
			DBHelperFavorite dbHelper = new DBHelperFavorite(MainUI.this);
			db =  dbHelper.getWritableDatabase();
			c = db.query("mytable", null, null, null, null, null, null);
			if (c.moveToFirst()) 
			{
			  int id = c.getColumnIndex("id");
			  do 
			  {
				  // Table ids are compared as text with the current product id.
				  if(c.getString(id).equals(""+String.valueOf(idProduct)))
				  {
					  favoriteImage.setSelected(true);
				  }
			  } while (c.moveToNext());
			}
			DBHelperLast dbHelperLast = new DBHelperLast(MainUI.this);
			SQLiteDatabase dbc = dbHelperLast.getWritableDatabase();
			Cursor cursor = dbc.query("mytable", null, null, null, null, null, null);
			int i = 0;
			if (cursor.moveToFirst()) 
			{
				  int id = cursor.getColumnIndex("id");
				  
				  do 
				  {
					  i++;
					  // An older entry for the same product is removed, so viewing it again moves
					  // it to the newest position instead of adding a copy.
					  if(cursor.getString(id).equals(""+String.valueOf(idProduct)))
					  {
						  dbHelperLast.deletProduct(dbc, cursor.getString(id));
					  }
				  } while (cursor.moveToNext());
				  
				  // i counts the rows read before any deletion. Example: 10 stored rows lead to
				  // one more deletion, so after the insert the table holds at most ten rows.
				  if(i >= 10)
				  {
					  cursor.moveToFirst();
					  dbHelperLast.deletProduct(dbc, cursor.getString(cursor.getColumnIndex("id")));
				  }
				  ContentValues cv = new ContentValues();
				  cv.put("id", idProduct);
				  cv.put("name", ((TextView)findViewById(R.id.product_tittle)).getText().toString());
				  // The picture saved is the URL the product image view was given by setBasket.
				  cv.put("picture", ((LazyImage)findViewById(R.id.product_image)).getOptions().getUrl());
				  dbc.insert("mytable", null, cv);
				
			}
			else
			{
			
				  ContentValues cv = new ContentValues();
				  cv.put("id", idProduct);
				  cv.put("name", ((TextView)findViewById(R.id.product_tittle)).getText().toString());
				  cv.put("picture", ((LazyImage)findViewById(R.id.product_image)).getOptions().getUrl());
				  dbc.insert("mytable", null, cv);
			}
			// Rebuilt newest first by inserting each row at index 0.
			last.clear();
			cursor = dbc.query("mytable", null, null, null, null, null, null);
			if (cursor.moveToFirst()) 
			{
				  int name = cursor.getColumnIndex("name");
				  int id = cursor.getColumnIndex("id");
				  int picture = cursor.getColumnIndex("picture");
				  do 
				  {
					  
					  last.add(0, new LastProduct(cursor.getString(id), cursor.getString(name), cursor.getString(picture)));
					
				  } while (cursor.moveToNext());
				
			}
			adapterLast.notifyDataSetChanged();
			wait.cancel();

		}

	}

	/**
	 * Fetches one page of a product listing. doInBackground reduces the reply to the text of its
	 * "products" array. A reply without that key is passed on whole and adds nothing, because it
	 * does not parse as an array.
	 */
	class RequestTaskProducts extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			String resString = "";
			try 
			{
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				resString = readStream(urlConnection);
				
				JSONObject jsonResult;
				try 
				{
					jsonResult = new JSONObject(resString);
					JSONArray productsJSON = jsonResult.getJSONArray("products");
					resString = ""+productsJSON;
					// Cleared only when the reply held a products array.
					search = false;
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			return resString;

		}

		@Override
		protected void onPostExecute(String responseString) 
		{
			super.onPostExecute(responseString);
			wait.cancel();
			findViewById(R.id.content_filter).setVisibility(View.GONE);
			findViewById(R.id.list_subcategory).setVisibility(View.VISIBLE);
			findViewById(R.id.catalog_main).setVisibility(View.GONE);
			back = true;
			findViewById(R.id.list_product).setVisibility(View.VISIBLE);
			if(filterLabel)
			{
				findViewById(R.id.filter).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.filter).setVisibility(View.GONE);
			}
			findViewById(R.id.back).setVisibility(View.VISIBLE);
			findViewById(R.id.menu).setVisibility(View.GONE);
			findViewById(R.id.catalog_main).setVisibility(View.GONE);
			findViewById(R.id.content_filter).setVisibility(View.GONE);
			// Page 1 clears the list and sets the adapter again, which also scrolls the list back
			// to the top.
			if(numPackage == 1)
			{
				productList.clear();
				((ListView)findViewById(R.id.list_product)).setAdapter(adapterProducts);
			}

			try 
			{
				JSONArray productsJSON = new JSONArray(responseString);
				// A page starting with the same product as the last accepted page is skipped.
				// lastProduct is not set again, so paging stops until a new listing starts. An
				// empty page also throws here and adds nothing.
				if(firstId == Integer.parseInt(productsJSON.getJSONObject(0).getString("id")))
					throw new JSONException("myJSONexp");
				firstId = Integer.parseInt(productsJSON.getJSONObject(0).getString("id"));
				for(int i = 0; i < productsJSON.length(); i++)
				{
					productList.add(
							new FavoriteItem(productsJSON.getJSONObject(i).getString("id"), 
									productsJSON.getJSONObject(i).getString("name"), 
									productsJSON.getJSONObject(i).getString("url"),
									productsJSON.getJSONObject(i).getString("mark_color"), 
									productsJSON.getJSONObject(i).getString("mark_text"), 
									productsJSON.getJSONObject(i).getString("price")));
				}
				// The new last id is what the product adapter watches for to request the next
				// page.
				lastProduct = productList.get(productList.size()-1).getId();
				adapterProducts.notifyDataSetChanged();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

		}

	}

	/**
	 * Loads the subcategories of the current path entry and shows them instead of the product
	 * list. The reply is kept in result; on failure the category list is left empty.
	 */
	class RequestTask extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{

			String responseString = null;
			try 
			{
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				responseString = readStream(urlConnection);

			} 
			catch (Exception e) 
			{
				System.out.println("Exp=" + e);
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String responseString) 
		{
			super.onPostExecute(responseString);
			result = responseString;
			wait.cancel();
			findViewById(R.id.list_product).setVisibility(View.GONE);
			findViewById(R.id.filter).setVisibility(View.GONE);
			findViewById(R.id.content_filter).setVisibility(View.GONE);
			findViewById(R.id.back).setVisibility(View.VISIBLE);
			findViewById(R.id.menu).setVisibility(View.GONE);
			findViewById(R.id.list_subcategory).setVisibility(View.VISIBLE);
			findViewById(R.id.catalog_main).setVisibility(View.GONE);
			back = true;

			// Cleared before parsing, so a failed reply shows an empty list instead of the
			// previous level.
			categories.clear();
			JSONArray dictionaruJsonArr;
			try 
			{
				dictionaruJsonArr = new JSONArray(result);
				for(int i = 0; i < dictionaruJsonArr.length(); i++)
				{

					categories.add(new Category(dictionaruJsonArr.getJSONObject(i).getString("id"), dictionaruJsonArr.getJSONObject(i).getString("name"), dictionaruJsonArr.getJSONObject(i).getString("isChild"), dictionaruJsonArr.getJSONObject(i).getString("filter")));
				}
				adapterCategory.notifyDataSetChanged();				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}

		}

	}

}
