package com.briritia.gawgaw;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import by.renvivia.widgets.LazyImage;
import com.qualelix.gawgaw.R;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUI extends FragmentActivity 
{
	private boolean filterLabel = false;
	private boolean search = false;
	private boolean back;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
	private ArrayList<Action> actionList;
	private BaseAdapter adapterCategory;
	private BaseAdapter adapterProducts;
	private BaseAdapter adapterLast;
	private ArrayList<String> categoryStack;

	private class MyFragmentPagerAdapter extends FragmentPagerAdapter
	{
		public MyFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return PageFragment.newInstance(position, actionList);
		}

		@Override
		public int getCount()
		{
			return actionList.size();
		}
	}

	public class Category{
		private String id, name, isChild, filter;
		public Category(String id, String name, String isChild, String filter){
			this.id = id;
			this.name = name;
			this.isChild = isChild;
			this.filter = filter;
		}
		public String isChild(){
			return isChild;
		}
		public String getId(){
			return id;
		}
		public String getName(){
			return name;
		}
		public String getFilter(){
			return filter;
		}
	}
	class LastProduct{
		private String name, picture, id;
		public LastProduct(String id, String name, String picture) {
			this.id = id;
			this.name = name;
			this.picture = picture;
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

	public class FavoriteItem{
		private String name, img, color, text, id, prices;

		public FavoriteItem (String id, String name, String img, String color, String text, String prices){
			this.id = id;
			this.name = name;
			this.img = img;
			this.color = color;
			this.text = text;
			this.prices = prices;
		}
		public String getName(){
			return name;
		}
		public String getId(){
			return id;
		}
		public String getImage(){
			return img;
		}
		public String getText(){
			return text;
		}
		public String getColor(){
			return color;
		}
		public String getPrices(){
			return prices;
		}
		
	}
	private SQLiteDatabase db;
	private Cursor c;

	private Dialog wait;

	private Integer numPackage = 1;
	private Integer payment = 0;

	private boolean product;

	private int firstId = -1;

	private ArrayList<Category> categories;

	private String result = "", productResult = "", productRequest = "", lastProduct = "";

	private LinearLayout favoriteImage;
	private ArrayList<FavoriteItem> productList;
	private ArrayList<LastProduct> last;
	private String orderID = "0";


	
	class checkActivated extends AsyncTask<String, String, String>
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
			
			if(result == null)
			{
				finish();
				return;
			}
			try 
			{
				JSONObject jso = new JSONObject(result);
				if (!(jso.getString("result").equals("activated"))) 
					finish();
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				finish();
			}
		}

	}

	private Integer idProduct = 1;
	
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
				JSONArray actionsJSON = new JSONArray(result);
				for (int i = 0; i < actionsJSON.length(); i++) 
				{
					actionList.add(new Action(actionsJSON.getJSONObject(i).getString("id"), actionsJSON.getJSONObject(i).getString("image")));
				}
			} 
			catch (JSONException e) 
			{			
			}
			pager=(ViewPager) findViewById(R.id.pager);
			pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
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
					readStream(urlConnection);
				}

				responseString = result;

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
			if(payment == 8)
			{
				try
				{
					JSONObject jsonResult = new JSONObject(result);
					if(jsonResult.getString("result").equals("done"))
					{
						orderID = jsonResult.getString("order_id");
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
			findViewById(R.id.bonus_upload).callOnClick();
		}

		
	}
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
			wait.cancel();
			Toast.makeText(MainUI.this, "Данные обновлены", Toast.LENGTH_LONG).show();
		}
	}

	class RequestTask4 extends AsyncTask<String, String, String> 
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
					  if(cursor.getString(id).equals(""+String.valueOf(idProduct)))
					  {
						  dbHelperLast.deletProduct(dbc, cursor.getString(id));
					  }
				  } while (cursor.moveToNext());
				  
				  if(i > 10)
				  {
					  cursor.moveToFirst();
					  dbHelperLast.deletProduct(dbc, cursor.getString(cursor.getColumnIndex("id")));
				  }
				  ContentValues cv = new ContentValues();
				  cv.put("id", idProduct);
				  cv.put("name", ((TextView)findViewById(R.id.product_tittle)).getText().toString());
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
			if(numPackage == 1)
			{
				productList.clear();
				((ListView)findViewById(R.id.list_product)).setAdapter(adapterProducts);
			}

			
			try 
			{
				JSONArray productsJSON = new JSONArray(responseString);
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
				lastProduct = productList.get(productList.size()-1).getId();
				adapterProducts.notifyDataSetChanged();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		

		}
		

	}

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
