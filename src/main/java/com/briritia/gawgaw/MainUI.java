package com.briritia.gawgaw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import by.renvivia.widgets.SlideMenuLayout;
import com.briritia.gawgaw.model.DeliveryDay;
import com.briritia.gawgaw.model.DeliveryHoliday;
import com.briritia.gawgaw.model.DeliveryPriceItem;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MainUI extends FragmentActivity {


	private Intent intent;
    private Dialog wait;
    private SlideMenuLayout sml;
    private SharedPreferences sPref;
    private Cursor c;
    private DBHelperBasket dbHelperBasket;
    private SQLiteDatabase db;
    private SQLiteDatabase dbBasket;
    private PagerAdapter pagerAdapter;
    private String redirectId1 = "";
    private Integer idProduct = 1;
    private ViewPager pager;
    private Integer numPackage = 1;

    private Order order;
    private Integer payment = 0;
    private int firstId = -1;
    private double basketDelivery = 0;
    private double basketDeliveryUser = 0;
    private String commentDelivery;
    private boolean firstStart = true;
    private String result = "";
	private ArrayList<Category> categories;
    private ArrayList<Action> actionList;
	private ArrayList<FavoriteItem> productList;
    private ArrayList<Order> orders;
    private ArrayList<BasketItem> basket;
    private ArrayList<Selector> deliveryList;
    private ArrayList<Selector> paymentList;
	private BaseAdapter adapterCategory;
	private String selectedCategory = "";
	private BaseAdapter adapterProducts;
	private BaseAdapter adapterFavorite;
	private ArrayList<String> categoryStack;
	private String productResult = "";
	private ArrayList<FavoriteItem> favorite;
	private BaseAdapter adapterBasket;
	private String idBasket = null;
    private String imageURL = "";
    private String productRequest = "";
    private String lastProduct = "";
	private ArrayList<LastProduct> last;
    private BaseAdapter adapterLast;
    private BaseAdapter adapterOrder;
	private LinearLayout favoriteImage;
    private JSONObject filterJSON;
    private ArrayList<Filter> filters;

    private ArrayList<Variant> variantList;
    private boolean filterShow = false;
    private boolean exit = false;
    private boolean filterLabel = false;
    private boolean orderHide = true;
    private boolean product;
    private boolean isProductList;
    private BaseAdapter orderAdapter;
    private boolean search = false;
    private boolean back;
    private int bonusProcent;
    private View headerOrder;
    private Date dateDelivery;
    private ArrayList<BasketItem> orderList;
    private double basketBonus;
    private String orderID = "0";
    private String calendarMessage;
    private float historicY;
    private boolean move;

    /**
     * Returns the activity's own list, not a copy, so anything a caller adds or removes changes
     * the delivery days this activity holds. The list starts empty, not null.
     */
    public List<DeliveryDay> getDeliveryDayList() {
        return deliveryDayList;
    }

    /**
     * Hands out the live holiday list in the same way; caller edits are seen by this activity.
     */
    public List<DeliveryHoliday> getHolidayList() {
        return holidayList;
    }
    private ArrayList<DeliveryPriceItem> deliveryPriceItems = new ArrayList<DeliveryPriceItem>();
    private List<DeliveryHoliday> holidayList = new ArrayList<DeliveryHoliday>();
    private List<DeliveryDay> deliveryDayList = new ArrayList<DeliveryDay>();




    private String idLastPush = "";


    /**
     * Non-static inner class, so each Category is created through a MainUI instance and keeps a
     * reference to it, as do Selector, LastProduct and FavoriteItem.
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
        /**
         * Returns the raw string given to the constructor. No parsing to a boolean happens here,
         * so callers must interpret the value themselves.
         */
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
	
	public class Selector {
		private String text;
		private boolean isSelect;
		
		/**
		 * The Boolean argument is unboxed into a primitive field, so passing null throws
		 * NullPointerException here rather than storing an unset state.
		 */
		public Selector(String text, Boolean isSelect) {
			this.text = text;
			this.isSelect = isSelect;
		}
		/**
		 * Boxes the primitive field, so callers never receive null from this getter.
		 */
		public Boolean isSelected() {
			return isSelect;
		}
		/**
		 * Same unboxing as the constructor: a null argument throws NullPointerException and leaves
		 * the previous selection unchanged.
		 */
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

        /**
         * Prices are kept as one string, exactly as passed in, with no splitting or numeric
         * conversion.
         */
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

        public String getId() {return id;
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



}
