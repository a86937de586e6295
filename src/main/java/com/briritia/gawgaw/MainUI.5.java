package com.briritia.gawgaw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.briritia.gawgaw.model.DeliveryDay;
import com.briritia.gawgaw.model.DeliveryHoliday;
import com.briritia.gawgaw.model.DeliveryPriceItem;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.qualelix.gawgaw.R;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUI extends FragmentActivity {

    private ArrayList<Action> actionList;
	private ArrayList<Order> orders;
	private ArrayList<BasketItem> orderList;
    private boolean back;
	private BaseAdapter adapterOrder;
	private BaseAdapter orderAdapter;
	private Order order;
	private View headerOrder;
    private Dialog wait;
	
	private SharedPreferences sPref;
	private Integer payment=0;
	private String result="";
	private Intent intent;
	private String orderID="0";
    private boolean exit=false;
    private boolean orderHide=true;
    private int bonusProcent;
	

	@Override
	public void onBackPressed() {
		// When the back view is visible, the press is handed to its click handler instead of
		// leaving.
		if(findViewById(R.id.back).getVisibility()==View.VISIBLE) findViewById(R.id.back).callOnClick();
		else if (!exit){
			// Outside that state the first press only arms exit. A second press within 3 seconds
			// finishes through super.onBackPressed.
			Toast.makeText(this,"Для выхода нажмите еще раз",Toast.LENGTH_SHORT).show();
			exit=true;
			Handler newHandler = new Handler();
			// Disarms exit after 3000 ms, so a later single press shows the hint again.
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
    private ArrayList<DeliveryPriceItem> deliveryPriceItems=new ArrayList<>();
    private List<DeliveryHoliday> holidayList=new ArrayList<>();
    private List<DeliveryDay> deliveryDayList=new ArrayList<>();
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

        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            try {
                // Prices and holidays are emptied before the null check, so a failed request
                // leaves them empty rather than holding old data.
                deliveryPriceItems.clear();
                holidayList.clear();
                if (string == null) return;
                JSONObject jsonObject=new JSONObject(string);
                // Parsing runs in this order and stops at the first missing key. Bonus comes
                // first, so without it no delivery data is read. A failure further on leaves
                // earlier lists partly filled.
                JSONObject jsonArrayBonus=jsonObject.getJSONObject("bonus");
                bonusProcent=jsonArrayBonus.getInt("max_use");
                JSONArray jsonArray=jsonObject.getJSONArray("delivery");
                JSONObject jsonObjectDelivery=jsonArray.getJSONObject(0);//1 отдел
                JSONArray jsonArrayDelivery=jsonObjectDelivery.getJSONArray("price");
                for (int i = 0; i < jsonArrayDelivery.length(); i++) {
                    JSONObject objectPrice=jsonArrayDelivery.getJSONObject(i);
                    deliveryPriceItems.add(new DeliveryPriceItem(objectPrice.getInt("from"),objectPrice.getInt("to"),objectPrice.getInt("price")));
                }
                jsonArrayDelivery=jsonObjectDelivery.getJSONArray("delivery_holiday");//Выходные
                for (int i = 0; i < jsonArrayDelivery.length(); i++) {
                    JSONObject objectHoliday=jsonArrayDelivery.getJSONObject(i);
                    holidayList.add(new DeliveryHoliday(objectHoliday.getString("start"),objectHoliday.getString("end"),objectHoliday.getString("comment")));
                }
                jsonObjectDelivery=jsonObjectDelivery.getJSONObject("delivery_day");//Дни недели
                // Days must be keyed "1" through "7"; each pass appends one DeliveryDay carrying
                // that number.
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
    class sendOK extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... aurl) {
			try {
				URL url = new URL(
       					aurl[0]);
       			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            connection.setRequestMethod("GET");
	            connection.connect();
				// result is set from the worker thread, and this task has no onPostExecute. On
				// failure result keeps its previous value.
				result=readStream(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
    class addInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... aurl) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging
                        .getInstance(MainUI.this);
                // If registration throws, no token is stored and the device info request is not
                // sent.
                String token = gcm.register("GCM_SENDER_ID_PLACEHOLDER");

                SharedPreferences.Editor editor=sPref.edit();
                // The token is saved before the server call, so it is kept even if the request
                // below fails.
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
    class getBonus extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
	            connection.connect();
				
				String result=readStream(connection);
				return result;
			} catch (Exception e) {
				System.out.println("Exp=" + e);
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				// On a null reply or bad JSON the stored bonus_count is kept, so the labels show
				// the last saved value, or an empty string if none was saved.
				if(result!=null){
					JSONObject obj=new JSONObject(result);
					SharedPreferences sPref = getSharedPreferences("user", MODE_PRIVATE);
					// The bonus is read from the object under key "0" and written synchronously
					// with commit.
					sPref.edit().putString("bonus_count",obj.getJSONObject("0").getString("bonus")).commit();
				}
			}catch(JSONException e){
		
			}
			((TextView)findViewById(R.id.bonus_count)).setText("Накоплено бонусов:\n"+sPref.getString("bonus_count", ""));
			((TextView)findViewById(R.id.basket_bonus)).setText(sPref.getString("bonus_count", ""));
			// The dialog is cancelled on every path, including failures.
			wait.cancel();
		}
	}

	/**
	 * One page per entry in actionList; every page gets its position and the whole list.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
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
	        // Non-empty text must parse with Double.valueOf, and filter.getTo() must be set, since
	        // it is unboxed in the comparison.
	        if (s.length() > 0) {
                // Only the upper bound is clamped. Setting the text re-enters this watcher with
                // the clamped value, which is then stored. With to=500, typing 750 turns the field
                // into "500.0", and the second pass sets fromNow or toNow to 500.0.
                if(Double.valueOf(s.toString())>filter.getTo()) mEditText.setText(""+filter.getTo());
                else if(isFrom) filter.setFromNow(Double.valueOf(s.toString()));
                else filter.setToNow(Double.valueOf(s.toString()));
	            // setText moves the cursor to the start, so it is put back at the end after every
	            // edit.
	            mEditText.setSelection(mEditText.length());
	        }else{
                // Clearing the field resets that side to the filter's full range: from for the
                // lower side, to for the upper.
                if(isFrom) filter.setFromNow(filter.getFrom());
                else filter.setToNow(filter.getTo());
            }
	    }
	}

	/**
	 * from and to hold the full range; fromNow and toNow hold the range currently chosen in the
	 * text fields.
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
	public class Selector{
		private String text;
		private boolean isSelect;

		public Selector(String text, Boolean b){
			this.text=text;
			isSelect=b;
		}
		public Boolean isSelected(){
			return isSelect;
		}
		public void setSelect(Boolean b){
			isSelect=b;
		}
		public String getText(){
			return text;
		}
	}

	public class SelectFilter{
		private String name;
		private boolean isSelect;

		public SelectFilter(String n){
			name=n;
			isSelect=false;
		}
		public Boolean isSelected(){
			return isSelect;
		}
		public void setSelect(Boolean b){
			isSelect=b;
		}
		public String getName(){
			return name;
		}
	}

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
		public String isChild(){
			return isChild;
		}
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
        public String getFilter(){
            return filter;
        }
	}

	/**
	 * Prices, bonus, weight and counts are kept as strings and parsed on each get call, so each
	 * must hold a number or the getter throws.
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
	class LastProduct{
		private String id;
		private String name;
		private String picture;

		public LastProduct(String id, String name, String pict){
			this.id=id;
			this.name=name;
			this.picture=pict;
		}
		
		public String getId(){
			return id;
		}
		
		public String getPicture(){
			return picture;
		}
		
		public String getName(){
			return name;
		}
		
	}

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

		/**
		 * count must hold an integer string, or Integer.valueOf throws.
		 */
		public Integer getCount(){
			return Integer.valueOf(count);
		}

		public String getStatus() {
			return status;
		}
        /**
         * The index points into the list built from url1..url4 with gaps removed; the valid range
         * is 0 to urls.size()-1.
         */
        public String getImage(Integer id) {
            return urls.get(id);
        }
	}
	
	/**
	 * Numeric fields are stored as text and parsed on each call, so cost, bonus, weight and count
	 * must hold numbers before their getters are used.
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
	
	public class FavoriteItem{
		private String id;
		private String name;
		private String img;
		private String color;
		private String text;
		private String prices;
		
		public FavoriteItem(String id2, String name2, String img2, String color2, String text2, String prices2){
			id=id2;
			name=name2;
			img=img2;
			color=color2;
			text=text2;
			prices=prices2;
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
		
		public String getPrices(){
			return prices;
		}

	}
	
	class getOrderInfoTask extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
	            connection.connect();
				
				String result=readStream(connection);
				return result;
			} catch (Exception e) {
				System.out.println("Exp=" + e);
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            // Any missing or unparsable total falls back to "0", and the payment activity is still
            // started with amount 0.0.
            String total="0";
            try {
                JSONObject obj=new JSONObject(result);
                total=obj.getString("total");

            }catch(Exception e){}
            Double bd = Double.valueOf(0.0);
            try{
                bd= Double.parseDouble(total);
            }catch(Exception r){}
            // intent must already exist before this task runs; it is only filled with extras here.
            intent.putExtra("amount",bd);
            intent.putExtra("desc","Интернет-магазин");
            intent.putExtra("currency","RUB");
            intent.putExtra("publicId","PUBLIC_ID_PLACEHOLDER");
            // The current orderID becomes the invoice id, so it must be set before the task
            // starts.
            intent.putExtra("invoiceId",orderID);
            intent.putExtra("accountId","test_account@example.com");

            startActivity(intent);
			wait.cancel();
		}
	}

	class getOrderTask extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
	            connection.connect();
				
				String result=readStream(connection);
				return result;
			} catch (Exception e) {
				System.out.println("Exp=" + e);
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The order screen is shown before the reply is parsed, so it appears even when the
			// request failed.
			findViewById(R.id.order).setVisibility(View.VISIBLE);
			findViewById(R.id.back).setVisibility(View.VISIBLE);
			findViewById(R.id.menu).setVisibility(View.GONE);
			

			// The list is emptied first. A parse failure leaves only the items added before it,
			// and header fields set before the failure keep their new text.
			orderList.clear();
			try{
			JSONObject obj=new JSONObject(result);
			((TextView)headerOrder.findViewById(R.id.total_count)).setText(obj.getString("total"));
			((TextView)headerOrder.findViewById(R.id.bonus_get)).setText(obj.getString("bonus"));
			((TextView)headerOrder.findViewById(R.id.delivery)).setText(obj.getString("delivery"));
			((TextView)headerOrder.findViewById(R.id.payment)).setText(obj.getString("payment"));
			// bonus_use is compared as the string "0"; any other text, such as "0.0", shows the
			// bonus row.
			if(obj.getString("bonus_use").equals("0")) headerOrder.findViewById(R.id.bonus_row).setVisibility(View.GONE);
			else{
				((TextView)headerOrder.findViewById(R.id.bonus_give)).setText(obj.getString("bonus_use"));
				headerOrder.findViewById(R.id.bonus_row).setVisibility(View.VISIBLE);
			}

			JSONArray arr=obj.getJSONArray("list");
			
			for(int s=0;s<arr.length();++s){
				JSONObject basket=arr.getJSONObject(s);
				// Items from this reply have empty id, weight and variant and count_package 1.
				// getWeight must not be called on them, since "" does not parse as a number.
				orderList.add(new BasketItem("",basket.getString("name"),basket.getString("price"),basket.getString("bonus"),"",basket.getString("count"),"",basket.getString("url"),1));
			}
			}catch(Exception e){
				
			}
			orderAdapter.notifyDataSetChanged();
			orderHide=false;
			wait.cancel();
		}
	}
	class getOrdersTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
	            connection.connect();
				
				String result=readStream(connection);
				return result;
			} catch (Exception e) {
				System.out.println("Exp=" + e);
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            // The wait dialog closes before parsing, so it is dismissed even when the reply is
            // null or malformed.
            wait.cancel();

            try{
			JSONArray zakaz=new JSONArray(result);
			// The list is cleared only after the reply parses as an array, so a failed request
			// leaves the previous orders in place. A failure partway through keeps the orders
			// already added.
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
                // Keys url1 to url4 are checked in order and missing ones are skipped, so list
                // index 0 is the first URL present, not always url1.
                for(int k=1;k<5;++k) if(order.has("url"+k)) urls.add(order.getString("url"+k));
				// The order field ends up holding the last order of the reply.
				MainUI.this.order=new Order(id, name, date, delivery, payment, payStatus, status, count, urls);
				orders.add(MainUI.this.order);
			}
			}catch(Exception e){
				
			}
			adapterOrder.notifyDataSetChanged();
		}
	}

}
