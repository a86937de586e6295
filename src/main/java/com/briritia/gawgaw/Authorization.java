/*
 * Runs the login screen, which checks the phone and password fields, sends them as a GET query to
 * the auth endpoint, and shows a waiting Dialog until the reply arrives. A successful reply stores
 * the customer's profile in the "user" preferences and reports the stored push token with the
 * customer id through SendToken. It then clears the registration credentials and closes the
 * screen. LoadToken fills the shared token field in the background, and onResume can fill in the
 * fields and press the enter button itself when registration left credentials behind.
 */
package com.briritia.gawgaw;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.briritia.gawgaw.widgets.MaskedEditText;
import com.qualelix.gawgaw.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Authorization extends Activity{
    SharedPreferences sharedPreferences;
    String token;

    /**
     * Created on each login attempt and cancelled by getRequest.onPostExecute once the reply is
     * handled.
     */
    Dialog wait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization);
        findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An underscore left in the phone text is treated as an unfilled mask position, so
                // an incomplete number is rejected together with an empty password.
                boolean contains = ((MaskedEditText)findViewById(R.id.phone)).getText().toString().contains("_");
                if(((EditText)findViewById(R.id.user_password)).getText().toString().equals("")|contains){
                    Toast.makeText(Authorization.this, "Введите номер телефона и пароль", Toast.LENGTH_SHORT).show();
                }else {
                    // AsyncTask.execute uses the default serial executor, so the token read here
                    // runs before the auth request started below.
                    new LoadToken().execute();
                    String password = ((EditText)findViewById(R.id.user_password)).getText().toString();
                    String phone = ((MaskedEditText)findViewById(R.id.phone)).getText().toString();
                    try {
                        // Encoding keeps characters such as '+', '(' and '&' from breaking the
                        // query string; if encoding fails, the raw value is sent.
                        password = URLEncoder.encode(password, "UTF-8");
                        phone = URLEncoder.encode(phone, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    getRequest getReq = new getRequest();
                    getReq.execute("https://shop.example/api.php/shop.customer.getAuth?access_token=YOUR_ACCESS_TOKEN&v=99999999&phoneMobile=" + phone + "&pass=" + password);
                    // Assigned after the request starts, but onPostExecute also runs on the main
                    // thread, so it cannot run before this click handler finishes and wait is set.
                    wait = new Dialog(Authorization.this, "Авторизация ...") {
                        @Override
                        protected void afterRequest(String result) {
                        }
                    };
                    wait.show();
                }
            }
        });

        findViewById(R.id.registration).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Authorization.this, Registration.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.tvForgetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example"));
                startActivity(browserIntent);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also sets the field that getRequest.onPostExecute uses to clear regPhone and regPass, so
        // it is set before any login click.
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // A non-empty regPhone drops its first stored character before being put in the masked
        // field, then logs in with the stored password straight away.
        if (!sharedPreferences.getString("regPhone", "").equals("")){
            ((MaskedEditText)findViewById(R.id.phone)).setText(sharedPreferences.getString("regPhone", "").substring(1));
            ((EditText)findViewById(R.id.user_password)).setText(sharedPreferences.getString("regPass", ""));
            findViewById(R.id.enter).callOnClick();
        }
    }

    /**
     * Returns the body with "\n" after every line, or null when reading throws, which
     * HttpURLConnection also does for error status codes.
     */
    private String readStream(HttpURLConnection con) {
        try {
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(con.getInputStream()));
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
     * Sends a fire-and-forget GET; the body is read and discarded, and failures are only printed.
     */
    class SendToken extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.connect();

                readStream(con);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }




    /**
     * Loads the saved push token into the shared token field, with "" when none is stored or
     * reading fails.
     */
    class LoadToken extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Void doInBackground(Void... params) {

            try {
                SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                token = sharedPreferences.getString("token", "");


            } catch (Exception e) {
                e.printStackTrace();
                token = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.d("foot", token + "");
        }
    }


    /**
     * Performs the auth GET; the result is null on any exception, and onPostExecute handles that
     * case first.
     */
    class getRequest extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.connect();

                result = readStream(con);
            } catch (Exception e) {
                System.out.println("Exp=" + e);
            }

            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // no response (e.g. network error): just close the dialog
            if (result == null) {
                wait.cancel();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);                                        // создание JSONObject из строки
                // A "result" of "fail" keeps the screen open so the user can correct the input;
                // any other value is treated as success.
                if (jsonObject.getString("result").equals("fail")){
                    Toast.makeText(Authorization.this, "Не верно введены номер телефон и/или пароль", Toast.LENGTH_SHORT).show();
                }else {
                    SharedPreferences sPref = getSharedPreferences("user", MODE_PRIVATE);
                    // Strips mask punctuation before saving, e.g. "+1(23)45-67" is stored as
                    // "1234567".
                    sPref.edit().putString("phone", ((MaskedEditText) findViewById(R.id.phone)).getText().toString().replace("+", "").replace("(", "").replace(")", "").replace("-", "")).commit();
                    sPref.edit().putString("password", ((EditText) findViewById(R.id.user_password)).getText() + "").commit();
                    // The customer record sits under the key "0" of the reply.
                    JSONObject userObject = jsonObject.getJSONObject("0");

                    Log.d("token:  ", token + "");
                    String id = userObject.getString("id");
                    Log.d("id:  ", id);
                    // Sent even when token is "", since LoadToken falls back to that.
                    new SendToken().execute("https://shop.example/api.php/messenger.device.editInfo?access_token=YOUR_ACCESS_TOKEN&v=99999999&token=" + token + "&contactId=" + id);

                    // Each getString throws JSONException if a key is absent, which skips the
                    // remaining saves and finish(), while values already committed stay saved.
                    sPref.edit().putString("bonus_count", userObject.getString("bonus")).commit();
                    sPref.edit().putString("firstName", userObject.getString("firstName")).commit();
                    sPref.edit().putString("lastName", userObject.getString("lastName")).commit();
                    sPref.edit().putString("phoneHome", userObject.getString("phoneHome")).commit();
                    sPref.edit().putString("liftIsExist", userObject.getString("liftIsExist")).commit();
                    sPref.edit().putString("homeInfo", userObject.getString("homeInfo")).commit();
                    sPref.edit().putString("street", userObject.getString("street")).commit();
                    sPref.edit().putString("city", userObject.getString("city")).commit();
                    sPref.edit().putString("region", userObject.getString("region")).commit();
                    sPref.edit().putString("country", userObject.getString("country")).commit();
                    // Unlike the commits above, apply writes in the background.
                    sPref.edit().putInt("delivery_price", userObject.getInt("delivery_price")).apply();




                    // Clearing these stops onResume from logging in again with the registration
                    // credentials.
                    sharedPreferences.edit().putString("regPhone", "").commit();
                    sharedPreferences.edit().putString("regPass", "").commit();
                    Log.d("token:  ", token + "");
                    finish();
                    Log.d("token:  ", token + "");
                }
            } catch (JSONException e) {
            }
            // Reached after a failed login, a success or a JSON error alike, so the dialog is
            // always closed once a reply arrives.
            wait.cancel();
        }

    }

}
