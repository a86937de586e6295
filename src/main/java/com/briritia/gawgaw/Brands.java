/*
 * Shows the shop's brands as a two-column list grouped by first letter, with a side strip of
 * letters that jumps to each group. onCreate starts RequestTask and shows a wait dialog. The task
 * downloads the brand JSON off the main thread and stores it in result, then calls setAdapter on
 * the main thread. setAdapter pads the brand list with "?" placeholders so each letter group
 * starts in the left column, and turns it into separator and pair rows for BrandAdapter, plus one
 * KeyWord per letter for the navigation list. Tapping a brand saves its id under "selected_brand"
 * in the "user" preferences and closes the screen.
 */
package com.briritia.gawgaw;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import by.renvivia.widgets.LazyImage;

import com.squareup.picasso.Picasso;
import com.qualelix.gawgaw.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

public class Brands extends Activity {

    /**
     * Raw response text, read by setAdapter; written by RequestTask in the background and again on
     * the main thread, and null when the request failed.
     */
    String result = "";
    Integer pos = 0;
    /**
     * Loading dialog, shown from onCreate until setAdapter has built the lists, and cancelled in
     * onDestroy.
     */
    Dialog wait;
    /**
     * One KeyWord per letter group in list order; rebuilt by each setAdapter call and read by the
     * letter strip's adapter.
     */
    ArrayList<KeyWord> navigation;
    /**
     * Kept so onDestroy can cancel the download.
     */
    AsyncTask<String, String, String> request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brands);
        // The task starts before wait is assigned, but onPostExecute runs on the main thread only
        // after onCreate returns, so setAdapter always finds wait set.
        request = new RequestTask().execute("https://shop.example/api.php/shop.productbrands.getInfo?access_token=YOUR_ACCESS_TOKEN&format=json&v=99999999");

        // The dialog only signals loading; this callback is empty, and the dialog is closed by
        // setAdapter or onDestroy.
        wait = new Dialog(this, "загрузка брендов ...") {
            @Override
            protected void afterRequest(String response) {

            }
        };
        wait.show();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Brands.this.finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // a request still loading must neither fill nor close a screen that is gone
        request.cancel(true);
        wait.cancel();
        super.onDestroy();
    }

    /**
     * Builds both lists from result in two passes and touches views, so it must run on the main
     * thread, which is why RequestTask calls it from onPostExecute.
     */
    public void setAdapter() {
        ArrayList<Brand> brands = new ArrayList();
        navigation = new ArrayList<>();
        // In this first pass isRight is true exactly when brands has an odd size, that is, when
        // the next entry would fill a right column.
        boolean isRight = true;
        try {
            // a failed request leaves no response; treat it as an empty list
            JSONArray JSONbrands = new JSONArray(result == null ? "[]" : result);


            if (JSONbrands.length() > 0) {
                Brand brand = new Brand(JSONbrands.getJSONObject(0).getString("name"), JSONbrands.getJSONObject(0).getString("url"), JSONbrands.getJSONObject(0).getString("id"));
                brands.add(brand);
                for (int i = 1; i < JSONbrands.length(); i++) {
                    // A brand starting a new letter while a right slot is open gets a "?"
                    // placeholder first, so every letter group starts at an even index, the left
                    // column. For example, Apple, Bosch becomes Apple, ?, Bosch, while Apple,
                    // Avon, Bosch needs no placeholder because Bosch already lands at index 2.
                    if (!(JSONbrands.getJSONObject(i).getString("name").charAt(0) == brands.get(brands.size() - 1).getFirstLetter()) && (isRight == true)) {
                        Brand brand1 = new Brand("?", "?", "?");
                        brands.add(brand1);
                        if (!isRight) isRight = true;
                        else isRight = false;
                    }
                    Brand brand1 = new Brand(JSONbrands.getJSONObject(i).getString("name"), JSONbrands.getJSONObject(i).getString("url"), JSONbrands.getJSONObject(i).getString("id"));
                    brands.add(brand1);
                    if (!isRight) isRight = true;
                    else isRight = false;
                }
                // Pads an odd total so the last pair has a right half; Apple, Avon, Bosch gets a
                // final "?".
                if (brands.size() % 2 != 0) {
                    Brand brand1 = new Brand("?", "?", "?");
                    brands.add(brand1);
                }
            }
        } catch (JSONException e) {
            // A malformed response lands here, and any brands parsed before the error are still
            // shown.
            e.printStackTrace();
        }

        final BrandAdapter adapter = new BrandAdapter();
        // The second pass walks the padded list. Each new real letter adds a separator row and a
        // KeyWord pointing at it, and brands are paired two by two, with isRight now true when
        // brands[i] would be a pair's right half. Tracing Apple, Avon, Bosch, ? gives the rows:
        // separator A, Apple|Avon, separator B, Bosch|?.
        if (brands.size() > 0) {
            keyWord = new KeyWord(brands.get(0).getFirstLetter(), 0);
            navigation.add(keyWord);
            adapter.addSeparatorItem(brands.get(0));
            isRight = true;
            for (int i = 1; i < brands.size(); i++) {
                // Within a group only every second brand closes a pair; the other one just flips
                // isRight and waits for its partner.
                if (brands.get(i).getFirstLetter() == brands.get(i - 1).getFirstLetter()) {
                    if (isRight) {
                        adapter.addItem(brands.get(i - 1), brands.get(i));
                    }
                    if (!isRight) isRight = true;
                    else isRight = false;
                } else {
                    // A change to '?' is a placeholder, not a new group, so it closes a pair with
                    // the previous brand instead of adding a separator.
                    if (brands.get(i).getFirstLetter() != '?') {
                        // adapter.getCount() is the row index this separator is about to take,
                        // which the letter strip later passes to setSelection.
                        keyWord = new KeyWord(brands.get(i).getFirstLetter(), adapter.getCount());
                        navigation.add(keyWord);
                        adapter.addSeparatorItem(brands.get(i));
                        isRight = true;
                    } else {
                        adapter.addItem(brands.get(i - 1), brands.get(i));
                        isRight = false;
                    }
                }
            }
        }

        ((ListView) findViewById(R.id.navigation_brand)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return navigation.size();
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
                // Rows are reused, so the click listener is replaced on every bind to make a
                // recycled row scroll to its new letter.
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_navigation, viewGroup, false);
                }
                ((TextView) view.findViewById(R.id.letter)).setText(navigation.get(i).getLetter() + "");
                view.findViewById(R.id.letter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ListView) findViewById(R.id.list_brand)).setSelection(navigation.get(i).getPosition());
                    }
                });
                return view;
            }
        });
        // The dialog is closed once both lists are built, including for an empty or failed
        // response.
        wait.cancel();
        ((ListView) findViewById(R.id.list_brand)).setAdapter(adapter);
    }


    /**
     * One grid cell; placeholders are Brand objects whose name, url and id are all "?".
     */
    public class Brand {
        private String name = "";
        private String url = "";
        private String id = "";

        public Brand(String name, String url, String id) {
            this.id = id;
            this.url = url;
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        /**
         * Requires a non-empty name; placeholders return '?'.
         */
        public char getFirstLetter() {
            return name.charAt(0);
        }

        public String getId() {
            return id;
        }
    }

    /**
     * A letter paired with the BrandAdapter row index of its separator.
     */
    public class KeyWord {

        private char letter;
        private Integer position;

        public KeyWord(char letter, Integer position) {
            this.letter = letter;
            this.position = position;
        }

        public Integer getPosition() {
            return position;
        }

        public char getLetter() {
            return letter;
        }

    }

    /**
     * Holds only the most recent KeyWord made in setAdapter; navigation keeps them all.
     */
    KeyWord keyWord;

    /**
     * Reads the whole body line by line, ending every line with "\n" whatever the server sent, and
     * returns null on an I/O error.
     */
    private String readStream(HttpURLConnection con) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder b = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                b.append(line + "\n");
            }
            reader.close();

            return b.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches uri[0] with a plain GET off the main thread; any exception yields null, which
     * setAdapter treats as an empty list.
     */
    class RequestTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            try {
                URL url = new URL(uri[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                result = readStream(urlConnection);
                return result;
            } catch (Exception e) {
                System.out.println("Exp=" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Overwrites result with the returned value, so a failed request leaves it null rather
            // than holding earlier text.
            result = response;
            setAdapter();

        }

    }

    /**
     * Each row is either a separator or a pair of brands, held at the same index in leftBrand and
     * rightBrand; mSeparatorsSet records which indices are separators.
     */
    private class BrandAdapter extends BaseAdapter {

        public void addItem(final Brand left, final Brand right) {
            leftBrand.add(left);
            rightBrand.add(right);
            notifyDataSetChanged();
        }

        /**
         * A separator stores its brand in both lists, which keeps the lists the same length and
         * lets getView read the letter from leftBrand.
         */
        public void addSeparatorItem(final Brand item) {
            leftBrand.add(item);
            rightBrand.add(item);
            // save separator position
            mSeparatorsSet.add(leftBrand.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        /**
         * Two view types make ListView hand getView only convertViews of the row's own type, so
         * the inflated layout matches the row.
         */
        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            return leftBrand.size();
        }

        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            int type = getItemViewType(position);
            if (row == null) {
                switch (type) {
                    case TYPE_ITEM:
                        row = mInflater.inflate(R.layout.item_brand, null);
                        break;
                    case TYPE_SEPARATOR:
                        row = mInflater.inflate(R.layout.item_divider, null);
                        break;
                }
            }


            switch (type) {
                case TYPE_ITEM:


                    // Image URLs are the brand's url appended to the shop host.
                    Picasso.with(Brands.this).load("http://shop.example" + leftBrand.get(position).getUrl()).placeholder(R.drawable.image_anim).into(((LazyImage) row.findViewById(R.id.picture_left)));

                    ((TextView) (row.findViewById(R.id.left_text))).setText(leftBrand.get(position).getName());
                    row.findViewById(R.id.brand_picture_left).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // commit stores the chosen id before finish closes the screen.
                            getSharedPreferences("user", MODE_PRIVATE).edit().putString("selected_brand", leftBrand.get(position).getId()).commit();
                            finish();
                        }
                    });


                    // '?' marks an empty right half. It is hidden with INVISIBLE, which keeps its
                    // space in the layout, and it is made visible again for real brands because
                    // rows are recycled.
                    if (!(rightBrand.get(position).getName().equals("?"))) {
                        row.findViewById(R.id.brand_picture_right).setVisibility(View.VISIBLE);
                        row.findViewById(R.id.brand_picture_right).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getSharedPreferences("user", MODE_PRIVATE).edit().putString("selected_brand", rightBrand.get(position).getId()).commit();
                                finish();
                            }
                        });
                        Picasso.with(Brands.this).load("http://shop.example" + rightBrand.get(position).getUrl()).placeholder(R.drawable.image_anim).into((LazyImage) (row.findViewById(R.id.picture_right)));
                        ((TextView) (row.findViewById(R.id.right_text))).setText(rightBrand.get(position).getName());

                    } else
                        row.findViewById(R.id.brand_picture_right).setVisibility(View.INVISIBLE);
                    break;
                case TYPE_SEPARATOR:
                    ((TextView) (row.findViewById(R.id.letter))).setText(leftBrand.get(position).getName().charAt(0) + "");
                    break;

            }
            return row;
        }

        /**
         * Parallel lists: index i of both describes row i.
         */
        private ArrayList<Brand> leftBrand = new ArrayList<Brand>();
        private ArrayList<Brand> rightBrand = new ArrayList<Brand>();

        private TreeSet mSeparatorsSet = new TreeSet();

        private LayoutInflater mInflater;
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

        public BrandAdapter() {
            super();
            // Uses the outer Activity's inflater, so the adapter can only be created inside a
            // Brands instance.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

    }

}
