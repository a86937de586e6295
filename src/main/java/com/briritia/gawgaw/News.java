/*
 * Activity that lists news in pages and shows one item in a detail panel. onCreate starts a
 * RequestTask for page next with sizePackage items, shows a wait dialog and binds an adapter over
 * news. RequestTask appends the parsed items, advances next and sets last when more pages exist.
 * getView then requests the following page when the row at last - 1 is drawn. Tapping a row, or a
 * finished TaskShowNew, swaps list_news for open_news, and back swaps them again before closing.
 * If the launch intent carries messageId, the first completed list load also fetches that item and
 * opens it.
 */
package com.briritia.gawgaw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

public class News extends Activity {
    BaseAdapter adapter;
    TextView tittle, date, text;
    ArrayList<New> news;
    /**
     * The page number to request next, starting at 1.
     */
    int next = 1;
    /**
     * The number of items per page requested from the API.
     */
    int sizePackage = 6;
    /**
     * The size of the list after a load when more pages remain, otherwise 0; a nonzero value arms
     * the next-page request in getView.
     */
    int last = 0;
    /**
     * The dialog for the current list request; RequestTask cancels whichever instance this field
     * holds when it finishes.
     */
    Dialog wait;
    private Intent intent;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        text = (TextView) findViewById(R.id.text);
        date = (TextView) findViewById(R.id.date);
        tittle = (TextView) findViewById(R.id.tittle_new);
        news = new ArrayList<New>();
        intent = getIntent();

        RequestTask RT = new RequestTask();
        RT.execute("http://api.shop.example/api.php/shop.news.getList?access_token=YOUR_ACCESS_TOKEN&v=99999999&num_package=" + next + "&size_package=" + sizePackage);

        // Assigning this after execute still works: onPostExecute runs on the main thread only
        // after onCreate returns, so wait is set by the time RequestTask cancels it.
        wait = new Dialog(this, "обновление новостей ...") {
            @Override
            protected void afterRequest(String response) {
            }
        };

