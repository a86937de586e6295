/*
 * Shows a small untitled dialog to edit a product count taken from a row view. The constructor
 * taking an Activity and a view calls init, which copies the view's product_count text into the
 * dialog. Save hides the keyboard and writes the edited value back into the view and into the
 * "user" preferences under "count". It then clicks the view's refresh_count control so that
 * control's own handler reacts to the change. show() must be called to display it.
 */
package com.briritia.gawgaw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.qualelix.gawgaw.R;

public abstract class CountDialog {
    private android.app.Dialog dialog;
    private Activity activity;
    private View view;

    public CountDialog(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        init();
    }

    public CountDialog() {
        init();
    }

    private void init() {
        sPref = activity.getSharedPreferences("user", activity.MODE_PRIVATE);
        dialog = new android.app.Dialog(activity);
        // requestFeature has to come before setContentView, since Android rejects window features
        // once content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.count_product_dialog);
        ((TextView) (dialog.findViewById(R.id.count))).setText(((TextView) (view.findViewById(R.id.product_count))).getText() + "");
        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vie) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(vie.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                ((TextView) (view.findViewById(R.id.product_count))).setText("" + ((TextView) (dialog.findViewById(R.id.count))).getText());
                // The count is stored before refresh_count is clicked, so a handler reading
                // "count" from the same preferences sees the new value.
                sPref.edit().putString("count", ((TextView) (dialog.findViewById(R.id.count))).getText().toString()).commit();
                view.findViewById(R.id.refresh_count).callOnClick();
                dialog.cancel();
            }
        });
    }

    protected abstract void afterRequest(String response);

    public void show() {
        dialog.show();
    }

    SharedPreferences sPref;
}
