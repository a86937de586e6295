package com.briritia.gawgaw;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import by.renvivia.widgets.ColorFilteredImageView;
import by.renvivia.widgets.LazyImage;
import com.briritia.gawgaw.model.DeliveryPriceItem;
import com.qualelix.gawgaw.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUI extends FragmentActivity {

	private ArrayList<Variant> variantList;

	private SharedPreferences sPref;
	private String redirectId1 = "";
	private Order order;
	private DBHelperBasket dbHelperBasket;
	private Intent intent;
	private ArrayList<String> categoryStack;
	private Cursor c;
	private boolean back;
	private BaseAdapter adapterProducts;
	private Integer idProduct = 1;
	private double basketBonus;
	private boolean product;
	private double basketDelivery = 0;
	private double basketDeliveryUser = 0;
	private Dialog wait;
	private String productResult = "";
	private SQLiteDatabase dbBasket;
	private String idBasket = null;
	private BaseAdapter adapterBasket;
	private String productRequest = "";

	private ArrayList<BasketItem> basket;
	private int bonusProcent;
	private boolean exit = false;

	private ArrayList<DeliveryPriceItem> deliveryPriceItems = new ArrayList<DeliveryPriceItem>();

	class sendOK extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				result = readStream(urlConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

    private String idLastPush = "";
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
                idLastPush = messageId;
                // send status to server
                new sendOK().execute("http://shop-api.example/api.php/messenger.push.sendOk?access_token=YOUR_ACCESS_TOKEN&v=" + "99999999" +
                        "&token=" + urlParam(token) + "&message_id=" + urlParam(messageId) +"&status=open");

                if (messageType != null) {
                    switchMessageAction(messageType, messageId, title, message, redirectId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void switchMessageAction(String messageType, String messageId, String title, String message, String redirectId) {
        switch (messageType) {
            case "news":
                startActivity(new Intent(this, News.class).putExtra("messageId", redirectId));
                break;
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
		if (basketDeliveryUser != 0)
			((TextView) findViewById(R.id.basket_deliveryPrice))
					.setText(String.format("%.2f", basketDelivery) + "  р + "
							+ String.format("%.2f", basketDeliveryUser)
							+ "  р");
		else
			((TextView) findViewById(R.id.basket_deliveryPrice))
					.setText(String.format("%.2f", basketDelivery) + "  р");
		adapterBasket.notifyDataSetChanged();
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

		float decimal = 0.0f;
		double all2 = all;
		double bonus = Double.parseDouble(sPref.getString("bonus_count", "0"));

		for (DeliveryPriceItem deliveryItem : deliveryPriceItems) {
			if (deliveryItem.getFrom() < all & all < deliveryItem.getTo()) {
				all+=deliveryItem.getPrice();
				basketDelivery=deliveryItem.getPrice();
				break;
			}
			basketDelivery=0.0;
		}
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

		if (sPref.getInt("delivery_price", 0) != 0) {
			all += sPref.getInt("delivery_price", 0);
			basketDeliveryUser = sPref.getInt("delivery_price", 0);
		}
		return all;
	}

	private String readStream(HttpURLConnection con) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String urlParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setBasket() {
		try {
			int count_package=0;
			JSONObject o = new JSONObject(productResult);
			((TextView) findViewById(R.id.product_tittle)).setText(o
					.getString("name"));
			((TextView) findViewById(R.id.product_text)).setText(Html
					.fromHtml(o.getString("description")));
			((LazyImage) findViewById(R.id.product_image)
					).setImage(o.getString("url"));

			if (!o.getString("mark_color").equals("null")) {
				findViewById(R.id.label1).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.label_text1)).setText(o
						.getString("mark_text"));
				((ColorFilteredImageView) findViewById(R.id.label_color1))
						.setColorFilter(Color.parseColor(o
								.getString("mark_color")));
			} else
				findViewById(R.id.label1).setVisibility(View.GONE);

			findViewById(R.id.product_image).setTag(o.getString("url"));
			JSONArray array = null;
			array = o.getJSONArray("list");
			variantList.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject category = array.getJSONObject(i);
				count_package=category.getInt("count_package");
				variantList.add(new Variant(category.getString("id_variant"),
						category.getString("price"), category
								.getString("actions_price"), category
								.getString("bonus"), category
								.getString("weight"), category
								.getString("count"), category
								.getString("count"), category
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

				if (!v.getCost().toString().equals(v.getCostAction().toString())) {
					item.findViewById(R.id.action_item).setVisibility(
							View.VISIBLE);
					((TextView) item.findViewById(R.id.product_cost))
							.setPaintFlags(((TextView) item
									.findViewById(R.id.product_cost))
									.getPaintFlags()
									| Paint.STRIKE_THRU_TEXT_FLAG);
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

				for (BasketItem b : basket) {
					if (b.getVariant().equals(v.getId() + "")) {
						item.findViewById(R.id.product_count)
								.setVisibility(View.VISIBLE);
						b.setCount_package(count_package);
						((TextView) item.findViewById(R.id.product_count))
						.setText(b.getCount()*b.getCount_package() + "");
					}
				}
				((LinearLayout) findViewById(R.id.variants)).addView(item);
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
										c.getColumnIndex("count");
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
									setBasket();
								}

							}
						});

			}

		} catch (JSONException e) {
			Log.d("MainUI", "Кури косяк");
		}

	}

}