        wait.show();
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return news.size();
            }

            @Override
            public Object getItem(int i) {
                // Items are read straight from news by position, so this code does not use
                // getItem.
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // The ListView hands back recycled rows, so only new ones are inflated.
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_news, viewGroup, false);
                }
                ((TextView) view.findViewById(R.id.tittle)).setText(news.get(i).getTittle());
                ((TextView) view.findViewById(R.id.date)).setText(news.get(i).getDate());

                ((TextView) view.findViewById(R.id.text)).setText("" + Html.fromHtml("" + news.get(i).getText()));
                // The position is kept in the tag so the click handler can look up the full item
                // in news.
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findViewById(R.id.open_news).setVisibility(View.VISIBLE);
                        findViewById(R.id.list_news).setVisibility(View.GONE);
                        tittle.setText(((TextView) view.findViewById(R.id.tittle)).getText());
                        date.setText(((TextView) view.findViewById(R.id.date)).getText());
                        // The title and date are copied from the row, while the text is parsed
                        // from HTML again out of the news entry at the tagged position.
                        text.setText("" + Html.fromHtml("" + news.get(Integer.valueOf("" + view.getTag())).getText()));
                    }
                });
                // Load the next page once the last loaded item is shown
                if (last > 0 & i == last - 1) {
                    // Cleared before the request so that redrawing this row does not ask for the
                    // same page twice. Example: page 1 brings 6 items and count.page is 3, so next
                    // becomes 2 and last becomes 6; drawing row 5 then requests page 2.
                    last = 0;
                    RequestTask RT = new RequestTask();
                    RT.execute("http://api.shop.example/api.php/shop.news.getList?access_token=YOUR_ACCESS_TOKEN&v=99999999&num_package=" + next + "&size_package=" + sizePackage);
                    wait = new Dialog(News.this, "обновление новостей ...") {
                        @Override
                        protected void afterRequest(String response) {
                        }
                    };
                    wait.show();
                }
                return view;
            }
        };
        ((ListView) findViewById(R.id.list_news)).setAdapter(adapter);

        ((ListView) findViewById(R.id.list_news)).setAdapter(adapter);
        // Same two-step behaviour as onBackPressed: it closes the detail panel first, then the
        // activity.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.open_news).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.open_news).setVisibility(View.GONE);
                    findViewById(R.id.list_news).setVisibility(View.VISIBLE);
                } else {
                    News.this.finish();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (findViewById(R.id.open_news).getVisibility() == View.VISIBLE) {
            findViewById(R.id.open_news).setVisibility(View.GONE);
            findViewById(R.id.list_news).setVisibility(View.VISIBLE);
        } else {
            News.this.finish();
        }
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the exception branch is not expected
     * to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both tasks call this on their background threads; it returns the body with
     * newline-terminated lines, or null on a read error.
     */
    private String readStream(HttpURLConnection con) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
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
     * Fetches a single news item and fills the detail panel from its title, date and text.
     */
    class TaskShowNew extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {

            String result = null;
            try {
                URL api = new URL(uri[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) api.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                result = readStream(urlConnection);
            } catch (Exception e) {
                System.out.println("Exp=" + e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            JSONObject response = null;
            try {
                // A failed request gives null, which is parsed as an empty object, so the panel
                // still opens.
                response = new JSONObject(s == null ? "{}" : s);
                findViewById(R.id.open_news).setVisibility(View.VISIBLE);
                findViewById(R.id.list_news).setVisibility(View.GONE);

                // Missing fields are silently ignored, and any fields set before the failure stay;
                // the panel then shows what it held before.
                try {
                    tittle.setText(response.getString("title"));
                    date.setText(response.getString("date"));
                    text.setText("" + Html.fromHtml(response.getString("text")));
                } catch (Exception e) {
                }
                findViewById(R.id.open_news).setVisibility(View.VISIBLE);
                findViewById(R.id.list_news).setVisibility(View.GONE);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one page of the list, appends it to news and updates the paging state.
     */
    class RequestTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {

            String result = null;
            try {
                URL api = new URL(uri[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) api.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                result = readStream(urlConnection);
            } catch (Exception e) {
                System.out.println("Exp=" + e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            JSONObject response = null;
            try {
                // On a failed request the empty object has no "news", so the JSONException skips
                // to the catch, nothing is added, and last stays 0, which stops further paging.
                response = new JSONObject(s == null ? "{}" : s);
                JSONArray array = response.getJSONArray("news");
                for (int i = 0; i < array.length(); i++) {
                    String id = array.getJSONObject(i).getString("id");
                    String text = array.getJSONObject(i).getString("text");
                    String tittle = array.getJSONObject(i).getString("title");
                    String date = array.getJSONObject(i).getString("date");
                    New newa = new New(id, text, tittle, date);
                    news.add(newa);

                }
                JSONObject count = response.getJSONObject("count");
                // count.page is the number of pages; once next reaches it, last becomes 0 and no
                // more requests are made. Example: with page 3 of 3 loaded, 3 < 3 fails.
                if (next < count.getInt("page")) {
                    next++;
                    last = news.size();
                } else {
                    last = 0;
                }

            } catch (JSONException e) {
            }
            // Runs even when parsing failed, so the list redraws and the dialog below is cancelled
            // in every case.
            adapter.notifyDataSetChanged();
            // intent is the launch intent saved in onCreate.
            String messageId = intent.getStringExtra("messageId");
            if (messageId != null) {
                TaskShowNew taskShowNew = new TaskShowNew();
                taskShowNew.execute("http://api.shop.example/api.php/shop.news.getInfo?access_token=YOUR_ACCESS_TOKEN&v=99999999&id=" + encodeParam(messageId));
                // shown once: later pages of the list must not open it again
                intent.removeExtra("messageId");
            }
            wait.cancel();

        }
    }

    /**
     * Holds one news item; the constructor parses id as a decimal integer, so a non-numeric id
     * throws NumberFormatException.
     */
    class New {
        String text;
        String tittle;
        String date;
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public New(String id, String text, String tittle, String date) {
            this.id = Integer.parseInt(id);
            this.text = text;
            this.tittle = tittle;
            this.date = date;
        }

        public String getText() {
            return text;
        }

        public String getTittle() {
            return tittle;
        }

        public String getDate() {
            return date;
        }

    }

}
