package com.briritia.gawgaw;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import by.renvivia.widgets.ColorFilteredImageView;
import by.renvivia.widgets.SlideMenuLayout;

import com.briritia.gawgaw.dialogs.DateDialog;
import com.briritia.gawgaw.dialogs.TimeDialog;
import com.squareup.picasso.Picasso;
import com.qualelix.gawgaw.R;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUI extends FragmentActivity {

    private View headerOrder;
    private Dialog wait;
    private Intent intent;
    private ArrayList<Category> categories;
    private BaseAdapter adapterFavorite;
    private BaseAdapter adapterBasket;
    private BaseAdapter adapterProducts;
    private BaseAdapter orderAdapter;
    private BaseAdapter adapterLast;
    private boolean move;
    private float historicY;
    private String lastProduct = "";
    private String selectedCategory = "";
    private boolean back;
    private Integer idProduct = 1;   //идентификатор товара, копируемый из Списка Товаров
    private boolean product;
    private boolean isProductList;
    private ArrayList<FavoriteItem> favorite;
    private ArrayList<String> categoryStack;
    private ArrayList<FavoriteItem> productList;
    private ArrayList<LastProduct> last;
    private ArrayList<BasketItem> basket;
    private ArrayList<Action> actionList;
    private ArrayList<BasketItem> orderList;
    private ArrayList<Selector> deliveryList;
    private ArrayList<Selector> paymentList;
    private String commentDelivery;
    private Order order;
    private String imageURL = "";
    private String productRequest = "";
    private Integer payment = 0;
    private Cursor c;

    //номер пакета при постраничной выдаче товаров
    private Integer numPackage = 1;
    private boolean filterLabel = false;

    private int firstId = -1;

    private double basketDelivery = 0; // Стоимость доставки общая
    private double basketDeliveryUser = 0; // Стоимость доставки персональная
    private double basketBonus;

    private boolean firstStart = true;
    private SharedPreferences sPref;
    private boolean exit = false;
    private boolean search = false;
    private boolean filterShow = false;

    private DBHelperBasket dbHelperBasket;
    private SQLiteDatabase dbBasket;

    private SlideMenuLayout sml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        sPref = getSharedPreferences("user", MODE_PRIVATE);
		new checkActivated().execute("http://license.example/validate.php");
        firstStart = sPref.getBoolean("firstStart", true);
        try {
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
        deliveryList.add(new Selector("Курьер", true));
        findViewById(R.id.basket_info_delivery_method)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
        ((LinearLayout)findViewById(R.id.basket_info_delivery_time)).setEnabled(false);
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
        new getActionsTask().execute("http://shop.example/api.php/shop.actions.getList?access_token=YOUR_ACCESS_TOKEN&v=99999999");

        categories = new ArrayList<>();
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
                        if (back | product) {
                            findViewById(R.id.back).setVisibility(View.VISIBLE);
                            findViewById(R.id.menu).setVisibility(View.GONE);
                        }
                        setBasket();
                        boolean label = filterLabel;
                        if (findViewById(R.id.list_product).getVisibility() == View.VISIBLE & label) {
                            findViewById(R.id.filter).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.filter).setVisibility(View.GONE);
                        }
                        findViewById(R.id.content_filter).setVisibility(filterShow ? View.VISIBLE : View.GONE);
                        findViewById(R.id.content_basket).setVisibility(View.GONE);
                        findViewById(R.id.content_catalog).setVisibility(View.VISIBLE);
                        findViewById(R.id.content_favorite).setVisibility(View.GONE);
                        findViewById(R.id.content_personal_area).setVisibility(View.GONE);
                        findViewById(R.id.price_order).setVisibility(View.GONE);
                        break;
                    case R.id.bottom_la3:
                        v.setSelected(false);
                        findViewById(R.id.price_order).setVisibility(View.GONE);
                        findViewById(R.id.content_basket).setVisibility(View.GONE);
                        findViewById(R.id.content_catalog).setVisibility(View.GONE);
                        findViewById(R.id.content_favorite).setVisibility(View.VISIBLE);
                        findViewById(R.id.content_personal_area).setVisibility(View.GONE);
                        findViewById(R.id.price_order).setVisibility(View.GONE);
                        break;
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
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:80000000000")));
            }
        });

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
        findViewById(R.id.catalog).setTop(findViewById(R.id.pager_content).getBottom());
        View.OnTouchListener touch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        historicY = event.getY();
                        move = false;
                        break;
                    case MotionEvent.ACTION_UP:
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
                            findViewById(R.id.catalog).setTop(findViewById(R.id.pager_content).getBottom());
                        } else if (findViewById(R.id.content_catalog).getHeight()
                                - findViewById(R.id.end_catalog).getBottom()
                                - findViewById(R.id.catalog).getTop()
                                - (int) (event.getY() - historicY)
                                > findViewById(R.id.end).getHeight()) {
                            findViewById(R.id.catalog).setTop(findViewById(R.id.content_catalog).getHeight()
                                    - findViewById(R.id.end_catalog).getTop()
                                    - findViewById(R.id.end).getHeight());
                        }

                        if (Math.abs(event.getY() - historicY) > 5) {
                            move = true;
                        }
                        break;
                }
                return true;
            }
        };

        findViewById(R.id.bonus_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getBonus().execute("http://shop.example/api.php/" +
                        "shop.customer.getAuth?access_token=" +
                        "YOUR_ACCESS_TOKEN&v=99999999&phoneMobile=" +
                        sPref.getString("phone", "") + "&pass=" + sPref.getString("password", ""));
                wait = new Dialog(MainUI.this, "обновление бонусов ...") {
                    @Override
                    protected void afterRequest(String string) {

                    }
                };
                wait.show();
            }
        });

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
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstId = -1;
                if (findViewById(R.id.order).getVisibility() == View.GONE) {
                    if (filterShow) {
                        filterShow = false;
                        ((TextView) findViewById(R.id.filter)).setText("ФИЛЬТР");
                        findViewById(R.id.content_filter).setVisibility(View.GONE);
                    } else {
                        if (back) {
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
                boolean label = filterLabel;
                if (findViewById(R.id.list_product).getVisibility() == View.VISIBLE & label) {
                    findViewById(R.id.filter).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.filter).setVisibility(View.GONE);
                }
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        findViewById(R.id.search_start).setSelected(true);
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
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findViewById(R.id.bottom_la1).callOnClick();
                        findViewById(R.id.back).setVisibility(View.VISIBLE);
                        findViewById(R.id.menu).setVisibility(View.GONE);
                        product = true;

                        //Взяли идентификатор товара, по которому кликнули в списке
                        idProduct = Integer.valueOf(favorite.get(i).getId());
                        new RequestTask4()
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

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_order_list, viewGroup, false);
                }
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
                if (!productList.get(i).getColor().equals("null")) {
                    view.findViewById(R.id.label).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.label_text))
                            .setText(productList.get(i).getText());
                    ((ColorFilteredImageView) view.findViewById(R.id.label_color))
                            .setColorFilter(Color.parseColor(productList.get(i).getColor()));
                } else {
                    view.findViewById(R.id.label).setVisibility(View.GONE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        idProduct = Integer.valueOf(productList.get(i).getId());
                        imageURL = productList.get(i).getImage();
                        new RequestTask4()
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
                    lastProduct = "";
                    numPackage++;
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
                int count_text = basket.get(i).getCount();
                count.setText("" + basket.get(i).getCount_package()*count_text);
                view.findViewById(R.id.picture).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.bottom_la1).callOnClick();
                        findViewById(R.id.back).setVisibility(View.VISIBLE);
                        findViewById(R.id.menu).setVisibility(View.GONE);
                        product = true;

                        //Взяли идентификатор товара, по которому кликнули в списке
                        idProduct = Integer.valueOf(basket.get(i).getId());
                        new RequestTask4()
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
                view.findViewById(R.id.refresh_count).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dbHelperBasket = new DBHelperBasket(MainUI.this);
                        dbBasket = dbHelperBasket.getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("count_in_basket",
                                Integer.valueOf(sPref.getString("count", "").equals("") ? "1" : sPref.getString("count", "")));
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
                final View finalView = view;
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
        findViewById(R.id.for_dogs).setOnTouchListener(touch);
        findViewById(R.id.for_cats).setOnTouchListener(touch);
        findViewById(R.id.for_rodents).setOnTouchListener(touch);
        findViewById(R.id.for_birds).setOnTouchListener(touch);
        findViewById(R.id.for_fishes).setOnTouchListener(touch);
        findViewById(R.id.clothing_and_shoes).setOnTouchListener(touch);
        findViewById(R.id.veterinary_preparations).setOnTouchListener(touch);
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
        findViewById(R.id.basket_info_opener).callOnClick();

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

        findViewById(R.id.basket_radio_use_bonuse_no).callOnClick();

        findViewById(R.id.send_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sPref.getString("phone", "").equals("")) {
                    int use_bonus;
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
                            delivery = i + 1;
                        }
                    }

                    try {
                        JSONArray itemOrdersJSON = new JSONArray();
                        for (BasketItem b : basket) {
                            JSONObject itemOrderJSON = new JSONObject();
                            itemOrderJSON.put("id", "" + b.getId());
                            itemOrderJSON.put("id_variant", "" + b.getVariant());
                            itemOrderJSON.put("count","" + (b.getCount()*b.getCount_package()));
                            itemOrdersJSON.put(itemOrderJSON);
                        }
                        String goodsHost = itemOrdersJSON.toString();
                        goodsHost = Uri.encode(goodsHost, "@#&=*+-_.,:!?()/~'%");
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
                                        + goodsHost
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

                    dbBasket.delete("mytable", null, null);
                    basket.clear();
                    adapterBasket.notifyDataSetChanged();
                    ((TextView)findViewById(R.id.basket_info_opener_text)).setText("ОФОРМИТЬ ЗАКАЗ");
                    findViewById(R.id.basket_info_content).setVisibility(View.GONE);
                    findViewById(R.id.basket_info_opener).setSelected(false);
                    findViewById(R.id.basket_info_opener).setEnabled(false);
                    findViewById(R.id.bottom_menu_basket_indicator).setVisibility(View.GONE);
                    findViewById(R.id.menu_basket_indicator).setVisibility(View.GONE);
                } else {
                    startActivity(new Intent(MainUI.this, Authorization.class));
                }
            }
        });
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
                        new RequestTask4()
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
        findViewById(R.id.basket_radio_yes).callOnClick();
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = ((EditText) findViewById(R.id.name)).getText().toString();
                String lastName = ((EditText) findViewById(R.id.last_name)).getText().toString();
                String phoneHome = ((EditText) findViewById(R.id.phone_home)).getText().toString();
                String liftIsExist = findViewById(R.id.basket_radio_yes).isSelected() + "";
                String homeInfo = ((EditText) findViewById(R.id.home_info)).getText().toString();
                String street = ((EditText) findViewById(R.id.street)).getText().toString();
                String city = ((EditText) findViewById(R.id.city)).getText().toString();
                String region = ((EditText) findViewById(R.id.region)).getText().toString();
                String country = "";
                String params = (firstName.equals("") ? "" : "&firstName=" + Uri.encode(firstName))
                        + (lastName.equals("") ? "" : "&lastName=" + Uri.encode(lastName))
                        + (phoneHome.equals("") ? "" : "&phoneHome=" + Uri.encode(phoneHome))
                        + (liftIsExist.equals("") ? "" : "&liftIsExist=" + Uri.encode(liftIsExist))
                        + (homeInfo.equals("") ? "" : "&homeInfo=" + Uri.encode(homeInfo))
                        + (street.equals("") ? "" : "&street=" + Uri.encode(street))
                        + (city.equals("") ? "" : "&city=" + Uri.encode(city))
                        + (region.equals("") ? "" : "&region=" + Uri.encode(region))
                        + (country.equals("") ? "" : "&country=" + Uri.encode(country));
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

    class updateTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            String result = null;
            try {
                URL url = new URL(uri[0]);
                HttpURLConnection httpURLconnection =
                        (HttpURLConnection) url.openConnection();
                httpURLconnection.setRequestMethod("GET");
                httpURLconnection.connect();
                result = readStream(httpURLconnection);
            } catch (Exception e) {
                System.out.println("Exp=" + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            wait.cancel();
            Toast.makeText(MainUI.this, "Данные обновлены", Toast.LENGTH_LONG).show();
        }
    }
}
