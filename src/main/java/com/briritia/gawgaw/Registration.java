/*
 * Collects a name, a masked phone number and a password typed twice, and checks them locally. It
 * then sends them as query parameters of one GET request, which the inner AsyncTask runs. The
 * click handler starts the task and then shows a waiting Dialog. onPostExecute parses the JSON
 * reply and shows a failure or success toast; on success it stores the phone and password in the
 * "user" preferences and closes the screen. The wait field is shared between the click handler and
 * the task, and every path through onPostExecute cancels it.
 */
package com.briritia.gawgaw;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class Registration extends Activity {
    /**
     * Assigned by the click handler right after the task starts. onPostExecute can still cancel
     * it, because AsyncTask delivers onPostExecute on the main thread only after the click handler
     * has returned.
     */
    Dialog wait;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        // Private "user" store; onPostExecute writes the regPhone and regPass keys here after a
        // successful registration.
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "_" left in the masked phone text marks a digit position not yet filled, so
                // the phone counts as incomplete. The non-short-circuit | evaluates both checks
                // every time.
                boolean flag = ((MaskedEditText) Registration.this.findViewById(R.id.phone)).getText().toString().contains("_") |
                        ( ( ( EditText )  Registration.this.findViewById(R.id.user_password)).getText().toString().equals("") ) ;
                // An empty name, an incomplete phone or an empty password all give the same toast;
                // the password match is checked only once all three are filled.
                if( ( ( ( EditText )  Registration.this.findViewById(R.id.user_name)).getText().toString().equals("") ) | flag  ){
                    Toast.makeText(Registration.this, Registration.this.getString(R.string.toast_null_field), Toast.LENGTH_SHORT).show();
                } else if( !( ( EditText )  findViewById(R.id.user_password)).getText().toString().equals(
                        ( ( EditText )  findViewById(R.id.repeat_user_password)).getText().toString())) {
                    Toast.makeText(Registration.this, Registration.this.getString(R.string.toast_null_pass), Toast.LENGTH_SHORT).show();
                }else {
                    // Removes +, parentheses and hyphens from the masked text, so
                    // "+7(123)456-78-90" becomes "71234567890". The phone is sent without encode,
                    // while the password and name go through encode.
                    String phone = ((MaskedEditText) findViewById(R.id.phone)).getText().toString().replace("+" , "").replace( "(" , "").replace( ")" , "").replace( "-" , "");
                    // execute starts the background request before the waiting dialog is created
                    // below, and the request URL is the task's only argument.
                    new getRequest().execute("https://shop.example/api.php/shop.customer.setInfo?access_token=YOUR_ACCESS_TOKEN&v=99999999&phoneMobile=" + phone + "&pass=" + encode(((EditText) findViewById(R.id.user_password)).getText().toString()) + "&firstName=" + encode(((EditText) findViewById(R.id.user_name)).getText().toString()));
                    // afterRequest is left empty; this dialog is only shown here and later
                    // cancelled by onPostExecute.
                    wait = new Dialog(Registration.this, Registration.this.getString(R.string.dialog_registration)) {
                        @Override
                        protected void afterRequest(String str) {
                        }
                    };
                    wait.show();
                }
            }
        });

    }

    // Encodes user input for use as a query parameter value
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // value is not expected to run.
            return value;
        }
    }

    /**
     * Reads the whole body line by line and ends every line, the last included, with "\n". On an
     * IOException it prints the trace and returns null, which onPostExecute treats as no response.
     */
    private String readStream(HttpURLConnection con){
        String s = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder buf=new StringBuilder();
            String line = null;
            while ((line=reader.readLine()) != null) {
                buf.append(line + "\n");
            }
            reader.close();
            return(buf.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * doInBackground runs off the main thread and returns the body or null; onPostExecute then
     * handles that value on the main thread.
     */
    class getRequest extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            URL url;
            String response = null;
            try {
                url = new URL(uri[0]);
                HttpURLConnection conection = (HttpURLConnection) url.openConnection();
                conection.setRequestMethod("GET");
                conection.connect();
                response = readStream(conection);
            } catch (Exception ex) {
                // Any exception, including a malformed URL, leaves response null, so onPostExecute
                // only closes the dialog.
                System.out.println("Exp=" + ex);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // no response (e.g. network error): just close the dialog
            if (result == null) {
                wait.cancel();
                return;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                // Only a "result" of "fail" is an error; any other value counts as success. If the
                // key is missing, getString throws JSONException, which skips every toast.
                if (jsonObject.getString("result").equals("fail")) {
                    // The server's message must match this text exactly, spelling included.
                    if (jsonObject.getString("message").equals("Dublicate account")) {
                        Toast.makeText(Registration.this, "Ошибка регистрации: Аккаунтн с таким номером уже зарегистрирован. Можете восстановить пароль с сайта shop.example", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Registration.this, "Ошибка регистрации", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Registration.this, "Регистрация завершена", Toast.LENGTH_SHORT).show();
                    // Stores the masked phone text as shown on screen, not the stripped digits
                    // that were sent; each commit writes synchronously.
                    sharedPreferences.edit().putString("regPhone", ((MaskedEditText)findViewById(R.id.phone)).getText().toString()).commit();
                    sharedPreferences.edit().putString("regPass", ( ( EditText )  findViewById(R.id.user_password)).getText().toString()).commit();
                    // finish() does not stop this method, so wait.cancel below still runs.
                    finish();
                }
            } catch (JSONException e) {

            }
            wait.cancel();
        }
    }
}
